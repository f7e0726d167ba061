/*
 * Routes agent log output by the shared static daemon flag: in daemon mode messages go to standard
 * output and stack traces to standard error, otherwise everything goes to DefaultLogger, with
 * plain messages only at level NORMAL or above.
 */
package com.galtetia.agent.util;

import com.galtetia.common.logger.DefaultLogger;

public class AgentLog {
	public static boolean daemon = false;
	
	public static boolean isDaemon() {
		return daemon;
	}
	public static void setDaemon(boolean daemon) {		
		AgentLog.daemon = daemon;
	}
	
	public static void log(String message) {
		if (isDaemon()) {
			System.out.println(message);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(message);
		}		
	}
	public static void logError(Throwable e) {
		if (isDaemon()) {
			e.printStackTrace();
		} else {
			DefaultLogger.logE(e, e.toString());	
		}		
	}
	public static void logError(String message, Throwable e) {
		if (isDaemon()) {
			// In daemon mode the message text is not printed, only the stack trace.
			e.printStackTrace();
		} else {
			DefaultLogger.logE(e, message+"["+e.toString()+"]");	
		}		
	}
	
}
