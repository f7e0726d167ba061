package com.galtetia.common.context;

import java.util.Hashtable;

public class RuntimeContextFactory {

    /**
     * <code>RuntimeContext</code> instances keyed by thread id
     */
    private static Hashtable contexts = new java.util.Hashtable();

    /**
     * get the runtime context of the current thread, creating it if missing
     *
     * @return an instance of <code>RuntimeContext</code>
     */
    public static RuntimeContext getRuntimeContext() {
        if (contexts == null) {
            contexts = new java.util.Hashtable();
        }
        // Contexts are keyed by thread id, so a context lives until clearRuntimeContext runs on
        // the same thread.
        long id = Thread.currentThread().getId();
        RuntimeContext context;
        // The Long key boxes the id; Hashtable matches by equals, so a fresh Long still finds the
        // entry.
        if ((context = (RuntimeContext) contexts.get(new Long(id))) == null) {
            context = new RuntimeContext();
            contexts.put(new Long(id), context);
        }
        return context;
    }

    /**
     * clear the runtime context of the current thread
     *
     * @return the id of the current thread
     */
    public static long clearRuntimeContext() {
        if (contexts == null) {
            contexts = new java.util.Hashtable();
        }
        long id = Thread.currentThread().getId();
        // Only removes the current thread's context; returns its id even when none was stored.
        contexts.remove(new Long(id));
        return id;
    }

    /**
     * the number of stored runtime contexts
     *
     * @return the size of contexts
     */
    public static int size() {
        // Zero before any context has been created.
        if (contexts == null)
            return 0;
        return contexts.keySet().size();
    }
}
