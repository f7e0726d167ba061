/*
 * Checks connectivity through IntegrationConnectionChecker, filtered by the include and exclude
 * lists, and for each kept system alerts on failed connections, builds a SYSTEMDATA dashboard row
 * and records its results in static tables. _systems holds whether every connection succeeded.
 * _oldsystems holds the last success array, which drives change detection. On a change, the target
 * health table is reset and updated for any number of servers, and unless the service type is 1 or
 * 2 a getChanged operation goes to the local agent. Rows are written at the end, replacing the
 * stored ones.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.repository.action.AppSystemAction;
import com.galtetia.util.checkcon.CheckResult;
import com.galtetia.util.checkcon.IntegrationConnectionChecker;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;
import com.galtetia.util.monitor.hibernate.SystemData;
import com.galtetia.util.monitor.hibernate.SystemdataHome;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConnectionMonitor2 extends ISMMonitor {

	/**
	 * Shared across instances: system id to the last boolean[] result, overwritten per system each
	 * run and never cleared.
	 */
	private static Hashtable _oldsystems = new Hashtable();

	/**
	 * Shared across instances: system id to a Boolean that is true only when every connection of
	 * the system succeeded.
	 */
	private static Hashtable _systems = new Hashtable();

	private static RuleCacheManager rmgr = null;

	private String[] pm_columns = { "systemid", "systemname", "systemtype", "infos", "status" };

	private String pm_name = "SYSTEMDATA";

	public ConnectionMonitor2() {
		_componentName = "CUSTOM";
		_monitorName = "ConnectionMonitor";
	}

	/**
	 * 0 maps to M, 2 to F, and 1 or any other value to D.
	 */
	public String getServiceTypeString(int type) {
		switch (type) {
		case 0:
			return "M";
		case 1:
			return "D";
		case 2:
			return "F";
		default:
			return "D";
		}
	}

	public void monitor() {

		DefaultLogger.logN("ConnectionMonitor monitor start.");

		if (rmgr == null) {

			try {
				rmgr = RuleCacheManager.getInstance("");
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}

		// The checker is given the same include and exclude lists that the loop below also applies
		// by name.
		IntegrationConnectionChecker _mc = new IntegrationConnectionChecker(_includes, _excludes);

		_mc.execute();

		Hashtable exs = _mc.getExceptions();

		// Sized for every result, so skipped systems leave null rows at the end, which
		// sendToDashboard ignores.
		Object[][] records = new Object[exs.size()][];

		int recindx = 0;

		Enumeration iter = exs.keys();

		String packageType = Common.getProperty("common.packageType");

		while (iter.hasMoreElements()) {
			String name = (String) iter.nextElement();
			CheckResult result = (CheckResult) exs.get(name);

			// check excluded
			if (isExcluded(name))
				continue;

			if (!isIncluded(name))
				continue;

			ApplicationInfo[] infs = result.as.getAppInfos();

			records[recindx] = new Object[pm_columns.length];

			records[recindx][0] = (result.as == null) ? "-----" : result.as.getSystemID();
			records[recindx][1] = (result.as == null) ? "-----" : result.as.getSystemName();
			records[recindx][2] = getServiceTypeString(result.serviceType);
			records[recindx][4] = "0";

			try {
				records[recindx][3] = getData(infs, result.succeededs);
			} catch (Exception ex) {
				DefaultLogger.logE(ex, "failed to make service monitor data");
			}

			for (int i = 0; result.succeededs != null && i < result.succeededs.length; i++) {
				if (!result.succeededs[i]) {

					records[recindx][4] = "1";

					Exception ex = null;
					if (result.ex != null && result.ex.length > i) {
						ex = result.ex[i];
					}
					alert(_componentName, result.as.getSystemID(), ((ex == null) ? "no message" : ex.getMessage()), Configurator.THRESHOLD_TYPE_CUSTOM, false, null, getHost());
				}
			}

			boolean allSucc = true;
			// An empty success array leaves allSucc true.
			for (int i = 0; i < result.succeededs.length; i++) {
				if (!result.succeededs[i])
					allSucc = false;
			}

			_systems.put(result.as.getSystemID(), new Boolean(allSucc));

			boolean[] oldSucceededs = (boolean[]) _oldsystems.get(result.as.getSystemID());

			boolean changed = false;

			if (oldSucceededs != null) {

				// A new result array of a different length than the old one counts as a change.
				if (oldSucceededs.length != result.succeededs.length) {
					changed = true;
				}
				// Only indexes present in both arrays are compared; the length check above already
				// covers extra entries.
				for (int i = 0; i < oldSucceededs.length && i < result.succeededs.length; i++) {
					if (oldSucceededs[i] != result.succeededs[i]) {
						changed = true;
					}
				}
			} else {
				changed = true;
			}

			_oldsystems.put(result.as.getSystemID(), result.succeededs);

			if (changed) {
				try {
					TargetHealthCheckTable.resetHealth(result.as.getSystemID(), "");
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("change server status from down to  running  of " + result.as.getSystemID());
					}
					for (int i = 0; i < result.succeededs.length; i++) {
						// Health status 2, 3 or 4 is left untouched; other servers get 1 on
						// success and 0 on failure.
						if (infs[i].getHealthStatus() != 2 && infs[i].getHealthStatus() != 3
								&& infs[i].getHealthStatus() != 4) {

							TargetHealthCheckTable.setStatus(result.as.getSystemID(), i, "", result.succeededs[i] ? 1 : 0, true);
						}
					}
					// Types 1 and 2, shown as D and F on the dashboard, get no agent message.
					if (result.serviceType != 2 && result.serviceType != 1) {
						AgentParameter rpi_op = null;

						if ("bw".equals(packageType)) {
							rpi_op = new AgentParameter("getChanged", "com.galtetia.bw.agent.type.RepositoryAgent");
						} else {
							rpi_op = new AgentParameter("getChanged", "com.galtetia.was.agent.type.RepositoryAgent");
						}

						String[] ops = new String[1];
						ops[0] = "getChanged:" + AppSystemAction.class.getName() + ":" + result.as.getSystemID();

						rpi_op.setParameter("operation", ops);

						AgentClient.send(Utility.getHostName(), rpi_op);
					}
				} catch (Exception ex) {
					DefaultLogger.logE(ex, "failed to change health status");
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("nothing changed " + result.as.getSystemID());
				}
			}

			recindx++;
		}

		_mc.close();

		sendToDashboard(pm_name, new int[] { 0 }, pm_columns, records, false);
	}

	/**
	 * send data to dashboard.
	 * 
	 * @param columns
	 *            []
	 * @param rows
	 *            data
	 * @return void
	 */
	public void sendToDashboard(String monitorName, int[] columns, String[] columnNames, Object[][] rows, boolean clearFirst) {

		SystemdataHome home = new SystemdataHome();
		List entities = new ArrayList();
		List sysids = new ArrayList();

		// Null rows and rows whose system id is null are dropped before clearAndAdd.
		for (int i = 0; i < rows.length; i++) {
			SystemData entity = new SystemData();
			if (rows[i] != null) {
				setValue(columnNames, rows[i], entity);

				// check availability
				if (entity.getSystemid() != null) {
					// system id duplication check
					if (!sysids.contains(entity.getSystemid())) {
						entities.add(entity);
					}
				}

			}
		}

		home.clearAndAdd(entities);
	}

	/**
	 * Produces the same XML shape as the row column expects: one sys element per server, with st 0
	 * on success and 1 on failure.
	 */
	private String getData(ApplicationInfo[] infos, boolean[] succeededs) throws ISMException {

		StringBuffer sb = new StringBuffer();

		sb.append("<systems>");
		for (int i = 0; i < infos.length; i++) {
			String svrid = infos[i].getSvrId();
			String appid = infos[i].getAppId();

			Server server = rmgr.getServer(svrid);
			Application app = rmgr.getApplicatgion(appid);

			String sysname = app.getName() + "[" + app.getId() + ":" + server.getId() + "]";

			sb.append("<sys idx='" + i + "' name='" + Utility.convertAsciiToXml(sysname) + "' ip='" + server.getIpAddress() + "' port='" + app.getPort() + "' st='"
					+ ((succeededs[i]) ? "0" : "1") + "'/>");
		}
		sb.append("</systems>");

		return sb.toString();
	}
}
