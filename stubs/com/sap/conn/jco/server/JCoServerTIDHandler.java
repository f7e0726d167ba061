// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerTIDHandler): the transaction steps of a
// transactional call: checkTID (false: already done, skip), then the call, commit or rollback, confirmTID.
package com.sap.conn.jco.server;

public interface JCoServerTIDHandler {
	boolean checkTID(JCoServerContext serverCtx, String tid);

	void commit(JCoServerContext serverCtx, String tid);

	void rollback(JCoServerContext serverCtx, String tid);

	void confirmTID(JCoServerContext serverCtx, String tid);
}
