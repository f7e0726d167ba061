// Stand-in for SAP JCo 3 (com.sap.conn.jco.ext.ServerDataEventListener): told of changed server settings.
package com.sap.conn.jco.ext;

public interface ServerDataEventListener {
	void updated(String serverName);

	void deleted(String serverName);
}
