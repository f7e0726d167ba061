// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerContext): the context of one received call.
package com.sap.conn.jco.server;

public class JCoServerContext implements JCoServerContextInfo {
	private final JCoServer server;
	private final String connectionId, tid;

	JCoServerContext(JCoServer server, String connectionId, String tid) {
		this.server = server;
		this.connectionId = connectionId;
		this.tid = tid;
	}

	public JCoServer getServer() {
		return server;
	}

	public String getConnectionID() {
		return connectionId;
	}

	public String getTID() {
		return tid;
	}
}
