// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerContextInfo): what a listener learns of a
// failed call.
package com.sap.conn.jco.server;

public interface JCoServerContextInfo {
	String getConnectionID();

	String getTID();
}
