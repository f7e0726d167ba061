/*
 * Waits on one child process in its own thread and reports the exit back to the ProcessController
 * that launched it.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.logger.DefaultLogger;

final class ProcessWaiter extends Thread 
{

	private String command;
	private Process process;
	private String processName;
	private ProcessController controller;

	public ProcessWaiter(ProcessController controller,Process process, String processName, String command) {
		this.controller = controller;
		this.process = process;
		this.processName = processName;
		this.command = command;
	}

	/**
	 * monitorCallback runs in finally, so even an interrupted wait reports exit value -1 and
	 * clears the entry.
	 */
	public final void run() {
		int exitValue = -1;
		try {
			exitValue = process.waitFor();
		} catch(Exception e) {
			DefaultLogger.logE(e, "process exception ");
		} finally {
			controller.monitorCallback(processName, exitValue, command);
		}

	}

}
