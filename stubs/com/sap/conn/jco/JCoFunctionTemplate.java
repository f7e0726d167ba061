// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoFunctionTemplate): a function's interface, from which
// each call gets a fresh JCoFunction.
package com.sap.conn.jco;

public class JCoFunctionTemplate {
	final String name;
	final JCoListMetaData imports, exports, changing, tables;
	final AbapException[] exceptions;

	JCoFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports, JCoListMetaData changing,
			JCoListMetaData tables, AbapException[] exceptions) {
		this.name = name;
		this.imports = imports;
		this.exports = exports;
		this.changing = changing;
		this.tables = tables;
		this.exceptions = exceptions;
	}

	public String getName() {
		return name;
	}

	public JCoFunction getFunction() {
		return new JCoFunction(this);
	}
}
