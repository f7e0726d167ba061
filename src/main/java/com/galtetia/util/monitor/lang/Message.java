/*
 * Default resource bundle mapping batch-job event keys to English text through two parallel
 * arrays, where names[n] pairs with values[n]. getKeys copies the pairs into a Hashtable to
 * enumerate the keys, and handleGetObject scans names in order.
 */
package com.galtetia.util.monitor.lang;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class Message extends ResourceBundle
{
	/**
	 * Must keep the same length and order as values, since both methods index values with
	 * positions found in names.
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
		"job_finish"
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
		"job finished"
	};


  public Enumeration getKeys()
  {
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

    // An unknown key is logged as an error, and null is returned.
    DefaultLogger.logE("key ["+key+"] not found");
    // Returning null lets ResourceBundle try a parent bundle; getObject throws
    // MissingResourceException if no bundle has the key.
    return null;
  }    
}
