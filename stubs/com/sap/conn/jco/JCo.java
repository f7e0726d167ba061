// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCo): factory for repositories, meta data and function
// templates, and the trace setting.
package com.sap.conn.jco;

public class JCo {
	static int traceLevel;
	static String tracePath;

	public static JCoCustomRepository createCustomRepository(String name) {
		return new JCoCustomRepository(name);
	}

	public static JCoListMetaData createListMetaData(String name) {
		return new JCoListMetaData(name);
	}

	public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports,
			JCoListMetaData exports, JCoListMetaData changing, JCoListMetaData tables, AbapException[] exceptions) {
		return new JCoFunctionTemplate(name, imports, exports, changing, tables, exceptions);
	}

	public static void setTrace(int level, String path) {
		traceLevel = level;
		tracePath = path;
	}
}
