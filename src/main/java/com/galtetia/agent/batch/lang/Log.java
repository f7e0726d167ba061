/*
 * Default message bundle for the batch agent. ResourceBundle falls back to it when no
 * locale-specific class matches, and its texts are the same as those of the English class. Keys
 * and texts sit in two parallel arrays that are searched linearly.
 */
package com.galtetia.agent.batch.lang;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Batch agent log messages
 */
public class Log extends ResourceBundle {
    /**
     * A new table is built on each call, so a key listed twice would appear once. A values array
     * shorter than names would throw here.
     */
    public Enumeration getKeys(){
        Hashtable ht = new Hashtable();
        for(int i=0; i<names.length; i++) {
            ht.put(names[i], values[i]);
        }
        return ht.keys();
    }

    protected Object handleGetObject(String key){
        String ret = null;
        for(int i=0; i<names.length; i++) {
            if(names[i].equals(key)) {
                ret = values[i];
                break;
            }
        }
        // The null is still returned, so ResourceBundle.getObject goes on to the parent bundle and
        // throws MissingResourceException if none has the key.
        if(ret == null) DefaultLogger.logE("key [" + key + "] not found");
        return ret;
    }

    /**
     * Index i of names pairs with index i of values; add or remove entries in both arrays at the
     * same position.
     */
    private static String [] names = {
        "pre_start",
        "post_start",

        "pre_finish",
        "post_finish",

        "job_start",
        "rule_check",

        "data_count_request",
        "data_count",

        "data_collect_request",
        "data_collect",

        "data_update_request",
        "data_update",

        "job_finish",
        "data_direct",
        "job_request",

        "sentfile_job"
    };

    private static String [] values = {
        "pre task started",
        "post task started",

        "pre task finished",
        "post task finished",

        "batch job started",
        "check rule",

        "request data count",
        "got data count",

        "request data collect",
        "data collected",

        "request data update",
        "data updated",

        "job finished",
        "file transferred directly",
        "job requested",

        "sent file job"
    };
}
