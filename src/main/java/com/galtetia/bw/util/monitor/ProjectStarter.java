/*
 * Command-line program that starts or stops one project and logs the outcome, retrying until it
 * finishes or an overall deadline of timeoutMillis times maxRetries passes. The project is looked
 * up in a directory context created once from AdminUtil. To start a project that is not running,
 * it creates each of the project's integration servers and starts their components and source
 * flows; a project with running status 3 is started through AdminLib.startProject instead. After a
 * start attempt the status is read again, and anything other than 1 sends the loop round again.
 * Stopping calls AdminLib.stopProject only when the project is running.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.vitria.diag.DiagLoggerManager;
import com.vitria.fc.diag.TextFileLogger;
import com.vitria.fc.object.Obj;
import com.vitria.modeling.common.AdminLib;
import com.vitria.roi.exchange.CallEnv;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;

import vtServer.IntegrationServer;
import vtServer.IntegrationServerHelper;

/**
 * The process to start or stop a project.
 */
public class ProjectStarter {

	/**
	 * Created once in main; if creation fails it stays null, and each lookup throws, so every pass
	 * fails, sleeps 5 seconds and retries until the deadline.
	 */
	private static DirContext context = null;

	private String projectName;

	private String action;

	/**
	 * Per-call timeout and base of the overall deadline; replaced by args[2] when that parses as a
	 * long.
	 */
	private long timeoutMillis = 30000;

	private boolean finished;

	private boolean timedOut = false;

	private String statusMessage;

	/**
	 * Read from the monitor.retry system property, default 5; with the default timeout the
	 * deadline is 30000 * 5 = 150000 ms.
	 */
	private int maxRetries = Integer.getInteger("monitor.retry", 5);

	private TextFileLogger logger = DiagLoggerManager.consoleLogger();

	private ProjectStarter(String projectName, String action) {
		this.projectName = projectName;
		this.action = action;
	}

	/**
	 * Starts or stops the given project and logs the result.
	 * 
	 * @param args 1. project name
	 *            2. start or stop
	 *            3. timeout in milliseconds (optional)
	 */
	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// args[0] and args[1] are required; a missing or non-numeric args[2] keeps the 30000 ms
		// default.
		ProjectStarter starter = new ProjectStarter(args[0], args[1]);
		try {
			starter.timeoutMillis = Long.parseLong(args[2]);
		} catch (Exception ignore) {
		}

		try {
			context = AdminUtil.createInitialContext();
		} catch (Exception e) {
			e.printStackTrace();
		}

		long startTime = System.currentTimeMillis();
		while (!(starter.finished || starter.timedOut)) {
			long now = System.currentTimeMillis();
			long interval = now - startTime;
			// Example: timeout 30000 and 5 retries ends the loop once 150000 ms have elapsed; the
			// message says "start" even for a stop.
			if (interval >= (starter.timeoutMillis * starter.maxRetries)) {
				starter.timedOut = true;
				starter.finished = true;
				starter.statusMessage = starter.projectName
						+ " reached timeout[" + starter.timeoutMillis
						+ "] while trying to start.";
				break;
			}
			try {
				CallEnv.current().milliTimeout((int) starter.timeoutMillis);
				
				Object projectCtx = context.lookup(starter.projectName);
				
				// finished is set but the action below still runs; the loop ends after this pass.
				if (projectCtx == null) {
					starter.statusMessage = starter.projectName
							+ " does not exist.";
					starter.finished = true;
				}
				if (starter.action.equalsIgnoreCase("start")) {
					long start = System.currentTimeMillis();
					if (!AdminLib.isProjectRunning(context,
							starter.projectName)) {
						AdminUtil util = new AdminUtil();
						util.initialize();
						BWIntegrationServerBean[] beans = util
								.getIntegrationServers(starter.projectName);
						for (int i = 0; i < beans.length; i++) {
							if (DefaultLogger.getLevel()>= DefaultLogger.NORMAL) {
								DefaultLogger.logN("Start server : "
										+ beans[i].getName());
							}
							Obj obj = AdminLib.createServer(AdminUtil
									.createInitialContext(), beans[i].getName(),
									starter.logger);
							IntegrationServer server = IntegrationServerHelper
									.narrow(obj);
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger
										.logN("Start project components : "
												+ starter.projectName);
							}
							server.startProjectComponents(starter.projectName);
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger
										.logN("Start project source flows: "
												+ starter.projectName);
							}
							server.startProjectSourceFlows(starter.projectName);
						}
						long end = System.currentTimeMillis();
						starter.statusMessage = starter.projectName
								+ " started. elapsed time is " + (((end - start) / 1000.0))
								+ "seconds.";
					} else {
						int runningStatus = AdminLib.getProjectRunningStatus(
								context, starter.projectName);
						// Status 3 on a running project triggers a full start; any other status
						// only records "is running".
						if (runningStatus == 3) {
							AdminLib.startProject(context, starter.projectName,
									starter.logger, false, false);
						} else {
							starter.statusMessage = starter.projectName
									+ " is running.";
						}
					}

					int status = -1;
					status = AdminLib.getProjectRunningStatus(context,
							starter.projectName);
					// retry until the project is started.
					if (status != 1) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("Project "
									+ starter.projectName
									+ " is not started. Try again");
						}
						continue;

					}
				} else if (starter.action.equalsIgnoreCase("stop")) {
					long start = System.currentTimeMillis();
					if (AdminLib.isProjectRunning(context, starter.projectName)) {
						AdminLib
								.stopProject(context, starter.projectName,
										starter.logger);
						long end = System.currentTimeMillis();
						starter.statusMessage = starter.projectName
								+ " stopped. elapsed time is " + (((end - start) / 1000.0))
								+ "seconds.";
					} else {
						starter.statusMessage = starter.projectName
								+ " is not running";
					}
				}
				starter.finished = true;
			} catch (Exception e) {
				// A missing name ends the loop; BServNotRunningException breaks out at once; any
				// other error sleeps 5 seconds and retries.
				if ((e instanceof NameNotFoundException)) {
					starter.statusMessage = starter.projectName
							+ " does not exist.";
					starter.finished = true;
				} else {
					starter.statusMessage = starter.projectName
							+ " failed .[" + e.toString() + "]";

					if (!(e instanceof AdminLib.BServNotRunningException)) {
						DefaultLogger.logE(e, starter.statusMessage
								+ " try again.");
						try {
							Thread.sleep(5000);
						} catch (Exception ee) {
						}
					} else {
						DefaultLogger
								.logE(e,
										"BServ is not running... Start bserv and try later");
						break;
					}
				}
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(starter.statusMessage);
		}
	}
}
