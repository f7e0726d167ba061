/*
 * When run, logs the event and sets the shared Common.shutdown flag. The constructor keeps nothing
 * from the manager it is given.
 */
package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

final class ShutdownHook implements Runnable {

	ShutdownHook(FileHandlerManager manager) {}

	public final void run() {
		DefaultLogger.log("{} Shutdown Hook event received.", this.getClass()
				.getName());
		Common.shutdown = true;
	}
}
