/*
 * Polls every project of the BW instance on each monitor() call and writes one summary row plus
 * one detail row per project to the dashboard tables through sendToDashboard. The project list and
 * a parallel array of startable flags are static, so all instances share them, and they are
 * reloaded at most once per interval. For each included project the stored detail row supplies
 * priority, DR, monitored and autostart settings, and AdminUtil.checkProject supplies the live
 * status. A stopped project with autostart on is handed to a ProjectCheckThread when licensed, and
 * the thread is recorded in the static job table under the project's full path. A new job is
 * started only while no job is recorded under that path.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.BWProxyBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.bw.util.ConnectorUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.hibernate.Mdproject;
import com.galtetia.util.monitor.hibernate.MdprojectHome;
import com.galtetia.util.monitor.hibernate.Mproject;
import com.galtetia.util.monitor.hibernate.MprojectHome;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;

/**
 * Get the running status of each project of the BW instance and sends it to the
 * dashboard DB server table.
 */
public class ProjectMonitor extends BWMonitor {
	/**
	 * Time of the last list refresh in milliseconds; 0 means monitor() has not run yet.
	 */
	private static long lastUpdated;

	/**
	 * Refresh period in seconds, converted to milliseconds in the refresh test.
	 */
	private static int interval = 30;

	/**
	 * Cached project list; index i here lines up with _startables[i], pd[i] and the data rows
	 * given to sendToDashboard.
	 */
	private static BWProjectBean[] _projects;

	/**
	 * Reset to all true on each refresh; an entry set false after checkProject returns 4 makes
	 * later cycles skip that project until the next refresh.
	 */
	private static boolean[] _startables;

	/**
	 * Running start jobs keyed by project full path; an entry here blocks another
	 * ProjectCheckThread for the same path.
	 */
	private static Hashtable _jobs = new Hashtable();

	/**
	 * Set from the "licensed" system property only when _util is first initialized successfully;
	 * gates both auto start and the autostart-off alert.
	 */
	private boolean licensed = false;

	boolean isDR = false;

	/**
	 * Constructor.
	 */
	public ProjectMonitor() {
		super();
		// Boolean.getBoolean is true only when the DR system property equals "true", ignoring
		// case; in DR mode projects not flagged dr in the stored row are skipped.
		isDR = Boolean.getBoolean("DR");
		_componentName = "PROJECT";
		_monitorName = "PROJECT";

	}

	private String pm_name = "com.fiss.util.monitor.hibernate.MprojectId";

	/**
	 * Order must match the projectSummary indices 0 to 6 filled at the end of monitor().
	 */
	private String[] pm_columns = { "phost", "ptotal", "prun", "pstop", "plib",
			"pexcluded", "pincluded" };

	private String pd_name = "com.fiss.util.monitor.hibernate.MdprojectId";

	/**
	 * Order must match the pd[i][0] to pd[i][10] indices filled in monitor().
	 */
	private String[] pd_columns = { "phost", "pname", "pdeployed", "pstatus",
			"autostart", "connectorlist", "proxylist", "monitored",
			"lastupdated", "priority", "dr" };

	/**
	 * Stores the input data to the DB server table.
	 */
	@Override
	public void sendToDashboard(String serverBean, int[] keyindex,
			String[] columns, Object[][] data, boolean summary) {
		if (summary) {
			MprojectHome home = new MprojectHome();
			for (int i = 0; i < data.length; i++) {
				Mproject ps = new Mproject();
				setValue(columns, data[i], ps);
				home.add(ps);
			}
		} else {
			MdprojectHome pdh = new MdprojectHome();
			try {
				List list = new ArrayList();
				for (int i = 0; i < data.length; i++) {
					// Relies on data[i] and _projects[i] describing the same project, so data must
					// not be longer than the cached list; rows for projects without a deployed
					// date are dropped.
					if (_projects[i].getDeployed() != null) {
						Mdproject ps = new Mdproject();
						setValue(columns, data[i], ps);
						list.add(ps);
					}
				}
				pdh.clearAndAdd(getHost(), list);
			} catch (Throwable e) {
				DefaultLogger.logE(e, "failed to update project list");
			}
		}
	}

	/**
	 * Prepares the monitored information. Then calls the send to dashboard
	 * method to store the information into DB server table.
	 */
	@Override
	public void monitor() {
		DefaultLogger.logN("ProjectMonitor monitor start.");
		// If initialize throws, _util stays non-null, so initialization is not retried and
		// licensed stays false.
		if (_util == null) {
			_util = new AdminUtil();
			try {
				_util.initialize();
				licensed = Boolean.getBoolean("licensed");
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to initialize BW Project Monitor");
			}
		}
		long now = System.currentTimeMillis();

		int notRunningProjects = 0;
		int notStartableProjects = 0;
		int excludedProjects = 0;
		int startedProjects = 0;

		Object[] projectSummary = new Object[pm_columns.length];
		// refresh project list every interval(30s).
		try {
			// On the first call lastUpdated becomes now, so only _projects == null triggers that
			// first load; afterwards a reload happens when lastUpdated + 30000 <= now, e.g. 100000
			// + 30000 <= 130000.
			if (lastUpdated == 0) {
				lastUpdated = System.currentTimeMillis();
			}
			if ((_projects == null)
					|| ((lastUpdated + (interval * 1000)) <= now)) {
				_projects = _util.getAllProjects(null);// refresh
				// lastUpdated still holds the previous refresh time here, so projects deployed
				// since then are flagged recently added, which suppresses their first started
				// alert.
				for (int i = 0; i < _projects.length; i++) {
					if (_projects[i] != null
							&& _projects[i].getDeployed() != null
							&& _projects[i].getDeployed().getTime() >= lastUpdated) {
						_projects[i].setRecentlyAdded(true);
					}
				}
				_startables = new boolean[_projects.length];
				for (int i = 0; i < _startables.length; i++) {
					_startables[i] = true; // assume that every project is
					// startable.
				}
				lastUpdated = now;
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("refresh project list. size["
							+ _projects.length + "]");
				}
			}
		} catch (Exception e) {
			// A NamingException raises an alert built from the root cause's simple class name and
			// message, e.g. "CommunicationException,<message>"; the return skips the whole cycle,
			// including both dashboard writes.
			DefaultLogger.logE(e, "failed to get project list from ldap..");
			if (e instanceof NamingException) {
				Throwable c = Utility.findCause(e);
				String className = c.getClass().getName();
				String simple = className.substring(className
						.lastIndexOf('.') + 1);
				String message = simple + "," + c.getMessage();
				String[] args = { "list project", message };
				alert(_componentName, ("project list"), getString(
						"ldap.communication.error", args),
						Configurator.THRESHOLD_TYPE_CUSTOM, false, null);
			}
			return;
		}

		Object[][] pd = new Object[_projects.length][pd_columns.length];

		for (int i = 0; _projects != null && i < _projects.length; i++) {
			// Returning here writes neither the summary nor the detail rows for this cycle.
			if (shutdown) {
				// interrupt current monitoring
				DefaultLogger.logE("interrupt current monitoring");
				return;
			}
			pd[i] = new Object[pd_columns.length];
			pd[i][0] = getHost();
			pd[i][1] = _projects[i].getName();
			pd[i][2] = Utility.getFormattedDate("yyyyMMddHHmmss", _projects[i]
					.getDeployed());
			if (isExcluded(_projects[i].getName())) {
				pd[i][3] = "excluded";// status
				excludedProjects++;
			} else if (!isIncluded(_projects[i].getName())) {
				pd[i][3] = "excluded";// status
				excludedProjects++;
			} else {

				// 1. check project if it is in old list. get old
				// information of the project
				// 2. check project status
				// 3. send alert and update dashboard

				MdprojectHome pdh = new MdprojectHome();
				// Stored detail row for this host and project name; its values decide exclusion
				// and autostart.
				Mdproject old = pdh.get(getHost(), (_projects[i].getName()));
				if (old != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("found old info for "
								+ _projects[i].getName());
					}
					// Carried over so the rewritten row keeps the user's priority and DR setting.
					pd[i][9] = old.getPriority();
					pd[i][10] = old.getDr();
					if (!Utility.getBooleanValue(old.getMonitored())) {
						// exclude project
						pd[i][3] = "excluded";// status
						excludedProjects++;
						continue;
					} else if (isDR
							&& !Utility.getBooleanValue(old.getDr())) {// check dr
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("current execution option contains DR option. But project ["
									+ _projects[i].getFullPath()
									+ "] is not in DR list. skip checking");
						}
						pd[i][3] = "excluded";
						continue;
					}
				} else {
					// With no stored row the project is always marked excluded with autostart and
					// monitored "N"; setting recently added keeps its first later check from
					// alerting.
					_projects[i].setRecentlyAdded(true); // even though project
					// is not starting,
					// this project may not be
					// in DB server table.
					pd[i][3] = "excluded";// status
					pd[i][4] = (old == null ? "N" : old.getAutostart());
					pd[i][7] = (old == null ? "N" : old.getMonitored());

					excludedProjects++;
					continue;
				}
				int status = 0;
				boolean started = false;
				try {
					// A project found not startable earlier only gets its status column set;
					// connectors, proxies and timestamps stay null.
					if (_startables[i] == false) {
						if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
							DefaultLogger
									.logT("project ["
											+ _projects[i].getFullPath()
											+ "] is not startable. skip checking");
						}
						pd[i][3] = "not startable";
						notStartableProjects++;
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger
									.logV("check project status["
											+ _projects[i].getFullPath() + "]");
						}
						status = _util.checkProject(
								_projects[i].getFullPath(), 10000);
						// Status 4 means not startable; the continue leaves this cycle's row
						// without a status string.
						if (status == 4) {
							if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
								DefaultLogger
										.logT("project ["
												+ _projects[i].getFullPath()
												+ "] is not startable");
							}
							notStartableProjects++;
							_startables[i] = false; // set project is not
							// startable
							continue;

						} else {
							_startables[i] = true; // set project is startable
							if (status == 1) {
								if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
									DefaultLogger.logT("project ["
											+ _projects[i].getFullPath()
											+ "] is started");
								}
								started = true;
								startedProjects++;
							} else {
								notRunningProjects++;
							}

							// Any status other than 1 reaches the start logic, but only when no
							// job is already recorded for the project.
							if (!started
									&& status != 1) {
								if (_jobs.get(_projects[i].getFullPath()) == null) {
									// old is non-null at this point, so the stored autostart flag
									// always decides.
									boolean help_start = true;
									if (old != null) {
										help_start = Utility
												.getBooleanValue(old
														.getAutostart());
										if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
											DefaultLogger
													.logN("project ["
															+ _projects[i]
																	.getFullPath()
															+ "] auto start is "
															+ help_start);
										}
									}
									if (help_start) {
										// run project checker if licensed
										if (licensed) {
											if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
												DefaultLogger
														.logN("project ["
																+ _projects[i]
																		.getFullPath()
																+ "] is not started and not starting. start project");
											}
											ProjectCheckThread ct = new ProjectCheckThread(
													this, _projects[i]);
											// Recorded before start() so the next cycle sees the
											// job even if the thread has not begun work.
											_jobs.put(_projects[i].getFullPath(), ct);
											ct.start();
										}
									} else {
										if (licensed) {
											// Status 0 is passed, so the alert always uses the
											// project.down message whatever the actual status was.
											String message = getAlertMessage(
													_projects[i].getName(), 0);
											alert(_componentName,
													_projects[i].getFullPath(),
													message, Configurator.THRESHOLD_TYPE_CUSTOM,
													false, null);
										}
									}
								}
							}
						}
						String st = AdminUtil.getStatusName(status);
						pd[i][3] = st;
						pd[i][4] = (old == null ? "Y" : old.getAutostart());

						StringBuffer connectors = new StringBuffer();
						// Only when the connector.monitored system property is true; each line is
						// name, then type, then the project status in brackets, e.g. name "c",
						// type 2, status "S" gives "c2[S]".
						if (Boolean.getBoolean("connector.monitored")) {
							ConnectorBean[] cbs = ConnectorUtil.getInstance()
									.getConnectors(_projects[i].getFullPath(),
											false);
							for (int ii = 0; cbs != null && ii < cbs.length; ii++) {
								connectors.append(cbs[ii].getName());
								connectors.append(cbs[ii].getType()).append(
										"[").append(st).append("]\n");
							}
						}

						StringBuffer proxies = new StringBuffer();
						BWProxyBean[] proxyBeans = _util.getProxies(_projects[i]
								.getFullPath());
						// Null path names are skipped; each remaining proxy path gets its own
						// line.
						for (int ii = 0; proxyBeans != null
								&& ii < proxyBeans.length; ii++) {
							if (proxyBeans[ii].getPathName() != null) {
								proxies.append(proxyBeans[ii].getPathName())
										.append("\n");
							}
						}

						pd[i][5] = connectors.toString();
						pd[i][6] = proxies.toString();

						pd[i][7] = (old == null ? "Y" : old.getMonitored());
						pd[i][8] = Utility.getFormattedDate("yyyyMMddHHmmss",
								new Date());
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("project ["
									+ _projects[i].getFullPath()
									+ "] is in status [" + status + "][" + st
									+ "]");
						}

						String newStatusMessage = getAlertMessage(
								_projects[i].getName(), status);

						// The first checked cycle after a project appears only clears the flag;
						// later cycles alert only when the project is started.
						if (_projects[i].isRecentlyAdded()) {
							_projects[i].setRecentlyAdded(false);
						} else {
							if (started) {
								alert(_componentName, _projects[i]
										.getFullPath(), newStatusMessage,
										Configurator.THRESHOLD_TYPE_CUSTOM, started, null);
							}
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "fail to check project "
							+ _projects[i].getName());
				}
			}
		}

		// Example: 10 projects with 3 counted as excluded gives ptotal "10" and pincluded "7".
		int numOfProjects = _projects.length;

		projectSummary[0] = getHost();
		projectSummary[1] = Integer.toString(numOfProjects);
		projectSummary[2] = Integer.toString(startedProjects);
		projectSummary[3] = Integer.toString(notRunningProjects);
		projectSummary[4] = Integer.toString(notStartableProjects);
		projectSummary[5] = Integer.toString(excludedProjects);
		projectSummary[6] = Integer
				.toString(numOfProjects - excludedProjects);

		// Summary row is written before the detail rows; each call is independent.
		sendToDashboard(pm_name, new int[] { 0 }, pm_columns,
				new Object[][] { projectSummary }, true);

		sendToDashboard(pd_name, new int[] { 0, 1 }, pd_columns, pd, false);
	}

	/**
	 * Maps checkProject statuses to message keys: 1 start, 0 and 8 down, -1 notfound, 3 partial,
	 * any other value, 4 included, unknown.
	 */
	final String getAlertMessage(String project, int status) {
		String projectStatusMessage = null;
		if (status == 1) {
			projectStatusMessage = getString("project.start", project);
		} else if (status == 0) {
			projectStatusMessage = getString("project.down", project);
		} else if (status == -1) {
			projectStatusMessage = getString("project.notfound", project);
		} else if (status == 3) {
			projectStatusMessage = getString("project.partial", project);
		}

		else if (status == 8) {
			projectStatusMessage = getString("project.down", project);
		} else {
			projectStatusMessage = getString("project.unknown", project);
		}

		return projectStatusMessage;
	}

	/***
	 * Returns the start jobs, keyed by project path.
	 * 
	 * @return the start jobs
	 */
	public static Hashtable getJobs() {
		// Returns the shared static table itself, so changes by callers are seen by monitor().
		return _jobs;
	}

}
