package com.galtetia.common.database;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

/**
 * Shutdown hook task that flags the application as shutting down
 */
final class ShutdownHook implements Runnable {

	ShutdownHook(ConnectionManager connectionManager) {
	}
	/**
	 * Only sets the global shutdown flag; connections are not closed here.
	 */
	public final void run() {
		DefaultLogger.log("{} Shutdown Hook event received.", this.getClass().getName());
		Common.shutdown = true;
	}

}
