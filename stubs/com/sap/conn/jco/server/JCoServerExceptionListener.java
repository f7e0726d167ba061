// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerExceptionListener): told of exceptions in a handler.
package com.sap.conn.jco.server;

public interface JCoServerExceptionListener {
	void serverExceptionOccurred(JCoServer server, String connectionId, JCoServerContextInfo ctx, Exception error);
}
