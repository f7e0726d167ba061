package com.galtetia.common.util.sap;

import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerTIDHandler;

import java.util.Hashtable;

/**
 * Keeps the state of each transactional RFC id, so a transaction that was already executed is not
 * run again when the caller repeats it.
 */
final class TidHandler implements JCoServerTIDHandler {

  private final Hashtable<String, TransactionState> availableTIDs = new Hashtable<String, TransactionState>();

  public synchronized boolean checkTID(JCoServerContext serverCtx, String tid) {
    System.out.println("TID Handler: checkTID for " + tid);
    TransactionState state = availableTIDs.get(tid);
    if (state == null || state == TransactionState.ROLLED_BACK) {
      availableTIDs.put(tid, TransactionState.CREATED);
      return true;
    }
    return false;
  }

  public synchronized void commit(JCoServerContext serverCtx, String tid) {
    System.out.println("TID Handler: commit for " + tid);
    availableTIDs.put(tid, TransactionState.COMMITTED);
  }

  public synchronized void rollback(JCoServerContext serverCtx, String tid) {
    System.out.println("TID Handler: rollback for " + tid);
    availableTIDs.put(tid, TransactionState.ROLLED_BACK);
  }

  public synchronized void confirmTID(JCoServerContext serverCtx, String tid) {
    System.out.println("TID Handler: confirmTID for " + tid);
    availableTIDs.put(tid, TransactionState.CONFIRMED);
  }
}
