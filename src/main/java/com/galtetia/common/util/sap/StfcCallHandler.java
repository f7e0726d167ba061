package com.galtetia.common.util.sap;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

/**
 * Handler of STFC_CONNECTION: echoes the request text and answers which program served it.
 */
final class StfcCallHandler implements JCoServerFunctionHandler {

  public final void handleRequest(JCoServerContext serverCtx, JCoFunction function) {
    String request = function.getImportParameterList().getString("REQUTEXT");
    System.out.println(">>> " + function.getName() + " called on connection " + serverCtx.getConnectionID()
        + " with [" + request + "]");
    function.getExportParameterList().setValue("ECHOTEXT", request);
    function.getExportParameterList().setValue("RESPTEXT", "answered by program " + serverCtx.getServer().getProgramID());
  }

}
