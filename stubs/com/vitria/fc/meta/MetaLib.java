// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.meta;

import com.vitria.fc.data.ObservableList;
import java.lang.reflect.Method;

/** Event definitions, named by repository id "IDL:module/interface:1.0#operation". */
public class MetaLib {

    public static EventDef getEventDef(String repositoryId) {
        Class<?>[] types = null;
        try {
            String iface = repositoryId.substring(4, repositoryId.lastIndexOf(':')).replace('/', '.');
            String op = repositoryId.substring(repositoryId.indexOf('#') + 1);
            for (Method m : Class.forName(iface).getMethods())
                if (m.getName().equals(op)) types = m.getParameterTypes();
        } catch (Exception e) { /* the interface is not on the class path: parameters are named when the event is made */ }
        return new Def(repositoryId, types);
    }

    public static EventDef getEventDef(Method m) {
        String iface = m.getDeclaringClass().getName().replace('.', '/');
        return new Def("IDL:" + iface + ":1.0#" + m.getName(), m.getParameterTypes());
    }

    /** Names of the parameters of the one-parameter event operations ("data"), else argN. */
    static String paramName(String op, int i, int n) {
        return n == 1 && op.endsWith("Event") ? "data" : "arg" + i;
    }

    static class Def implements EventDef, java.io.Serializable {
        private final String id;
        private final ObservableList params = new ObservableList();

        Def(String id, Class<?>[] types) {
            this.id = id;
            for (int i = 0; types != null && i < types.length; i++)
                params.add(new Param(paramName(id.substring(id.indexOf('#') + 1), i, types.length), types[i]));
        }
        public String getRepositoryId() { return id; }
        public ObservableList getParameterList() { return params; }
        public ParameterDef findParameter(String name) {
            for (Object p : params) if (((Param) p).name.equals(name)) return (Param) p;
            return null;
        }
    }

    static class Param implements ParameterDef, TypeExpr, java.io.Serializable {
        final String name; final Class<?> type;
        Param(String name, Class<?> type) { this.name = name; this.type = type; }
        public String getName() { return name; }
        public TypeExpr getType() { return this; }
        /** 207 marks an octet sequence (byte[]), as the callers test for it. */
        public int kind() { return type == byte[].class ? 207 : 0; }
    }
}
