// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.jta;

/** The transaction bound to the current thread, and its timeout in seconds. */
public class ThreadXid {
    private static final ThreadLocal<TransactionImpl> txn = new ThreadLocal<TransactionImpl>();
    private static final ThreadLocal<Integer> timeout = ThreadLocal.withInitial(() -> 0);

    public static TransactionImpl lookup() { return txn.get(); }
    public static TransactionImpl suspend() { TransactionImpl t = txn.get(); txn.remove(); return t; }
    public static void resume(TransactionImpl t) { txn.set(t); }
    public static int getTransactionTimeout() { return timeout.get(); }
    public static void setTransactionTimeout(int seconds) { timeout.set(seconds); }
}
