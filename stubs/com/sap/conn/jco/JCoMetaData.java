// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoMetaData): the ABAP type codes the project's callers use.
package com.sap.conn.jco;

public interface JCoMetaData {
	int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_TIME = 3, TYPE_NUM = 6, TYPE_INT = 8,
		TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_TABLE = 99;
}
