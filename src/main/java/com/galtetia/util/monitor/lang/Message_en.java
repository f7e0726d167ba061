/*
 * English resource bundle with the same event keys as the default bundle plus data_direct and
 * job_request, held as parallel name and value arrays. getKeys enumerates them through a temporary
 * Hashtable, and handleGetObject does a linear scan, logging a warning and returning null for
 * unknown keys.
 */
package com.galtetia.util.monitor.lang;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class Message_en extends ResourceBundle
{
	/**
	 * Position n here must line up with position n in values; adding a key means adding its text
	 * at the same index.
	 */
	private static String[] names =
	{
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
		"job_request"
	};

	private static String[] values =
	{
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
        "job requested"
	};


  public Enumeration getKeys()
  {
    // A fresh table is built on each call, so the enumeration reflects the arrays as they stand.
    Hashtable<String,String> table = new Hashtable<String,String>();
    for(int n=0;n<names.length;n++)
    {
      table.put(names[n],values[n]);
    }
      
    return table.keys();
  }


  protected Object handleGetObject(String key)
  {
    for(int n=0;n<names.length;n++)
    {
      if(names[n].equals(key))
      {
        return values[n];
      }
    }

    DefaultLogger.logW("key ["+key+"] not found");
    return null;
  }    
}
