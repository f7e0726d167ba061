// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoFieldIterator): walks the fields of a record.
package com.sap.conn.jco;

public class JCoFieldIterator {
	private final JCoRecord record;
	private int next;

	JCoFieldIterator(JCoRecord record) {
		this.record = record;
	}

	public boolean hasNextField() {
		return next < record.getFieldCount();
	}

	public JCoField nextField() {
		return new JCoField(record, next++);
	}
}
