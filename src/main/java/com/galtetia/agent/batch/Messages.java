/*
 * Supplies the default English user texts for the batch agent as a ResourceBundle, looked up by
 * keys such as connect.fail, which BatchAgent.send requests through rb. Two static arrays hold the
 * keys and texts matched by index, and both key lookup and key listing walk them in order.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * names and values must stay the same length and in the same order, because the key at index i
 * maps to the text at index i. Inserting an entry into only one array shifts every later message,
 * and a shorter values array makes getKeys throw ArrayIndexOutOfBoundsException.
 */
public class Messages extends ResourceBundle {
	
	// keys
	private static String[] names = {
		"argument.invalid",					// 0 
		"send.success",						// 1
		"connect.fail",						// 2
		"connect.fail.all",					// 3
		"job.start",						// 4 
		"log.path",							// 5
		"param.list",						// 6
		"job.fail",							// 7 
		"job.count.fail",					// 8
		"job.collect.fail",					// 9
		"job.update.fail",					// 10
		"job.rule.fail",					// 11
		"job.pre.fail",						// 12
		"job.post.fail",					// 13
		"job.success",						// 14
		"job.continue",						// 15
		"job.timeout",						// 16
		"batch.id",							// 17
		"rule.id",							// 18
		"process.result",					// 19
		"process.time",						// 20
		"job.message",						// 21 
		"job.parameter",					// 22
		"job.param.conf",					// 23
		"job.param.id",						// 24
		"job.param.jobid",					// 25
		"job.param.sql",					// 26
		"job.param.pre",					// 27
		"job.param.post",					// 28
		"job.param.source",					// 29
		"job.param.target",					// 30
		"job.param.check",					// 31
		"job.time.start",					// 32
		"job.time.end",						// 33
		"process.sec",						// 34 
		"file.send.fail",					// 35
		"file.source.notfound",				// 36
		"job.param.source.invalid",
		"job.param.target.invalid",
		"job.param.ruleid.invalid",
		"job.param.conf.invalid",
		"job.param.sourcepath.invalid",
		"job.param.targetpath.invalid"			// 42 			 				
	};
	// values
	private static String[] values = {
		"check input parameters",
		"succeeded to send job request",
		"failed to connect",
		"failed to connect all the servers",
		"job starts",
		"log file path : ",
		"input parameters list",
		"failed",
		"count failed", 
		"collect failed",
		"update failed",
		"rule check failed",
		"pre task failed",
		"post task failed",
		"success",
		"processing",
		"timeout",
		"BATCH ID", 				// 17
		"SERVICE ID", 					// 18
		"PROCESS RESULT",			// 19
		"ELAPSED", 					// 20
		"MESSAGE",					// 21
		"PARAMETERS", 				// 22
		"CONFIG FILE",				// 23
		"batch integration service id", // 24
		"batch job id which was processed before and failed",
		"sql substitute parameters which will be used to in collect sql query. format : param=value&param=value ",
		"pre task substitute parameter ",
		"post task substitute parameter ",
		"source file name to be transferred", 
		"target file name to be saved to the target system", 
		"result check option. default is yes", 
		"START FROM",				// 32 
		"END AT",					// 33
		"sec",			// 34
		"failed to send file",				// 35 
		"source file not found",  			// 36
		"source file name should contain at least one more letter other than blank",
		"target file name should contain at least one more letter other than blank",
		"rule id should exist ex) -i ABCDEFGH0001  ",
		"configuration file should exist ex) -conf ism.xml",
		"source file contains not allowed path. - ../",
		"target file contains not allowed path. - ../"	 			    
	};
	
    public Enumeration getKeys() {
    	// A new Hashtable is built on every call just to enumerate the keys, and its enumeration
    	// order is not the array order.
    	Hashtable<String,String> tb = new Hashtable<String,String>();
    	
    	for(int i = 0; i < names.length; i++ ) 
    		tb.put(names[i], values[i]);
    	
		return tb.keys();
    }

	/**
	 * (non-Javadoc)
	 * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
	 */
	@Override
	protected Object handleGetObject(String key) {
		// This is a linear search, and the first matching name wins, so a duplicated key would
		// hide the text at its later position.
		for(int i = 0; i < names.length; i ++ ) {
			if( names[i].equals(key) == true ) {
				return values[i];
			}
		}

		DefaultLogger.logW("key [" + key + "] not found");
	    
	    // Returning null lets ResourceBundle.getObject try a parent bundle and, if none has the
	    // key, throw MissingResourceException. The warning is logged here first.
	    return null;
	}

}
