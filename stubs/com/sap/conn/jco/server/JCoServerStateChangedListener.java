// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerStateChangedListener): told of state changes.
package com.sap.conn.jco.server;

public interface JCoServerStateChangedListener {
	void serverStateChangeOccurred(JCoServer server, JCoServerState oldState, JCoServerState newState);
}
