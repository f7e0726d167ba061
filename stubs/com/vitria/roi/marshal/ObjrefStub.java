// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.marshal;

import com.vitria.fc.object.ORB;
import java.io.PrintStream;

/** A reference read from its string form; _display prints what it refers to. */
public class ObjrefStub {
    private final String ior;
    public ObjrefStub(String ior) { this.ior = ior; }
    public void _display(PrintStream out) {
        Object o;
        try { o = ORB.init().string_to_object(ior); } catch (RuntimeException e) { o = null; }
        String type = o == null ? "(no object)" : o.getClass().getName();
        if (o instanceof java.lang.reflect.Proxy) { // an object of another JVM (HostLink): its interfaces
            type = "";
            for (Class<?> i : o.getClass().getInterfaces()) type += (type.isEmpty() ? "" : ", ") + i.getName();
        }
        out.println("reference " + ior + " -> " + type);
    }
}
