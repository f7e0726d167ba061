// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import com.vitria.fc.flow.EventBody;
import com.vitria.fc.meta.EventDef;
import com.vitria.fc.meta.MetaLib;
import com.vitria.fc.meta.ParameterDef;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Makes events: an encoder turns each call of an event interface into an event pushed to its publisher. */
public class EventLib {

    public static Object createEncoder(final ChannelPublisher publisher, String interfaceName) {
        try {
            Class<?> iface = Class.forName(interfaceName, true, Thread.currentThread().getContextClassLoader());
            return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (p, m, args) -> {
                if (m.getDeclaringClass() == Object.class) return m.invoke(publisher, args);
                publisher.push(createEventFromJavaObjects(MetaLib.getEventDef(m), args == null ? new Object[0] : args));
                return null;
            });
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(interfaceName, e);
        }
    }

    public static EventBody createEventFromJavaObjects(EventDef def, Object[] params) {
        return new Event(def, params);
    }

    /** Reads the text written by EventBody.getXMLText. */
    public static EventBody createEventFromXML(byte[] xml) {
        try {
            return fromXML(xml);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an event text", e);
        }
    }

    private static EventBody fromXML(byte[] xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        NodeList list = root.getElementsByTagName("param");
        Object[] params = new Object[list.getLength()];
        for (int i = 0; i < params.length; i++) {
            Element p = (Element) list.item(i);
            String type = p.getAttribute("type"), text = p.getTextContent();
            params[i] = "[B".equals(type) ? Base64.getDecoder().decode(text) : "java.lang.String".equals(type) ? text
                    : Class.forName(type).getMethod("valueOf", String.class).invoke(null, text);
        }
        return new Event(MetaLib.getEventDef(root.getAttribute("def")), params);
    }

    static class Event implements EventBody, java.io.Serializable {
        final EventDef def; final Object[] params;
        long id; long arrival;

        Event(EventDef def, Object[] params) { this.def = def; this.params = params; }

        public EventDef getDef() { return def; }
        public String getName() { String r = def.getRepositoryId(); return r.substring(r.indexOf('#') + 1); }
        public byte[] getEventDescriptor() { return def.getRepositoryId().getBytes(); }
        public byte[] getEventIdentifier() { return Long.toString(id).getBytes(); }
        public Object[] getJavaParameters() { return params; }
        public Object getJavaParameter(String name) {
            for (int i = 0; i < params.length; i++) if (name(i).equals(name)) return params[i];
            return null;
        }
        private String name(int i) {
            return i < def.getParameterList().size() ? ((ParameterDef) def.getParameterList().get(i)).getName() : "arg" + i;
        }
        public byte[] getXMLText(boolean withHeader) {
            StringBuilder b = new StringBuilder(withHeader ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" : "");
            b.append("<event def=\"").append(def.getRepositoryId()).append("\" id=\"").append(id).append("\">");
            for (int i = 0; i < params.length; i++) {
                Object v = params[i];
                String text = v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v) : String.valueOf(v)
                        .replace("&", "&amp;").replace("<", "&lt;");
                b.append("<param name=\"").append(name(i)).append("\" type=\"").append(v == null ? "java.lang.String" : v.getClass().getName())
                 .append("\">").append(text).append("</param>");
            }
            return b.append("</event>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        /** Calls the operation of this event on a target that implements its interface. */
        void deliver(Object target) throws Exception {
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(getName()) && m.getParameterCount() == params.length) {
                    m.setAccessible(true);
                    m.invoke(target, params);
                    return;
                }
        }
    }
}
