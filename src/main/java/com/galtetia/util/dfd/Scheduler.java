/*
 * Initializes the common environment, exiting with status 1 on failure, then runs a DeferredAgent
 * on a new thread.
 */
package com.galtetia.util.dfd;

import com.galtetia.agent.type.DeferredAgent;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

public class Scheduler {
	
	private DeferredAgent agent;

	public static void main(String[] args) {
		
		try {
			Common.init();
		} catch (Exception e) {
			DefaultLogger.logE(e,"failed to initialize");
			System.exit(1);
		}
		
		Scheduler itself = new Scheduler();

		itself.agent = new DeferredAgent();
		// main returns right after starting this thread, and the agent keeps running on it.
		Thread thr = new Thread(itself.agent);
		thr.start();
	}
	
}
