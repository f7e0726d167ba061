// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoField): one field of a record (of a table's current row).
package com.sap.conn.jco;

public class JCoField {
	private final JCoRecord record;
	private final int index;

	JCoField(JCoRecord record, int index) {
		this.record = record;
		this.index = index;
	}

	public String getName() {
		return record.meta.names.get(index);
	}

	public int getType() {
		return record.meta.types.get(index)[0];
	}

	public int getLength() {
		return record.meta.types.get(index)[1];
	}

	public Object getValue() {
		return record.getValue(index);
	}

	public void setValue(Object value) {
		record.setValue(index, value);
	}

	public boolean isStructure() {
		return getType() == JCoMetaData.TYPE_STRUCTURE;
	}

	public boolean isTable() {
		return getType() == JCoMetaData.TYPE_TABLE;
	}

	public JCoStructure getStructure() {
		return (JCoStructure) getValue();
	}

	public JCoTable getTable() {
		return (JCoTable) getValue();
	}
}
