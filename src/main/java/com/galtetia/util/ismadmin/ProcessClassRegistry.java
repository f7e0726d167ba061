/*
 * Maps each logical process name to the main class that ProcessController launches for it; its
 * keys are also the names that startup properties and status checks iterate over.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.Common;

import java.util.Hashtable;

final class ProcessClassRegistry extends Hashtable {

	ProcessClassRegistry(ProcessController controller) {
		put("BatchScheduler" , "com.galtetia.util.scheduler.BatchScheduler");
		put("RuleCache" , "com.galtetia.rule.loader.RuleDBAdmin");
		put("Monitor" , "com.galtetia.util.monitor.MonitorMain");
		// The LogProcess class is chosen once, when the registry is built, from
		// Common.isPackageBW().
		if(Common.isPackageBW()) {
			put("LogProcess" , "com.galtetia.bw.online.log.QueueSub");
		} else {
			put("LogProcess" , "com.galtetia.was.online.logger.HornetQueueSub");
		}
		put("NumberController" , "com.galtetia.util.dfd.NumberingController");
	}

}
