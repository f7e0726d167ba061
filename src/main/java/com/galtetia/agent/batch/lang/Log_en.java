/*
 * English message bundle for the batch agent, chosen by ResourceBundle for English locales. It
 * holds the same keys as the default class, and handleGetObject finds a key by a linear search of
 * two parallel arrays, logging an error for an unknown key.
 */
package com.galtetia.agent.batch.lang;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Batch agent log messages (English)
 */
public class Log_en extends ResourceBundle {
    /**
     * Keys are collected into a fresh Hashtable on each call; order of the returned keys follows
     * the table, not the array.
     */
    public Enumeration getKeys(){
        Hashtable ht = new Hashtable();
        for(int i=0; i<names.length; i++) {
            ht.put(names[i], values[i]);
        }
        return ht.keys();
    }

    /**
     * A null result makes ResourceBundle consult the parent bundle next, and getObject throws
     * MissingResourceException if that fails too.
     */
    protected Object handleGetObject(String key){
        String ret = null;
        for(int i=0; i<names.length; i++) {
            if(names[i].equals(key)) {
                ret = values[i];
                break;
            }
        }
        if(ret == null) DefaultLogger.logE("key [" + key + "] not found");            
        return ret;
    }

    /**
     * Each name must sit at the same index as its text in values.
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
