/*
 * Holds arbitrary key-value pairs in a Hashtable, with string constants naming common keys.
 */
package com.galtetia.common.context;

import java.util.Hashtable;

public class RuntimeContext {
    public static String CONTEXT_TYPE = "context.type";
    public static String CONTEXTID = "context.id";
    public static String SERVICEID = "service.id";
    public static String FILEINDEX = "file.index";
    public static String RECORDINDEX = "record.index";
    public static String TARGETINDEX = "target.index";

    /**
     * context values
     */
    private Hashtable context = new Hashtable();


    /**
     * Returns null when the key was never set.
     */
    public Object get(final Object pKey) {
        return context.get(pKey);
    }

    /**
     * Hashtable rejects nulls, so a null key or value throws NullPointerException rather than
     * clearing an entry.
     */
    public void set(final Object pKey, final Object pValue) {
        context.put(pKey, pValue);
    }
}
