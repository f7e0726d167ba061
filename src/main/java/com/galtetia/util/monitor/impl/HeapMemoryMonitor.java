/*
 * Tracks heap usage per process from status strings passed to statusChanged and alerts on it.
 * statusChanged parses each string, computes used memory as a whole percent of total and stores it
 * in pinfos under the process name. monitor walks pinfos and raises a count-type alert per entry
 * with that percentage. The constructor starts a HeapMemoryReceiverThread, passing this object for
 * both arguments.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.udp.StatusEventListener;
import com.galtetia.common.util.udp.UDPReceiver;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;

import java.util.Enumeration;
import java.util.Hashtable;

public class HeapMemoryMonitor extends ISMMonitor implements StatusEventListener {

	/**
	 * Process name to its latest HeapMemorySnapshot; it is written by statusChanged and read by
	 * monitor.
	 */
	private Hashtable pinfos = new Hashtable();

	UDPReceiver receiver = null;

	public HeapMemoryMonitor() {

		_monitorName = "MEMORY";
		_componentName = "MEMORY";

		HeapMemoryReceiverThread thread = new HeapMemoryReceiverThread(this, this);
		thread.start();

	}

	public void monitor() {

		Enumeration iter = pinfos.keys();
		while (iter.hasMoreElements()) {

			String hostname = (String) iter.nextElement();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("check project " + hostname);
			}

			HeapMemorySnapshot info = (HeapMemorySnapshot) pinfos.get(hostname);

			// The usage percent is sent as the alert value, so the threshold compares against
			// figures from 0 upward.
			alert(_componentName, hostname, new Double(info.usagePercent), Configurator.THRESHOLD_TYPE_COUNT, false, null, getHost());

		}
	}

	public void sendToDashboard(String monitorName, int[] columns, String[] columnNames, Object[][] rows, boolean clearFirst) {
		// do nothing.
	}

	public void statusChanged(String status) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("received : " + status);
		}
		if (status == null) {
			return;
		}

		// Expects "name:x:fields" where the third part has at least 12 space-separated tokens:
		// token 2 is total memory and token 11 is current memory.
		String[] tmps = status.split(":");
		if (tmps.length < 3) {
			DefaultLogger.logN("ignored malformed status : " + status);
			return;
		}

		String[] infos = tmps[2].split(" ");
		if (infos.length < 12) {
			DefaultLogger.logN("ignored malformed status : " + status);
			return;
		}

		String pname = tmps[0];

		String tmemory = infos[2];
		String cmemory = infos[11];

		long tlong;
		long clong;
		try {
			tlong = Long.parseLong(tmemory);
			clong = Long.parseLong(cmemory);
		} catch (NumberFormatException e) {
			DefaultLogger.logN("ignored malformed status : " + status);
			return;
		}

		// A zero or negative total is rejected, which also keeps the division below from dividing
		// by zero.
		if (tlong <= 0) {
			DefaultLogger.logN("ignored malformed status : " + status);
			return;
		}

		HeapMemorySnapshot info = null;
		if ((info = (HeapMemorySnapshot) pinfos.get(pname)) == null) {
			info = new HeapMemorySnapshot(this);
		}

		// Integer division truncates, e.g. current 333 and total 1000 give 33333 / 1000 = 33.
		info.usagePercent = (clong * 100) / tlong;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("pname : " + pname + " total : " + tlong + " cur : " + clong + ":" + info.usagePercent);
		}

		// The entry is put back even when reused, so a new process name is added on its first
		// valid status.
		pinfos.put(pname, info);
	}
}
