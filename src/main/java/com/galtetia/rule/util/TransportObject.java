/*
 * Holds an ordered list of named, typed parameter values in three parallel arrays, and
 * addParameter grows all three by one slot per call. Values are looked up by position or by the
 * first matching name; names may repeat. Until the first addParameter all three arrays are null,
 * so the index getters throw NullPointerException and getParameterNames returns null.
 */
package com.galtetia.rule.util;

import java.io.Serializable;

public class TransportObject implements Serializable {
    
    public static final long serialVersionUID = 1L;
    
    private Class[] clazz = null;
	private String[] names = null;
	private Object[] values = null;
	
	public void addParameter(String name, Class clz, Object value) {
		addParameterName(name);
		addParameterClass(clz);
		addParameterValue(value);
	}
	
	/**
	 * This overloads Object.getClass() with an int argument; it does not override it.
	 */
	public Class getClass(int index) {
		return clazz[index];
	}
	
	public String getParameterName(int index) {
		return names[index];
	}
	
	/**
	 * Returns the internal array itself, so changes the caller makes to it alter this object.
	 */
	public String[] getParameterNames() {
		return names;
	}
	
	public Object getValue(int index) {
		return values[index];
	}
	
	public Object getValue(String name) {
		for( int i = 0; names != null && i < names.length; i++ ) {
			// A null entry in names throws NullPointerException here; a null name argument just
			// never matches.
			if( names[i].equals(name) ) {
				return values[i];
			}
		}
		return null;
	}
		
	/**
	 * Each add copies the whole array into a new one one slot longer; for example, the third add
	 * copies two elements into a three-slot array.
	 */
	private void addParameterClass(Class clz) {
		int new_index = 0;
		if( clazz == null ) {
			clazz = new Class[1];
			new_index = 0;
		} else {
			Class[] _new = new Class[clazz.length + 1];
			new_index = clazz.length;
			System.arraycopy(clazz, 0, _new, 0, clazz.length);
			clazz = _new;
		}
		
		clazz[new_index] = clz;
	}
	
	private void addParameterName(String name) {
		int new_index = 0;
		if( names == null ) {
			names = new String[1];
			new_index = 0;
		} else {
			String[] _new = new String[names.length + 1];
			new_index = names.length;
			System.arraycopy(names, 0, _new, 0, names.length);
			names = _new;
		}
		
		names[new_index] = name;
	}
	
	private void addParameterValue(Object value) {
		int new_index = 0;
		if( values == null ) {
			values = new Object[1];
			new_index = 0;
		} else {
			Object[] _new = new Object[values.length + 1];
			new_index = values.length;
			System.arraycopy(values, 0, _new, 0, values.length);
			values = _new;
		}
		
		values[new_index] = value;
	}
}
