// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerErrorListener): told of Errors in a handler.
package com.sap.conn.jco.server;

public interface JCoServerErrorListener {
	void serverErrorOccurred(JCoServer server, String connectionId, JCoServerContextInfo ctx, Error error);
}
