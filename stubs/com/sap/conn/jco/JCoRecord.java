// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoRecord): the values of a parameter list, structure or
// table row, laid out by a JCoListMetaData. Structure and table fields hold their own JCoStructure/JCoTable.
package com.sap.conn.jco;

import java.util.Iterator;

public abstract class JCoRecord implements Iterable<JCoField> {
	final JCoListMetaData meta;

	JCoRecord(JCoListMetaData meta) {
		this.meta = meta;
	}

	/** the values of the current row */
	abstract Object[] values();

	Object[] newRow() {
		Object[] row = new Object[meta.names.size()];
		for (int i = 0; i < row.length; i++) {
			int type = meta.types.get(i)[0];
			if (type == JCoMetaData.TYPE_STRUCTURE) row[i] = new JCoStructure(meta.complex.get(i));
			else if (type == JCoMetaData.TYPE_TABLE) row[i] = new JCoTable(meta.complex.get(i));
		}
		return row;
	}

	public Object getValue(String name) {
		return values()[meta.indexOf(name)];
	}

	public Object getValue(int index) {
		return values()[index];
	}

	public void setValue(String name, Object value) {
		setValue(meta.indexOf(name), value);
	}

	public void setValue(int index, Object value) {
		int type = meta.types.get(index)[0];
		if (type == JCoMetaData.TYPE_STRUCTURE || type == JCoMetaData.TYPE_TABLE)
			throw new IllegalArgumentException("field " + meta.names.get(index) + " is not a simple field");
		values()[index] = value;
	}

	public String getString(String name) {
		Object v = getValue(name);
		return v == null ? null : v.toString();
	}

	public int getInt(String name) {
		Object v = getValue(name);
		if (v == null) return 0;
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
	}

	public JCoStructure getStructure(String name) {
		return (JCoStructure) getValue(name);
	}

	public JCoTable getTable(String name) {
		return (JCoTable) getValue(name);
	}

	public int getFieldCount() {
		return meta.names.size();
	}

	public JCoFieldIterator getFieldIterator() {
		return new JCoFieldIterator(this);
	}

	public Iterator<JCoField> iterator() {
		final JCoFieldIterator it = getFieldIterator();
		return new Iterator<JCoField>() {
			public boolean hasNext() {
				return it.hasNextField();
			}

			public JCoField next() {
				return it.nextField();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder("<").append(meta.name).append(">");
		for (JCoField f : this) {
			Object v = f.getValue();
			sb.append("<").append(f.getName()).append(">")
				.append(v instanceof JCoRecord ? ((JCoRecord) v).toXML() : v == null ? "" : v)
				.append("</").append(f.getName()).append(">");
		}
		return sb.append("</").append(meta.name).append(">").toString();
	}

	public String toString() {
		return toXML();
	}
}
