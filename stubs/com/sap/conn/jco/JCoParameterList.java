// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoParameterList): a function's import, export or table
// parameters.
package com.sap.conn.jco;

public class JCoParameterList extends JCoStructure {
	JCoParameterList(JCoListMetaData meta) {
		super(meta);
	}
}
