// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoListMetaData): the field list of a parameter list,
// structure or table row. A structure or table field carries its row layout as another JCoListMetaData.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoListMetaData implements JCoMetaData {
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<int[]> types = new ArrayList<int[]>(); // type, length, decimals
	final List<JCoListMetaData> complex = new ArrayList<JCoListMetaData>();
	private boolean locked;

	JCoListMetaData(String name) {
		this.name = name;
	}

	public void add(String name, int type, int byteLength1, int byteLength2, int decimals, String defaultValue,
			String description, int flags, Object complexMetaData, Object extendedMetaData) {
		if (locked) throw new IllegalStateException("meta data " + this.name + " is locked");
		names.add(name);
		types.add(new int[] { type, byteLength1, decimals });
		complex.add((JCoListMetaData) complexMetaData);
	}

	public void lock() {
		locked = true;
	}

	int indexOf(String field) {
		int i = names.indexOf(field);
		if (i < 0) throw new IllegalArgumentException("field " + field + " not a member of " + name);
		return i;
	}
}
