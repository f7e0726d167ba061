/*
 * Serializable message built from named, typed parameters kept in three parallel arrays.
 * addParameter appends the name, class and value at the same index, so position i refers to one
 * parameter in every array, read back by getValue(int) or getClass(int). Lookup by name scans in
 * insertion order and returns the first match, or null when the name is absent or nothing was
 * added.
 */
package com.galtetia.util.monitor.notify;

import java.io.Serializable;

public class TransportObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Class[] clazz;
	private String[] names;
	private Object[] values;

	/**
	 * Each call copies all three arrays into ones one element longer, so adding n parameters costs
	 * on the order of n squared element copies.
	 */
	public void addParameter(String name, Class clazz, Object v) {
		addParameterName(name);
		addParameterClass(clazz);
		addParameterValue(v);
	}

	public Class getClass(int pos) {
		return clazz[pos];
	}

	public String getParameterName(int pos) {
		return names[pos];
	}

	public String[] getParameterNames() {
		return names;
	}

	public Object getValue(int pos) {
		return values[pos];
	}

	public Object getValue(String name) {
		for (int x = 0; names != null && x < names.length; x++)
			if (names[x].equals(name))
				return values[x];
		return null;
	}

	private void addParameterClass(Class clazz) {
		Class tmp[] = null;
		int i = 0;
		if (this.clazz == null) {
			tmp = new Class[1];
			i = 0;
		} else {
			tmp = new Class[this.clazz.length + 1];
			i = this.clazz.length;
			System.arraycopy(this.clazz, 0, tmp, 0, this.clazz.length);
		}

		this.clazz = tmp;
		this.clazz[i] = clazz;
	}

	private void addParameterName(String name) {
		String tmp[] = null;
		int i = 0;
		if (names == null) {
			tmp = new String[1];
			i = 0;
		} else {
			tmp = new String[names.length + 1];
			i = names.length;
			System.arraycopy(names, 0, tmp, 0, names.length);
		}

		names = tmp;
		names[i] = name;
	}

	private void addParameterValue(Object v) {
		Object tmp[] = null;
		int i = 0;
		if (values == null) {
			tmp = new Object[1];
			i = 0;
		} else {
			tmp = new Object[values.length + 1];
			i = values.length;
			System.arraycopy(values, 0, tmp, 0, values.length);
		}

		values = tmp;
		values[i] = v;
	}
}
