// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerFunctionHandler): runs one function a
// server program receives.
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;

public interface JCoServerFunctionHandler {
	void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException;
}
