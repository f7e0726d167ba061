/*
 * Runs one start or stop command for one project on its own thread, passing it to the admin
 * utility and logging any exception instead of letting it end the thread.
 */
package com.galtetia.bw.agent.type;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;

final class ProjectCommandThread extends Thread {
	private AdminUtil adminUtil;
	private String projectName;
	private String command;

	public ProjectCommandThread(ProjectAgent projectAgent, AdminUtil adminUtil,
			String projectName, String command) {
		this.adminUtil = adminUtil;
		this.projectName = projectName;
		this.command = command;
	}

	@Override
	public final void run() {
		try {
			// Any command other than exactly start or stop does nothing; a null command throws
			// here and is caught and logged below.
			if (this.command.equals("start"))
				this.adminUtil.startProject(this.projectName);
			else if (this.command.equals("stop"))
				this.adminUtil.stopProject(this.projectName);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to process command[" + this.command
					+ "] for " + this.projectName);
		}
	}

}
