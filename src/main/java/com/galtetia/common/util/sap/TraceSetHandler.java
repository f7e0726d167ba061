/*
 * Serves a remote call that changes the JCo trace settings of this process, taking the level and
 * path from the call's import parameters.
 */
package com.galtetia.common.util.sap;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

final class TraceSetHandler implements JCoServerFunctionHandler {

  public final void handleRequest(JCoServerContext serverCtx, JCoFunction function) {
    int level = function.getImportParameterList().getInt("TRACE_LEVEL");
    String path = function.getImportParameterList().getString("TRACE_PATH");
    // A null path is left out of the message but is still passed on to JCo.
    System.out.println(">>> SetTrace invoked with " + level + (path != null ? ", " + path : ""));
    JCo.setTrace(level, path);
  }

}
