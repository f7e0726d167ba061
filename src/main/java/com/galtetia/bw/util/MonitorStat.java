/*
 * Fixed-capacity holder of name/value pairs filled in insertion order; once size pairs are added,
 * further adds are ignored, and the getters return the backing arrays, with unfilled slots null.
 */
package com.galtetia.bw.util;

import java.io.Serializable;

public class MonitorStat implements Serializable {
	private Object[] _values;
	private String[] _names;
	private int _index;
	private int _total;
	private boolean _full;
	
	public MonitorStat(int size) {
		_values = new Object[size];
		_names = new String[size];
		_total = size;
	}
	
	public void add(String name, Object value) {
		
		if (_full) {
			return;
		}
		
		_values[_index] = value;
		_names[_index++] = name;
		
		if (_index >= _total) {
			_full = true;
		}
	}
	
	public Object[] getValues() {
		return _values;
	}
		
	public String[] getNames() {
		return _names;
	}
}
