/*
 * Checks connectivity to every monitored system, alerts on each failed connection, and replaces
 * the SYSTEMDATA dashboard rows with one row per system holding its id, name, type letter, an XML
 * list of its application servers and a 0/1 status. Each system's per-server success array is kept
 * in the static _oldsystems between runs. When that array differs from the previous run and the
 * system has more than one application server, the target health table is reset and updated. For
 * systems not of file, DB or etc type, a getChanged operation is also sent to the local agent. The
 * checker is always closed in a finally block.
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
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.repository.action.AppSystemAction;
import com.galtetia.util.checkcon.ConnectionResult;
import com.galtetia.util.checkcon.MonitoredSystemChecker;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;
import com.galtetia.util.monitor.hibernate.SystemData;
import com.galtetia.util.monitor.hibernate.SystemdataHome;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Simple Connectivty monitor.
 * 
 * 
 */
public class ConnectionMonitor extends ISMMonitor {

	/**
	 * Shared by all instances: system id to the boolean[] success array from the last run, used to
	 * detect changes.
	 */
	private static Hashtable _oldsystems = new Hashtable();

	/**
	 * Created once and shared; if getInstance throws, it stays null and the next run tries again.
	 */
	private static RuleCacheManager rmgr = null;

	/** SystemData columns */
	private String[] pm_columns = { "systemid", "systemname", "systemtype", "infos", "status" };

	private String pm_name = "SYSTEMDATA";

	public ConnectionMonitor() {
		_componentName = "CONNECTION";
		_monitorName = "ConnectionMonitor";
	}

	/**
	 * File, DB and etc types map to F, D and E; every other type maps to M.
	 */
	public String getAppTypeString(int type) {
		if (type == Constants.FILE_APP) {
			return "F";
		} else if (type == Constants.DB_APP) {
			return "D";
		} else if (type == Constants.ETC_APP) {
			return "E";
		} else {
			return "M";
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

		MonitoredSystemChecker _mc = null;

		try {
			_mc = new MonitoredSystemChecker();
			_mc.execute();

			Hashtable exs = _mc.getResults();

			// One row slot per checker result, filled in key order of the result table.
			Object[][] records = new Object[exs.size()][];

			int recindx = 0;

			Enumeration iter = exs.keys();

			String packageType = Common.getProperty("common.packageType");

			Hashtable _startsystems = new Hashtable();
			while (iter.hasMoreElements()) {
				String name = (String) iter.nextElement();
				ConnectionResult result = (ConnectionResult) exs.get(name);

				ApplicationInfo[] infs = result.as.getAppInfos();

				records[recindx] = new Object[pm_columns.length];

				records[recindx][0] = (result.as == null) ? "-----" : result.as.getSystemID();
				records[recindx][1] = (result.as == null) ? "-----" : result.as.getSystemName();
				records[recindx][2] = getAppTypeString(result.appType);
				// Status starts as "0" and becomes "1" if any server of the system failed.
				records[recindx][4] = "0";

				try {
					// A failure here, for example when the rule cache could not be created, is
					// only logged, so column 3 stays null for this row.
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
						// One alert per failed server, using that server's exception message if
						// there is one at the same index, else "no message".
						alert(_componentName, result.as.getSystemID(), ((ex == null) ? "no message" : ex.getMessage()), Configurator.THRESHOLD_TYPE_CUSTOM, false,
								null, getHost());
					}
				}

				boolean[] oldSucceededs = (boolean[]) _oldsystems.get(result.as.getSystemID());

				boolean changed = false;

				// A system counts as changed if it has no earlier result, its array length
				// differs, or any index flipped, e.g. {true,true} then {true,false}.
				if (oldSucceededs != null) {
					if (result.succeededs.length == oldSucceededs.length) {
						for (int i = 0; i < oldSucceededs.length; i++) {
							if (oldSucceededs[i] != result.succeededs[i]) {
								changed = true;
							}
						}
					} else {
						DefaultLogger.logN("[{}] old system array[{}] chck result[{}]", result.as.getSystemID(), oldSucceededs.length,
								result.succeededs.length);
						changed = true;
					}
				} else {
					changed = true;
				}

				_startsystems.put(result.as.getSystemID(), result.succeededs);

				// Health is only pushed for systems with more than one application server;
				// single-server systems are just logged as unchanged.
				if (changed && result.as.getAppInfos().length > 1) {
					// system has more than one application servers.
					try {
						TargetHealthCheckTable.resetHealth(result.as.getSystemID(), "");
						
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("change server status from down to  running  of " + result.as.getSystemID());
						}
						for (int i = 0; i < result.succeededs.length; i++) {
							// Servers whose health status is 2, 3 or 4 keep it; for the others, 1
							// is written for success and 0 for failure at the same index.
							if (infs[i].getHealthStatus() != 2 && infs[i].getHealthStatus() != 3
									&& infs[i].getHealthStatus() != 4) {

								TargetHealthCheckTable.setStatus(result.as.getSystemID(), i, "", result.succeededs[i] ? 1
										: 0, true);
							}
						}
						if (result.appType != Constants.FILE_APP && result.appType != Constants.DB_APP && result.appType != Constants.ETC_APP) {
							AgentParameter rpi_op = null;

							if ("bw".equals(packageType)) {
								rpi_op = new AgentParameter("getChanged", "com.galtetia.bw.agent.type.RepositoryAgent");
							} else {
								rpi_op = new AgentParameter("getChanged", "com.galtetia.was.agent.type.RepositoryAgent");
							}

							String[] ops = new String[1];
							// The operation string is "getChanged:", the AppSystemAction class
							// name, ":" and the system id.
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

			Enumeration iter1 = _startsystems.keys();

			// History is rebuilt from this run only, so a system missing this time counts as
			// changed when it next appears.
			_oldsystems.clear();

			while (iter1.hasMoreElements()) {
				String name = (String) iter1.nextElement();
				boolean[] succs = (boolean[]) _startsystems.get(name);
				if (name != null && succs != null) {
					_oldsystems.put(name, succs);
				}
			}

			sendToDashboard(pm_name, new int[] { 0 }, pm_columns, records, false);
		} finally {
			if (_mc != null) {
				_mc.close();
			}
		}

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

		// Null rows and rows without a system id are skipped; for a repeated id only the first row
		// is kept, then clearAndAdd replaces the stored data.
		for (int i = 0; i < rows.length; i++) {
			SystemData entity = new SystemData();
			if (rows[i] != null) {
				setValue(columnNames, rows[i], entity);

				if (entity.getSystemid() != null && !sysids.contains(entity.getSystemid())) {
					entities.add(entity);
					sysids.add(entity.getSystemid());
				}
			}
		}
		home.clearAndAdd(entities);
	}

	/**
	 * Builds one sys element per application server with its index, escaped name, IP, port and st
	 * of 0 for success or 1 for failure; e.g. app "Order" with id A1 on server S1 is named
	 * "Order[A1:S1]".
	 */
	private String getData(ApplicationInfo[] infos, boolean[] succeededs) throws ISMException {

		StringBuilder sb = new StringBuilder();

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
