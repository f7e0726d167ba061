// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.directory;

import com.vitria.fc.object.HostLink;
import com.vitria.jct.ChanFlowLib;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.naming.*;
import javax.naming.directory.*;

/**
 * The directory, kept in memory for the whole JVM: each entry has a name ("/Servers/BS1", leading
 * "/" optional), an optional bound object (e.g. a DirBServ) and attributes. Every context made
 * here sees the same entries; names without a leading "/" are relative to the context's entry.
 * A server entry's attribute "corbaior", when set, is the reference its object gives. In a JVM linked to the host
 * example (HostLink), contexts and lists come from the host example's directory.
 */
public class DirLib {
    static final Map<String, Object[]> entries = Collections.synchronizedMap(new TreeMap<String, Object[]>());

    public static String getContextFactoryName() { return DirLib.class.getName(); }

    public static DirContext createInitialContext() throws NamingException { return createInitialContext(new Hashtable<Object, Object>()); }
    public static DirContext createInitialContext(Hashtable env) throws NamingException {
        return HostLink.on() ? (DirContext) HostLink.call(DirLib.class, "createInitialContext", env) : context("", env);
    }
    public static DirContext createInitialContext(String url, String auth, String dn, String password) throws NamingException {
        Hashtable<Object, Object> env = new Hashtable<Object, Object>();
        if (url != null) env.put(Context.PROVIDER_URL, url);
        if (dn != null) env.put(Context.SECURITY_PRINCIPAL, dn);
        if (password != null) env.put(Context.SECURITY_CREDENTIALS, password);
        return createInitialContext(env);
    }

    public static void deleteSubTree(DirContext ctx, String name) throws NamingException { ctx.destroySubcontext(name); }

    public static List<String> listBServs(String root) { return HostLink.on() ? (List<String>) HostLink.call(DirLib.class, "listBServs", root) : list(root, DirBServ.class); }
    public static List<String> listAllBaseServers() { return HostLink.on() ? (List<String>) HostLink.call(DirLib.class, "listAllBaseServers") : list(null, DirBaseServer.class); }
    public static List<String> listQueues(String root) { return ChanFlowLib.list(root, true); }
    public static List<String> listChannels(String root) { return ChanFlowLib.list(root, false); }

    private static List<String> list(String root, Class<?> type) {
        List<String> l = new ArrayList<String>();
        synchronized (entries) {
            for (Map.Entry<String, Object[]> e : entries.entrySet())
                if (type.isInstance(e.getValue()[0]) && (root == null || e.getKey().startsWith(abs("", root)))) l.add("/" + e.getKey());
        }
        return l;
    }

    static String abs(String base, Object name) {
        String n = name.toString();
        n = n.startsWith("/") ? n.substring(1) : base.isEmpty() || n.isEmpty() ? base + n : base + "/" + n;
        return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    static Object[] entry(String n) throws NameNotFoundException {
        Object[] e = entries.get(n);
        if (e == null) throw new NameNotFoundException(n);
        return e;
    }

    private static DirContext context(final String base, final Hashtable env) {
        return (DirContext) Proxy.newProxyInstance(DirLib.class.getClassLoader(), new Class<?>[] { DirContext.class }, (p, m, a) -> {
            String op = m.getName();
            String n = a != null && a.length > 0 && (a[0] instanceof String || a[0] instanceof Name) ? abs(base, a[0]) : base;
            switch (op) {
            case "lookup": if (n.isEmpty()) return p;
                Object[] en = entry(n);
                if (en[0] instanceof DirBaseServer && ((Attributes) en[1]).get("corbaior") != null)
                    ((DirBaseServer) en[0]).corbaIor = (String) ((Attributes) en[1]).get("corbaior").get();
                return en[0] != null ? en[0] : context(n, env);
            case "bind": case "rebind":
                if (op.equals("bind") && entries.containsKey(n)) throw new NameAlreadyBoundException(n);
                entries.put(n, new Object[] { a[1], a.length > 2 && a[2] != null ? ((Attributes) a[2]).clone() : new BasicAttributes(true) });
                return null;
            case "unbind": entries.remove(n); return null;
            case "createSubcontext":
                if (entries.containsKey(n)) throw new NameAlreadyBoundException(n);
                entries.put(n, new Object[] { null, a.length > 1 && a[1] != null ? ((Attributes) a[1]).clone() : new BasicAttributes(true) });
                return context(n, env);
            case "destroySubcontext":
                synchronized (entries) { entries.keySet().removeIf(k -> k.equals(n) || k.startsWith(n + "/")); }
                return null;
            case "list": case "listBindings":
                List<Object> l = new ArrayList<Object>();
                synchronized (entries) {
                    for (Map.Entry<String, Object[]> e : entries.entrySet()) {
                        String k = e.getKey();
                        if (!(n.isEmpty() ? !k.isEmpty() : k.startsWith(n + "/"))) continue;
                        String child = n.isEmpty() ? k : k.substring(n.length() + 1);
                        if (child.indexOf('/') >= 0) continue;
                        Object v = e.getValue()[0];
                        l.add(op.equals("list") ? new NameClassPair(child, v == null ? DirContext.class.getName() : v.getClass().getName())
                                : new Binding(child, v != null ? v : context(k, env)));
                    }
                }
                return enumeration(l);
            case "getAttributes":
                Attributes at = (Attributes) ((Attributes) entry(n)[1]).clone();
                if (a.length > 1 && a[1] != null) {
                    Attributes some = new BasicAttributes(true);
                    for (String id : (String[]) a[1]) if (at.get(id) != null) some.put(at.get(id));
                    return some;
                }
                return at;
            case "modifyAttributes":
                Attributes target = (Attributes) entry(n)[1];
                if (a[1] instanceof Integer) {
                    for (NamingEnumeration<? extends Attribute> e = ((Attributes) a[2]).getAll(); e.hasMore();) modify(target, (Integer) a[1], e.next());
                } else for (ModificationItem mi : (ModificationItem[]) a[1]) modify(target, mi.getModificationOp(), mi.getAttribute());
                return null;
            case "getEnvironment": return env.clone();
            case "addToEnvironment": return env.put(a[0], a[1]);
            case "removeFromEnvironment": return env.remove(a[0]);
            case "getNameInNamespace": return "/" + base;
            case "composeName": return a[1] + "/" + a[0];
            case "close": return null;
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            case "toString": return "DirContext[/" + base + "]";
            default: throw new OperationNotSupportedException(op);
            }
        });
    }

    private static void modify(Attributes target, int op, Attribute attr) {
        if (op == DirContext.REPLACE_ATTRIBUTE) target.put((Attribute) attr.clone());
        else if (op == DirContext.REMOVE_ATTRIBUTE) target.remove(attr.getID());
        else if (target.get(attr.getID()) == null) target.put((Attribute) attr.clone());
        else for (int i = 0; i < attr.size(); i++) try { target.get(attr.getID()).add(attr.get(i)); } catch (NamingException e) { throw new IllegalStateException(e); }
    }

    private static NamingEnumeration<Object> enumeration(final List<Object> l) {
        final Iterator<Object> it = l.iterator();
        return new NamingEnumeration<Object>() {
            public boolean hasMore() { return it.hasNext(); }
            public Object next() { return it.next(); }
            public boolean hasMoreElements() { return it.hasNext(); }
            public Object nextElement() { return it.next(); }
            public void close() { }
        };
    }
}
