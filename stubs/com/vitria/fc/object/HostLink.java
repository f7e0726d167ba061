// Stands in for the integration-server host's API (not available here): the host's remote calls, by which the
// programs of other processes reach its directory, channel server, servers and ports.
package com.vitria.fc.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's directory, queues and channels, project states and references live in the JVM that serves them
 * (serve: the host example). In another JVM whose system property standin.host names that address (host:port), the
 * stand-in's entry points hand their calls to call, which sends (target, method, arguments) there with Java
 * serialization. A result that is not serializable (or is a proxy) stays in the serving JVM under an id and comes back
 * as a proxy over its public interfaces whose calls go there by id.
 */
public class HostLink {
    public static final String PROPERTY = "standin.host";
    private static final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
    private static final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
    private static final ThreadLocal<Socket> links = new ThreadLocal<Socket>();
    private static volatile boolean serving;

    /** True in a JVM whose stand-in calls go to the serving JVM. */
    public static boolean on() { return !serving && System.getProperty(PROPERTY) != null; }

    /** Serves this JVM's stand-in to other JVMs on the loopback port (0: any free port). */
    public static ServerSocket serve(int port) throws IOException {
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        serving = true;
        daemon(() -> {
            try {
                while (true) { final Socket s = ss.accept(); daemon(() -> session(s)); }
            } catch (IOException e) { /* closed */ }
        });
        return ss;
    }

    private static void session(Socket s) {
        try (Socket socket = s) {
            while (true) {
                Object[] c = (Object[]) read(socket.getInputStream());
                Object[] reply;
                try {
                    reply = new Object[] { false, invoke(c[0], (Class<?>) c[1], (String) c[2], (Class<?>[]) c[3], (Object[]) c[4]) };
                } catch (InvocationTargetException e) {
                    reply = new Object[] { true, e.getCause() };
                } catch (Exception e) {
                    reply = new Object[] { true, e };
                }
                byte[] b;
                try { b = bytes(reply); } catch (IOException e) { b = bytes(new Object[] { true, new IllegalStateException(String.valueOf(reply[1]), e) }); }
                write(socket.getOutputStream(), b);
            }
        } catch (EOFException e) { /* the other JVM closed */
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A static method (by name and argument count; a method of an instance: of the one the class's static init() gives,
     * e.g. ORB's) or an object's method (by its declaring type and parameter types).
     */
    private static Object invoke(Object target, Class<?> type, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method = null;
        if (types != null) method = type.getMethod(name, types);
        else for (Method m : type.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == (args == null ? 0 : args.length)) method = m;
        if (method == null) throw new NoSuchMethodException(type.getName() + "." + name);
        if (target == null && !Modifier.isStatic(method.getModifiers())) target = type.getMethod("init").invoke(null);
        return method.invoke(target, args);
    }

    /** Calls a static method of the serving JVM's stand-in. */
    public static Object call(Class<?> type, String name, Object... args) { return call(null, type, name, null, args); }

    private static Object call(Ref target, Class<?> type, String name, Class<?>[] types, Object[] args) {
        Object[] reply;
        try {
            Socket s = links.get();
            if (s == null) {
                String[] address = System.getProperty(PROPERTY).split(":");
                links.set(s = new Socket(address[0], Integer.parseInt(address[1])));
            }
            write(s.getOutputStream(), bytes(new Object[] { target, type, name, types, args }));
            reply = (Object[]) read(s.getInputStream());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("stand-in host " + System.getProperty(PROPERTY) + ": " + e, e);
        }
        if ((Boolean) reply[0]) HostLink.<RuntimeException>raise((Throwable) reply[1]);
        return reply[1];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable t) throws T { throw (T) t; }

    /** An object kept in the serving JVM, with the names of its public interfaces. */
    static final class Ref implements Serializable {
        private static final long serialVersionUID = 1L;
        final long id;
        final String[] types;
        Ref(long id, String[] types) { this.id = id; this.types = types; }
    }

    private static Ref keep(Object o) {
        synchronized (ids) {
            Long id = ids.get(o);
            if (id == null) { ids.put(o, id = (long) ids.size() + 1); objects.put(id, o); }
            List<String> types = new ArrayList<String>();
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
                for (Class<?> i : c.getInterfaces()) if (Modifier.isPublic(i.getModifiers()) && !types.contains(i.getName())) types.add(i.getName());
            return new Ref(id, types.toArray(new String[0]));
        }
    }

    private static Object proxy(final Ref ref) throws ClassNotFoundException {
        Class<?>[] types = new Class<?>[ref.types.length];
        for (int i = 0; i < types.length; i++) types[i] = Class.forName(ref.types[i], false, HostLink.class.getClassLoader());
        return Proxy.newProxyInstance(HostLink.class.getClassLoader(), types, new Handler(ref));
    }

    /** Forwards the calls on a proxy to its object in the serving JVM. */
    static final class Handler implements InvocationHandler {
        final Ref ref;
        Handler(Ref ref) { this.ref = ref; }
        public Object invoke(Object p, Method m, Object[] a) {
            if (m.getName().equals("hashCode") && m.getParameterCount() == 0) return Long.hashCode(ref.id);
            if (m.getName().equals("equals") && m.getParameterCount() == 1)
                return a[0] != null && Proxy.isProxyClass(a[0].getClass()) && Proxy.getInvocationHandler(a[0]) instanceof Handler
                        && ((Handler) Proxy.getInvocationHandler(a[0])).ref.id == ref.id;
            return call(ref, m.getDeclaringClass(), m.getName(), m.getParameterTypes(), a);
        }
    }

    /** A message: this JVM's proxies go as their Ref; in the serving JVM, what cannot be serialized goes as a Ref. */
    private static byte[] bytes(Object o) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b) {
            { enableReplaceObject(true); }
            protected Object replaceObject(Object o) {
                if (o instanceof Proxy && Proxy.getInvocationHandler(o) instanceof Handler) return ((Handler) Proxy.getInvocationHandler(o)).ref;
                return serving && (o instanceof Proxy || !(o instanceof Serializable)) ? keep(o) : o;
            }
        }) {
            out.writeObject(o);
        }
        return b.toByteArray();
    }

    private static Object read(InputStream in) throws IOException, ClassNotFoundException {
        DataInputStream data = new DataInputStream(in);
        byte[] b = new byte[data.readInt()];
        data.readFully(b);
        try (ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(b)) {
            { enableResolveObject(true); }
            protected Object resolveObject(Object o) throws IOException {
                try {
                    return !(o instanceof Ref) ? o : serving ? objects.get(((Ref) o).id) : proxy((Ref) o);
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
        }) {
            return oin.readObject();
        }
    }

    private static void write(OutputStream out, byte[] b) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(b.length);
        data.write(b);
        data.flush();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in host link");
        t.setDaemon(true);
        t.start();
    }
}
