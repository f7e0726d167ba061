/*
 * Background thread that pings each Derby network server of a RuleDBAdmin about every
 * MONITOR_INTERVAL seconds and asks the admin to start any server that misses maxRetry pings in a
 * row. stopMonitor sets the stop flag, which run checks after each sweep and before each second of
 * its pause, and then shuts the servers down.
 */
package com.galtetia.rule.loader;

import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;

/**
 * rule DB 상태를 주기적으로 체크하다가 
 * 연속으로 응답이 없는 경우 해당 DB 프로세스를 재시작.
 */
public class RuleDBMonitor extends Thread {

	private int[] retryCount = null;
	/**
	 * With 10-second rounds, six consecutive misses mean roughly a minute without answers before a
	 * restart request.
	 */
	private int maxRetry = 6;
	private RuleDBAdmin dbControl;
	private boolean stop = false;
	private static final int MONITOR_INTERVAL = 10;
	
	public RuleDBMonitor(RuleDBAdmin dbControl) {
		this.dbControl = dbControl;
	}

	public void stopMonitor() {
		this.stop = true;
		// Each server that answers a ping is shut down; exceptions from ping or shutdown are
		// caught per port.
		String[] ports = dbControl.getDerbyPorts();
		boolean wait = true;
		while (wait) {
			boolean[] results = new boolean[ports.length];
			for (int i = 0; i < ports.length; i++) {
				try {
					NetworkServerControl nsc = new NetworkServerControl(InetAddress.getByName(dbControl.getLocalIp()),
							Integer.parseInt(ports[i].trim()));
					nsc.ping();
					nsc.shutdown();
				} catch (Exception e) {
					results[i] = false;
				}
			}
			int i;
			for (i = 0; i < results.length; i++) {
				if (results[i] == true) {
					wait = true;
					break;
				}
			}
			if (i == results.length) {
				wait = false;
			}
		}
	}
	
	@Override
	public void run() {
		String[] ports = dbControl.getDerbyPorts();
		// One counter per port, reset by any successful ping, so only consecutive misses count.
		retryCount = new int[ports.length];
		while (stop == false) {
			for (int i = 0; i < ports.length; i++) {
				try {
					NetworkServerControl nsc = new NetworkServerControl(InetAddress.getByName(dbControl.getLocalIp()),
							Integer.parseInt(ports[i].trim()));
					nsc.ping();
					retryCount[i] = 0;
				} catch (Exception e) {
					retryCount[i]++;
					if (retryCount[i] >= maxRetry) {
						// Reset after a restart request, so a server still down is retried only
						// after another six misses.
						retryCount[i] = 0;
						dbControl.startDB(ports[i], i);
					}
				}
			}
			if (stop == true) {
				DBLogger.log("Received stop monitor command. stop.");
				return;
			}
			try {
				// Sleeps in one-second steps, checking stop before each, so a stop request cuts
				// the pause short.
				for (int i = 0; i < MONITOR_INTERVAL; i++) {
					if (stop == true) {
						break;
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
			}
		}
	}

}
