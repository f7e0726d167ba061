/*
 * Logs each JCo server state transition to standard output, naming the old state, the new state
 * and the server's program id.
 */
package com.galtetia.common.util.sap;

import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;

final class ServerStateListener implements JCoServerStateChangedListener {
	
	  public final void serverStateChangeOccurred(JCoServer server, JCoServerState oldState, JCoServerState newState) {
		    // The state is only reported here; nothing reacts to it.
		    System.out.println
		      ("Server state changed from " + oldState.toString() + 
		       " to " + newState.toString() + 
		       " on server with program id " + server.getProgramID());
		  }
	}
