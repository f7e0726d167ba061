/*
 * Reports JCo server failures on the console; one class implements both the Error and the
 * Exception callbacks, so a single instance can be registered as both listeners.
 */
package com.galtetia.common.util.sap;

import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContextInfo;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;

final class ServerErrorListener implements JCoServerErrorListener, JCoServerExceptionListener {

  public final void serverErrorOccurred(JCoServer server, String connectionId, JCoServerContextInfo ctx, Error error) {
    System.out.println(">>> Error occured on " + server.getProgramID() + " connection " + connectionId);
    // The stack trace goes to standard error while the header line goes to standard output, so the
    // two may interleave.
    error.printStackTrace();
  }

  public final void serverExceptionOccurred(JCoServer server, String connectionId, JCoServerContextInfo ctx, Exception error) {
    System.out.println(">>> Error occured on " + server.getProgramID() + " connection " + connectionId);
    error.printStackTrace();
  }

}
