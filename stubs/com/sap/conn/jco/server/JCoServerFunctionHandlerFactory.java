// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerFunctionHandlerFactory): picks the handler
// for a received function.
package com.sap.conn.jco.server;

public interface JCoServerFunctionHandlerFactory {
	JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName);
}
