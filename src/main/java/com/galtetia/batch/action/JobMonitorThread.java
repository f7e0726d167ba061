/*
 * Background loop that publishes the project's running-job count as status text about once a
 * second. It stops when destroy clears its flag and interrupts it, when the global shutdown flag
 * is set, or when its sleep is interrupted.
 */
package com.galtetia.batch.action;

import com.galtetia.batch.BatchConstants;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.StatusInfo;

final class JobMonitorThread extends Thread {
	private boolean running = true;
	private ActionController controller;

	JobMonitorThread(ActionController controller) {
		super();
		this.controller = controller;
	}

	public final void destroy() {
		running = false;
		this.interrupt();
	}

	@Override
	public final void run() {

		while (running) {
			if (BatchConstants.shutdown) {
				break;
			}
			final int currentRunningJob = ActionController.getRunningJobCount();
			StatusInfo.publish(controller._projectName, "current running job = " + currentRunningJob);

			try {
				// An interrupt during the sleep ends the loop, so destroy stops it without waiting
				// out the second.
				Thread.sleep(1000);
			} catch (Exception e) {
				break;
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("stop job monitor thread...");
	}
}
