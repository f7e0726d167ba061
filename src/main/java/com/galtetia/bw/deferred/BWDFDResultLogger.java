/*
 * Supplies one shared DFDResultLogger subclass instance, created eagerly at class load; its
 * enlistment hook does nothing.
 */
package com.galtetia.bw.deferred;

import com.galtetia.deferred.logger.DBLogger;
import com.galtetia.deferred.logger.DFDResultLogger;
import com.vitria.bpe.process.ProcessModelContext;

public class BWDFDResultLogger extends DFDResultLogger {
	private static DFDResultLogger instance = new BWDFDResultLogger();
	private ProcessModelContext _ctx = null;

	private BWDFDResultLogger() {
	}

	public static DFDResultLogger getInstance() {
		return instance;
	}

	/**
	 * Ignores both arguments, so no DBLogger is enlisted here.
	 */
	public void enlistResource(final boolean enlist, final DBLogger dbLogger) {
	}

}
