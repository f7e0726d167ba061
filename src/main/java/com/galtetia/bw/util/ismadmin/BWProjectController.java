/*
 * Checks, starts and stops the integration projects of one host, reading the project list from a
 * comma-separated file when listFile is set and otherwise from the MDPROJECT table. All three
 * operations filter the list in a similar way: the project must be monitored or autostart, it must
 * be flagged for DR when isDR is set, AdminUtil must find it, and it must run on bservName's
 * integration server when that name is given. Starting writes one launcher script per project and
 * runs each in its own thread. The threads run in groups that close on a priority change or on the
 * max count, and each group gets at most 60 seconds of waiting. Stopping collects projects of
 * equal priority and hands each group to AdminUtil.stopProjects. The public fields are read during
 * every call, so set them first.
 */
package com.galtetia.bw.util.ismadmin;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.bw.util.monitor.ProjectStarter;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.util.Utility;
import com.galtetia.util.ProcessRunner;
import com.galtetia.util.ismadmin.ISMAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class BWProjectController {

	/**
	 * When true, every operation skips projects whose DR flag is not true.
	 */
	public boolean isDR = false;
	/**
	 * Group size limit for startProjects. It starts at 0, and with 0 or less every startable
	 * project first flushes the group collected before it, so projects start one at a time.
	 */
	public int max;
	/**
	 * Null or empty turns the integration server filter off; otherwise it is matched
	 * case-insensitively by checkForBserv.
	 */
	public String bservName;
	/**
	 * When non-null, project lists come from this file and the hostname argument of the public
	 * methods is not used.
	 */
	public String listFile;

	public static final int DEFAULT_MAX = 5;

	private AdminUtil _util = null;

	/**
	 * A failed initialize is only logged, so the object is still built and later calls use the
	 * same AdminUtil.
	 */
	public BWProjectController() {
		_util = new AdminUtil();
		try {
			_util.initialize();
		} catch (Exception e) {
			ISMAdmin.error("failed initialize.", e);
		}
	}

	/**
	 * Uses the ascending-priority list and logs one status row per project that passes the
	 * filters. The row number is i + 1 from the list position, so skipped projects leave gaps in
	 * the numbering.
	 */
	public void checkProjects(String hostname) {
		BWProject[] projects = getProjectList(hostname, true);

		ISMAdmin.info("project list count = " + projects.length);
		for (int i = 0; i < projects.length; i++) {
			BWProject project = projects[i];

			boolean monitor = Utility.getBooleanValue(project.getMonitored());
			boolean autostart = Utility
					.getBooleanValue(project.getAutostart());
			if (!monitor && !autostart) {
				ISMAdmin.info("project is not monitored or auto restart ["
						+ project.getPname() + "]");
				continue;
			}

			if (isDR && !Utility.getBooleanValue(project.getDr())) {
				ISMAdmin.info("current execution option contains DR option. But "
						+ project.getPname() + " is not in DR list");
				continue;
			}

			BWProjectBean sub = _util.getProject(project.getPname());
			if (sub == null) {
				ISMAdmin.error("failed to get project info [" + project.getPname() + "] from ldap");
				continue;
			}

			if (bservName != null && !bservName.isEmpty()) {
				if (!checkForBserv(sub)) {
					ISMAdmin.debug("bserv [" + bservName + "] "
							+ project.getPname() + " skip.");
					continue;
				}
			}

			int status = _util.checkProject(sub.getFullPath(), 10000);
			String msg = Utility.formatString(String.valueOf(i + 1),
					3, (short) 1) + " ";
			msg += Utility.formatString(project.getPname(),
					20, (short) 0);
			msg += Utility.formatString(AdminUtil.getStatusNameKorean(status),
					10, (short) 0);
			ISMAdmin.info(msg);
		}
	}

	/**
	 * Uses the ascending-priority list, so lower priority numbers are launched first. The previous
	 * group is only waited on, never stopped, before the next group is launched.
	 */
	public void startProjects(String hostname) {
		BWProject[] projects = getProjectList(hostname, true);
		// Both arrays are indexed like projects, and skipped entries stay null. The start and wait
		// loops test runners[j] for null, so a filtered project simply drops out of its group.
		ProcessRunner[] runners = new ProcessRunner[projects.length];

		String p_prev = null;
		// Index of the last project whose group has already been flushed; -1 means none yet.
		int started = -1;
		Thread[] threads = new Thread[projects.length];
		for (int i = 0; i < projects.length; i++) {
			BWProject project = projects[i];

			boolean monitor = Utility.getBooleanValue(project.getMonitored());
			boolean autostart = Utility
					.getBooleanValue(project.getAutostart());
			ISMAdmin.info("Project [" + project.getPname() + "] monitor["
					+ monitor + "] autostart[" + autostart + "]");

			// The priority must parse to a positive int: "3" passes, while "0", "-2", "x" and
			// blank values are skipped. This check runs before the monitor and autostart test.
			if (project.getPriority() != null && project.getPriority().trim().length() > 0) {
				
				try {
					int p_this = Integer.parseInt(project.getPriority());
					if (p_this <= 0) {
						ISMAdmin.debug("priority value is less than 1 ["
								+ project.getPname() + "]["
								+ project.getPriority() + "]");
						continue;
					}
				} catch (Exception e) {
					ISMAdmin.error("priority value is not number type ["
							+ project.getPname() + "]["
							+ project.getPriority() + "]");
					continue;
				}

			} else {
				ISMAdmin.debug("priority is not defined ["
						+ project.getPname() + "]");
				continue;
			}

			if (!monitor && !autostart) {
				ISMAdmin.debug("project is not monitored or auto restart ["
						+ project.getPname() + "]");
				continue;
			}

			if (isDR && !Utility.getBooleanValue(project.getDr())) {
				ISMAdmin.debug("current execution option contains DR option. But "
						+ project.getPname() + " is not in DR list");
				continue;
			}

			BWProjectBean sub = _util.getProject(project.getPname());
			if (sub == null) {
				ISMAdmin.error("failed to get project info [" + project.getPname() + "] from ldap");
				continue;
			}

			if (bservName != null && !bservName.isEmpty()) {
				if (!checkForBserv(sub)) {
					ISMAdmin.error("bserv [" + bservName + "] "
							+ project.getPname() + " skip.");
					continue;
				}
			}

			int status = _util.checkProject(sub.getFullPath(), 10000);
			// A project is skipped when checkProject reports 4 or -1.
			if (status == 4 || status == -1) {
				ISMAdmin.debug("project is not startable ["
						+ project.getPname() + "]");
				continue;
			}

			String pFile = sub.getFullPath();
			try {
				// The script and its thread are only prepared here. The thread is not started
				// until this project's group is flushed by a later project or by the final block.
				String strShell = makeScriptFile(pFile, 60000);
				runners[i] = new ProcessRunner(strShell);
				threads[i] = new Thread(runners[i]);
			} catch (Exception e) {
				ISMAdmin.error("failed to create project start script", e);
				continue;
			}

			ISMAdmin.info(project.getPname() + " priority [" + project.getPriority() + "] prev = " + p_prev);
			
			// cnt counts list positions, skipped ones included. With max 5, the flush happens at i
			// = 4 and starts indices 0..3, and started becomes 3. The next flush is at i = 8, so
			// each full group spans max - 1 positions.
			int cnt = i - started;
			// The flushed range stops before i, so the project that caused the flush is not in it
			// and opens the next group.
			if (cnt >= max || (p_prev != null && !p_prev.equals(project.getPriority()))) {
				// A single deadline covers the whole group: 60 seconds from the moment its threads
				// are started.
				long tm = System.currentTimeMillis();

				for (int j = started + 1; j < i; j++) {
					if (runners[j] != null) {
						threads[j].start();
					}
				}

				// The loop polls each runner and decrements j after a 100 ms sleep, so the same
				// index is checked again until isFinished is true. Once the deadline passes, the
				// remaining runners are not waited on, and an interrupted sleep also ends the
				// wait.
				for (int j = started + 1; j < i; j++) {
					ISMAdmin.debug("check project startup status " + j + " " + i);
					if (runners[j] != null) {
						if (System.currentTimeMillis() > tm + 60000) {
							ISMAdmin.info("timeout reached to check project startup status" + projects[j].getPname() + " " + projects[j].getPriority());
							break;
						}
						if (!runners[j].isFinished()) {
							try {
								Thread.sleep(100);
								j--;
							} catch (Exception ignore) {
								break;
							}
						}
					}
				}
				ISMAdmin.info("starting priority number : " + p_prev
						+ " projects finished ? true");

				// Setting started to i - 1 makes the current project the first index of the next
				// group.
				p_prev = project.getPriority();
				started = i - 1;
			} else {
				if (p_prev == null)
					p_prev = project.getPriority();
			}
		}

		// The final group, which holds everything after started, gets its own fresh 60-second
		// deadline.
		long tm = System.currentTimeMillis();

		// 마지막 그룹 처리 
		for (int j = started + 1; j < threads.length; j++) {
			if (runners[j] != null) {
				threads[j].start();
			}
		}

		for (int j = started + 1; j < runners.length; j++) {
			if (runners[j] != null) {
				if (System.currentTimeMillis() > tm + 60000) {
					ISMAdmin.info("timeout reached to check project startup status" + projects[j].getPname() + " " + projects[j].getPriority());
					break;
				}
				if (!runners[j].isFinished()) {
					try {
						Thread.sleep(100);
						j--;
					} catch (Exception ignore) {
						break;
					}
				}
			}
		}

		ISMAdmin.info("projects started");
	}

	/**
	 * Uses the descending-priority list, so higher priority numbers are stopped first. Groups here
	 * have no size limit, and each group is stopped synchronously before projects of the next
	 * priority are collected.
	 */
	public void stopProjects(String hostname) {
		BWProject[] projects = getProjectList(hostname, false);
		String p_prev = null;

		Vector v = new Vector();
		for (int i = 0; i < projects.length; i++) {
			BWProject project = projects[i];

			// The non-short-circuit | evaluates both flags, but the result is the same as ||.
			if (!(Utility.getBooleanValue(project.getMonitored())
					| Utility.getBooleanValue(project.getAutostart()))) {

				ISMAdmin.debug("project is not monitored or auto restart ["
						+ project.getPname() + "]");
				continue;

			}

			if (project.getPriority() == null || project.getPriority().trim().length() <= 0) {
				ISMAdmin.info("priority is not defined ["
						+ project.getPname() + "]");
				continue;

			}

			try {

				int p_this = Integer.parseInt(project.getPriority());
				if (p_this <= 0) {
					ISMAdmin.error("priority value is less than 1 ["
							+ project.getPname() + "]["
							+ project.getPriority() + "]");
					continue;

				}

			} catch (Exception e) {
				ISMAdmin.error("priority value is not number type ["
						+ project.getPname() + "]["
						+ project.getPriority() + "]");
				continue;

			}

			if (isDR && !Utility.getBooleanValue(project.getDr())) {
				ISMAdmin.debug("current execution option contains DR option. But "
						+ project.getPname() + " is not in DR list");
				continue;
			}

			BWProjectBean sub = _util.getProject(project.getPname());
			if (sub == null) {
				ISMAdmin.info("project " + project.getPname() + " is not found on the server");
				continue;
			}

			if (bservName != null && !bservName.isEmpty()) {
				if (!checkForBserv(sub)) {
					ISMAdmin.error("bserv [" + bservName + "] "
							+ project.getPname() + " skip.");
					continue;
				}
			}

			// Only the file list sets a kill method. The command runs at once on the calling
			// thread, ahead of the group still pending in v, and the project never joins a group.
			if (project.getKillMethod() != null && project.getKillMethod().trim().length() > 0) {
				// 정지 방법이 별도로 정의된 경우. 
				ProcessRunner runner = new ProcessRunner(project.getKillMethod());
				runner.run();
				continue;
			}

			int status = _util.checkProject(sub.getFullPath(), 10000);
			if (status == 4 || status == -1) {
				ISMAdmin.info("project is not startable ["
						+ project.getPname() + "]");
				continue;
			}

			// On a priority change the collected group is stopped and v is cleared, so the current
			// project starts the new group. A stop failure is logged and the later groups still
			// proceed.
			if (p_prev != null && !p_prev.equals(project.getPriority())) {
				// for stop projects
				try {
					_util.stopProjects((BWProjectBean[]) v.toArray(new BWProjectBean[0]));
					ISMAdmin.info("stopping priority number : " + p_prev + " projects finished. ");

				} catch (Exception e) {
					ISMAdmin.error("failed to stop projects -", e);
				}
				v.setSize(0);
				p_prev = project.getPriority();
			} else {
				if (p_prev == null)
					p_prev = project.getPriority();
			}
			ISMAdmin.info(project.getPname() + " priority [" + project.getPriority() + "] prev = " + p_prev);

			v.add(sub);
		}

		// The last priority group is never followed by a change, so it is stopped here.
		if (v.size() > 0) {
			try {
				// for stop final projects
				_util.stopProjects((BWProjectBean[]) v.toArray(new BWProjectBean[0]));
				ISMAdmin.info("stopping priority number : " + p_prev
						+ " projects finished. ");
			} catch (Exception e) {
				ISMAdmin.error("failed to stop projects -", e);
			}
		}
	}

	/**
	 * When desc is true, the query uses plain "order by PRIORITY", which is ascending; when false,
	 * it appends desc. Rows with a blank priority are dropped, and any exception returns an empty
	 * array, so the caller does nothing.
	 */
	private BWProject[] getProjectList(String hostname, boolean desc) {
		
		if (listFile != null) {
			return getProjectListFromFile(desc);
		}
		
		// The database is the resource named by the rule.db.resource property.
		DBCommon db = Common.getResourceDB(Common.getProperty("rule.db.resource"));
		CommonDatabase common = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);
		common.init(db);
		common.connect();
		common.setAutoCommit(false);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			ISMAdmin.info("project list - " + hostname);
			String strSql = "select * from MDPROJECT where PHOST = ? order by PRIORITY";
			if (!desc)
				strSql += " desc";
			pstmt = common.createPreparedStatement(strSql);
			pstmt.setString(1, hostname);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String phost = rs.getString("PHOST");
				String pname = rs.getString("PNAME");
				String pdeployed = rs.getString("PDEPLOYED");
				String pstatus = rs.getString("PSTATUS");
				String lastupdated = rs.getString("LASTUPDATED");
				String proxylist = rs.getString("PROXYLIST");
				String connectorlist = rs.getString("CONNECTORLIST");
				String autostart = rs.getString("AUTOSTART");
				String monitored = rs.getString("MONITORED");
				String priority = rs.getString("PRIORITY");
				if (priority == null || priority.trim().length() == 0)
					continue;

				String dr = rs.getString("DR");

				BWProject sub = new BWProject(phost, pname, pdeployed, pstatus,
						lastupdated, proxylist, connectorlist, autostart,
						monitored, priority, dr);
				al.add(sub);
			}
		} catch (Exception e) {
			ISMAdmin.error("BW project get list failed.", e);
			return new BWProject[0];
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignoreRS) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ignoreST) {
			}
		}
		return (BWProject[]) al.toArray(new BWProject[0]);
	}

	/**
	 * Each line has the form name,priority[,host[,killMethod]], and fields are not trimmed. For
	 * example, "p1, 2" stores " 2" as the priority, and Integer.parseInt later rejects it.
	 */
	private BWProject[] getProjectListFromFile(boolean desc) {
		Vector v = new Vector();
		try {
			BufferedReader br = new BufferedReader(new FileReader(listFile));
		    String s = null;
		    String[] parts = null;
		    while ((s = br.readLine()) != null) {
		    	// Blank lines, lines starting with #, and lines with fewer than two fields are
		    	// ignored.
		    	if (s.trim().length() <= 0) continue;
		    	if (s.trim().startsWith("#")) continue;
		    	parts = s.split(",");
		    	if (parts == null || parts.length < 2) continue;
		    	
		    	if (parts.length >= 3) {
		    		// A line whose host differs from this machine's host is dropped. A line with
		    		// no host field is kept on every host.
		    		if (!currentHost(parts[2])) continue;
		    	}
		    	
		    	BWProject cp = new BWProject();
		    	cp.setPname(parts[0]);
		    	cp.setPriority(parts[1]);
		    	// File entries always count as both autostart and monitored.
		    	cp.setAutostart("Y");
		    	cp.setMonitored("Y");
		    	
		    	if (parts.length >= 3) {
		    		cp.setPhost(parts[2]);
		    	}
		    	
		    	if (parts.length >= 4) {
		    		cp.setKillMethod(parts[3]);
		    	}

				v.add(cp);
		    }

		    // Sorting uses BWProject's natural ordering, and the reversal for desc false mirrors
		    // the descending order of the database path.
		    Collections.sort(v);
		    if (!desc) {
		    	Vector tmp = new Vector();
		    	for (int i = v.size() - 1; i >= 0; i--) {
		    		tmp.add(v.get(i));
		    	}
		    	v = tmp;
		    }
		} catch (Exception e) {
			ISMAdmin.error("failed to get project list from file " + listFile, e);
		}
		return (BWProject[]) v.toArray(new BWProject[0]);
	}
	
	/**
	 * The comparison is exact and case-sensitive, so "Host1" does not match "host1".
	 */
	private boolean currentHost(String hostname) {
		String chost = ISMAdmin.getHostName();
		if (chost.equals(hostname)) return true;
		return false;
	}
	
	/**
	 * Writes a script that runs ProjectStarter on infile with "start" and the timeout, using this
	 * JVM's classpath and ism.conf property. It returns the command line that ProcessRunner should
	 * execute.
	 */
	private String makeScriptFile(String infile, long timeout) throws Exception {
		boolean isWindow = false;
		String enter = "\n";
		String os = System.getProperty("os.name");
		// An os.name starting with "Window" selects CRLF line endings and a .bat file.
		if (os.startsWith("Window")) {
			enter = "\r\n";
			isWindow = true;
		}

		String tmppath = System.getProperty("java.io.tmpdir", "/tmp/");
		if (!tmppath.endsWith(File.separator)) tmppath = tmppath + File.separator;
		// The name starts with the current milliseconds and is made unique when the file is
		// created. Scripts are never deleted.
		String filename = tmppath + System.currentTimeMillis();
		String fileext = "";
		String content = "";
		String prefix = "";
		File script = null;
		
		if (isWindow) {
			content = prefix + "@echo off" + enter;
			content += "setlocal" + enter;
			content += "set CLASSPATH=" + System.getProperty("java.class.path") + enter;
			content += "java ";
			content += "-Dism.conf=" + System.getProperty("ism.conf") + " ";
			content += ProjectStarter.class.getName() + " " + infile + " start " + timeout + enter;
			fileext = ".bat";
            script = new File(filename + fileext);
		} else {
			if (os.toLowerCase().indexOf("linux") != -1) {
				content = prefix + "#!/bin/ksh" + enter;
				content += "export CLASSPATH=" + System.getProperty("java.class.path") + enter;
				content += "java ";
				content += "-Dism.conf=" + System.getProperty("ism.conf") + " ";
				content += ProjectStarter.class.getName() + " " + infile + " start " + timeout + enter;
				fileext = ".sh";
	            script = new File(filename + fileext);
	            // The content is already built, so prefix only changes the returned command. Linux
	            // runs the script through /bin/sh, other non-Windows systems through /usr/bin/sh,
	            // and Windows gets the bare path.
	            prefix += "/bin/sh ";
			} else {
				content = prefix + "#!/bin/ksh" + enter;
				content += "export CLASSPATH=" + System.getProperty("java.class.path") + enter;
				content += "java ";
				content += "-Dism.conf=" + System.getProperty("ism.conf") + " ";
				content += ProjectStarter.class.getName() + " " + infile + " start " + timeout + enter;
				fileext = ".sh";
	            script = new File(filename + fileext);
	            prefix += "/usr/bin/sh ";
			}
		}
		
		ISMAdmin.debug("shell file content : [" + content + "]");
		script = File.createTempFile(String.valueOf(System.currentTimeMillis()), fileext, new File(tmppath));
		FileOutputStream fos = new FileOutputStream(script);
		fos.write(content.getBytes());
		fos.flush();
		fos.close();
		
		return prefix + script.getPath();
	}
	
	/**
	 * Asks AdminUtil for the project's integration servers and compares the third '/'-separated
	 * segment of each name with bservName. For example, "a/b/BS1" matches a bservName of "bs1".
	 */
	private boolean checkForBserv(BWProjectBean bean) {
		if (bservName == null) return true;
		if (bservName.isEmpty()) return true;
		
		try {
			BWIntegrationServerBean[] bservs = _util.getIntegrationServers(bean.getFullPath());
			if (bservs == null) {
				ISMAdmin.error("failed to get integration server");
				return false;
			}
			for (BWIntegrationServerBean bs : bservs) {
				String[] parts = bs.getName().split("/");
				// A name with fewer than three segments throws here, and the catch turns that into
				// false for the whole check.
				if (parts[2].trim().equalsIgnoreCase(bservName)) return true;
			}
		} catch (Exception e) {
			ISMAdmin.error("failed to check bserv ", e);
			return false;
		}

		return false;
	}
}
