// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.container.client;

import com.vitria.fc.directory.DirLib;
import javax.naming.Context;
import javax.naming.NamingException;

/** A port binding is the object bound under the port's name in the directory; calls go straight to it. */
public class PortLib {
    public static Object getCorbaBinding(String name, Context ctx) throws NamingException {
        return (ctx != null ? ctx : DirLib.createInitialContext()).lookup(name);
    }
    public static Object getCorbaBinding(String name, Context ctx, Class<?> helper) throws NamingException {
        return getCorbaBinding(name, ctx);
    }
    public static Object getRMIBinding(String name, Context ctx, Class<?> type) throws NamingException {
        Object o = getCorbaBinding(name, ctx);
        if (!type.isInstance(o)) throw new NamingException(name + " is not a " + type.getName());
        return o;
    }
}
