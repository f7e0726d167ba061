package com.galtetia.bw;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/** Starts a bw test behind the licence check, with the console logger the programs set up in Common.init(). */
public final class BWTestSupport {

	private BWTestSupport() {
	}

	public static synchronized void init() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
	}
}
