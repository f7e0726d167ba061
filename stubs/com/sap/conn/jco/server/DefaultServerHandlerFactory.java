// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.DefaultServerHandlerFactory): handlers registered
// by function name.
package com.sap.conn.jco.server;

import java.util.HashMap;
import java.util.Map;

public class DefaultServerHandlerFactory {
	public static class FunctionHandlerFactory implements JCoServerFunctionHandlerFactory {
		private final Map<String, JCoServerFunctionHandler> handlers = new HashMap<String, JCoServerFunctionHandler>();

		public synchronized void registerHandler(String functionName, JCoServerFunctionHandler handler) {
			handlers.put(functionName, handler);
		}

		public synchronized JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName) {
			return handlers.get(functionName);
		}
	}
}
