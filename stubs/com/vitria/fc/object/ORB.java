// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.object;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Object references are kept in memory under a stringified reference ("IOR:..."); in a JVM linked to the host example (HostLink), in the host example's. */
public class ORB {
    private static final ORB orb = new ORB();
    private final Map<String, Obj> objects = new ConcurrentHashMap<String, Obj>();

    public static ORB init() { return orb; }

    public String object_to_string(Obj o) {
        if (HostLink.on()) return (String) HostLink.call(ORB.class, "object_to_string", o);
        String ior = "IOR:" + Integer.toHexString(System.identityHashCode(o));
        objects.put(ior, o);
        return ior;
    }

    public Obj string_to_object(String ior) {
        if (HostLink.on()) return (Obj) HostLink.call(ORB.class, "string_to_object", ior);
        Obj o = objects.get(ior);
        if (o == null) throw new OBJECT_NOT_EXIST(ior);
        return o;
    }

    public Any create_any() { return new Any(); }
}
