// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.jta;

import java.util.ArrayList;
import java.util.List;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

/** A local transaction of the container: it ends by commit or rollback and tells its synchronizations. */
public class TransactionImpl implements Transaction {
    private static int next;
    private final String xid = "XID-" + (++next);
    private final List<Synchronization> syncs = new ArrayList<Synchronization>();
    private int status = Status.STATUS_ACTIVE;

    public void registerSynchronization(Synchronization s) { syncs.add(s); }
    public void setRollbackOnly() { status = Status.STATUS_MARKED_ROLLBACK; }
    public int getStatus() { return status; }
    public void commit() { end(status == Status.STATUS_MARKED_ROLLBACK ? Status.STATUS_ROLLEDBACK : Status.STATUS_COMMITTED); }
    public void rollback() { end(Status.STATUS_ROLLEDBACK); }
    public boolean enlistResource(XAResource r) { return false; }
    public boolean delistResource(XAResource r, int flag) { return false; }
    public String toString() { return xid; }

    private void end(int outcome) {
        for (Synchronization s : syncs) s.beforeCompletion();
        status = outcome;
        for (Synchronization s : syncs) s.afterCompletion(outcome);
    }
}
