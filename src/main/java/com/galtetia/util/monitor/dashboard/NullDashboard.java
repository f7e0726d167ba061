/*
 * Dashboard whose three instance methods do nothing, so anything sent is dropped; the static
 * getHeaders returns null.
 */
package com.galtetia.util.monitor.dashboard;

public final class NullDashboard implements Dashboard {	
	public static String[][] getHeaders() {
		return null;
	}

	public final void send(Object[] names, Object[][] values, boolean alert) {
	}
	
	public final void setKeyIndex(int[] keys) {
	}

	public final void setName(String resid) {
	}
}
