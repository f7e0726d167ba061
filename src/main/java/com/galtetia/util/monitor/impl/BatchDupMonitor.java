/*
 * A monitor whose reset, monitor and sendToDashboard methods all have empty bodies, so calling any
 * of them does nothing.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.util.monitor.ISMMonitor;

public class BatchDupMonitor extends ISMMonitor implements ConnectionStatusListener {

	public void reset() {

	}

	@Override
	public void monitor() {

	}

	@Override
	public void sendToDashboard(String monitorName, int[] columns, String[] columnNames, Object[][] rows, boolean cliarFirst) {

	}

}
