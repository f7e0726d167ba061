// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.jta;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/** The container's transaction manager: the transaction and its timeout belong to the current thread (ThreadXid). */
public class TransactionManagerImpl implements TransactionManager {
    public void begin() { ThreadXid.resume(new TransactionImpl()); }
    public Transaction getTransaction() { return ThreadXid.lookup(); }
    public int getStatus() { return ThreadXid.lookup() == null ? javax.transaction.Status.STATUS_NO_TRANSACTION : ThreadXid.lookup().getStatus(); }
    public void commit() { ThreadXid.suspend().commit(); }
    public void rollback() { ThreadXid.suspend().rollback(); }
    public void setRollbackOnly() { ThreadXid.lookup().setRollbackOnly(); }
    public void setTransactionTimeout(int seconds) { ThreadXid.setTransactionTimeout(seconds); }
    public Transaction suspend() { return ThreadXid.suspend(); }
    public void resume(Transaction t) { ThreadXid.resume((TransactionImpl) t); }
}
