/*
 * Receives names, a two-dimensional array of values and an alert flag; takes key indexes and a
 * name.
 */
package com.galtetia.util.monitor.dashboard;

public interface Dashboard {	
	void send(Object[] names, Object[][] values, boolean alert);

	void setKeyIndex(int[] keys);

	void setName(String resid);
}
