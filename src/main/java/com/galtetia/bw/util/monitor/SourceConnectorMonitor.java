/*
 * Collects the connectors of every BW project and writes one row per connector to the mconnector
 * table, raising an alert for each monitored source connector on every cycle. The project list is
 * static and reloaded at most every 300 seconds. The constructor installs a VersionClassLoader as
 * the thread's context loader, and monitor() adds each project's referenced projects to that
 * loader before reading its connectors. Connectors of type 1 that pass the include and exclude
 * filters get a listen host and port from their properties and a started or stopped status; all
 * others are recorded as excluded.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.bw.util.ConnectorUtil;
import com.galtetia.bw.util.NameValue2;
import com.galtetia.bw.util.ProjectUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;
import com.galtetia.util.monitor.hibernate.Mconnector;
import com.galtetia.util.monitor.hibernate.MconnectorHome;
import com.vitria.fc.bversion.VersionClassLoader;

/**
 * Gets the running status of each source connector of the BW instance and
 * sends it to the dashboard DB server table.
 */
public class SourceConnectorMonitor extends ISMMonitor {
	private AdminUtil _util;

	/**
	 * Time of the last list refresh in milliseconds, shared by all instances; 0 means not yet set.
	 */
	private static long lastUpdated;

	private static int interval = 300;

	private static BWProjectBean[] _projects;

	private static boolean[] _startables;

	/**
	 * Matched as case-sensitive substrings of property names.
	 */
	private String[] host_props = { "host", "ipaddress", "ip address",
			"hostname" };

	private String[] port_props = { "port" };

	private String pm_name = "mconnector";

	/**
	 * Order must match pd[i][ii][0] to pd[i][ii][6] filled in monitor().
	 */
	private String[] pm_columns = { "prunhost", "pname", "pconnectorname",
			"pconnectortype", "plistenhost", "pport", "pstatus" };

	/**
	 * Static, so each new monitor replaces the loader used by every instance.
	 */
	private static VersionClassLoader versionLoader = null;

	/**
	 * Constructor.
	 */
	public SourceConnectorMonitor() {
		super();
		_componentName = "Connector";
		_monitorName = "Connector";
		_util = new AdminUtil();
		try {
			_util.initialize();
			// initialize class loader
			versionLoader = new VersionClassLoader("project", "version",
					Thread.currentThread().getContextClassLoader());
			// Affects only the constructing thread; monitor() reaches the loader through the
			// static field.
			Thread.currentThread().setContextClassLoader(versionLoader);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize BW Project Monitor");
		}
	}

	/**
	 * Stores the input data to be used in the dashboard to the DB server
	 * table.
	 */
	@Override
	public void sendToDashboard(String serverBean, int[] keyindex,
			String[] columns, Object[][] data, boolean summary) {
		// Every row is added as given, with no filtering or clearing of earlier rows.
		MconnectorHome home = new MconnectorHome();
		for (int i = 0; i < data.length; i++) {
			Mconnector bean = new Mconnector();
			setValue(columns, data[i], bean);
			home.add(bean);
		}
	}

	/**
	 * Prepares the monitored information. Then calls the send to
	 * dashboard method to store the information into DB server table.
	 */
	@Override
	public void monitor() {
		long now = System.currentTimeMillis();
		// refresh project list every interval(300s).
		try {
			if (lastUpdated == 0) {
				lastUpdated = System.currentTimeMillis();
			}
			// Same rule as the project monitor: reload when _projects is null or lastUpdated +
			// 300000 <= now.
			if ((_projects == null)
					|| ((lastUpdated + (interval * 1000)) <= now)) {
				_projects = _util.getAllProjects(null);
				_startables = new boolean[_projects.length];
				for (int i = 0; i < _startables.length; i++) {
					_startables[i] = true; // assume that every project is
					// startable.
				}
				lastUpdated = now;
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("refresh project list. size["
							+ _projects.length + "]");
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get project list from ldap..");
			// A failed reload ends the cycle without writing any rows.
			return;
		}

		// One sub-array per project, sized later to that project's connector count.
		Object[][][] pd = new Object[_projects.length][][];

		ConnectorUtil util = ConnectorUtil.getInstance();
		for (int i = 0; _projects != null && i < _projects.length; i++) {
			if (shutdown) {
				return;
			}

			ProjectUtil proUtil = new ProjectUtil();
			String[] depProjects = proUtil.getReferencedProjects(_projects[i]
					.getFullPath());
			for (int ii = 0; ii < depProjects.length; ii++) {
				// Uses elements 1 and 2 of the split, so each reference needs at least three
				// '/'-separated parts.
				String[] pm = Utility.split(depProjects[ii], '/');
				System.out.println("add extra project "+pm[1]
                        +"/"+pm[2]);
				// Additions accumulate on the static loader across projects and cycles.
				versionLoader.addExtraProject(pm[1], pm[2]);
			}
			
			
			ConnectorBean[] connectors = util.getConnectors(_projects[i]
					.getFullPath(), true);
			pd[i] = new Object[connectors.length][];
			for (int ii = 0; ii < connectors.length; ii++) {
				pd[i][ii] = new Object[pm_columns.length];
				pd[i][ii][0] = getHost();
				pd[i][ii][1] = _projects[i].getName();
				pd[i][ii][2] = connectors[ii].getName();
				pd[i][ii][3] = connectors[ii].getClassName();
				// Only type 1 connectors get a status; excluded rows keep a null listen host and
				// port.
				if (1 != (connectors[ii].getType())) {
					pd[i][ii][6] = "excluded";
				} else if (isExcluded(connectors[ii].getClassName())) {
					pd[i][ii][6] = "excluded";
				} else if (!isIncluded(connectors[ii].getClassName())) {
					pd[i][ii][6] = "excluded";
				} else {
					NameValue2[] nvs = connectors[ii].getProperties();
					String ls = null;
					String p = null;
					// The last matching property wins, and one name can set both values, e.g.
					// "hostport".
					for (int ip = 0; ip < nvs.length; ip++) {
						NameValue2 nvi = nvs[ip];
						String name = nvi.name;
						String value = (String) nvi.value;
						if (hostMatches(name)) {
							ls = value;
						}
						if (portMatches(name)) {
							p = value;
						}
					}
					pd[i][ii][4] = ls;
					pd[i][ii][5] = p;

					String status = "started";
					boolean started = true;
					if (connectors[ii].getStatus() == false) {
						status = "stopped";
						started = false;
					}
					pd[i][ii][6] = status;

					// alert
					alert(_componentName, _projects[i].getFullPath(),
							connectors[ii].getName() + " is " + status,
							Configurator.THRESHOLD_TYPE_CUSTOM, started, null);
				}
			}
		}

		// One write per project; since writes come after the loop, a shutdown return writes
		// nothing.
		for (int i = 0; i < pd.length; i++) {
			sendToDashboard(pm_name, new int[] { 0, 1, 2 }, pm_columns, pd[i],
					false);
		}
	}

	/**
	 * Example: "hostname" and "listen host" match; "serverHost" does not because the check is
	 * case-sensitive.
	 */
	private boolean hostMatches(String name) {
		for (int i = 0; i < host_props.length; i++) {
			if (name.indexOf(host_props[i]) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: "portNumber" matches; "sslPort" does not because the check is case-sensitive.
	 */
	private boolean portMatches(String name) {
		for (int i = 0; i < port_props.length; i++) {
			if (name.indexOf(port_props[i]) != -1) {
				return true;
			}
		}
		return false;
	}

}
