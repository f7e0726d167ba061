// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoStructure): one record of named fields.
package com.sap.conn.jco;

public class JCoStructure extends JCoRecord {
	private final Object[] values;

	JCoStructure(JCoListMetaData meta) {
		super(meta);
		values = newRow();
	}

	Object[] values() {
		return values;
	}
}
