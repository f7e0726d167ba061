/*
 * Maps the short process aliases given to ProcessController.execute to the logical process names
 * used as class-table keys.
 */
package com.galtetia.util.ismadmin;

import java.util.Hashtable;

final class ProcessAliasRegistry extends Hashtable {

	ProcessAliasRegistry(ProcessController controller) {

		put("bs" , "BatchScheduler");
		put("rulecache" , "RuleCache");
		put("monitor" , "Monitor");
		put("log" , "LogProcess");
		put("nc" , "NumberController");
	}

}
