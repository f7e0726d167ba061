package com.galtetia.common.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A named value with optional attributes and children (a small tree of name/value pairs).
 */
public class NameValue implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;

	public String name;
	public Object value;
	public Class type = String.class;
	public NameValue[] attributes;
	public NameValue[] children;

	public NameValue() {
	}

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void addAttrs(NameValue attr) {
		attributes = append(attributes, attr);
	}

	public void addChild(NameValue child) {
		children = append(children, child);
	}

	/**
	 * Grows the array by one; the array keeps the class of the first element added, so that
	 * subclasses (ComplexNameValue) can cast a whole children array back to their own type.
	 */
	private static NameValue[] append(NameValue[] list, NameValue nv) {
		NameValue[] tmp;
		if (list == null)
			tmp = (NameValue[]) Array.newInstance(nv == null ? NameValue.class : nv.getClass(), 1);
		else if (nv == null || list.getClass().getComponentType().isInstance(nv))
			tmp = Arrays.copyOf(list, list.length + 1);
		else
			tmp = Arrays.copyOf(list, list.length + 1, NameValue[].class);
		tmp[tmp.length - 1] = nv;
		return tmp;
	}

	/** Orders by name (lists of properties are sorted for display). */
	public int compareTo(Object o) {
		return name.compareTo(((NameValue) o).name);
	}

	public String toString() {
		return name + "=" + value;
	}
}
