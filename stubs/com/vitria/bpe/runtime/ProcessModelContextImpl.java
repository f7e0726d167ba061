// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.bpe.runtime;

import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.fc.data.DocumentReferenceFactory;
import com.vitria.fc.flow.EventBody;
import com.vitria.services.jta.ThreadXid;
import com.vitria.services.jta.TransactionManagerImpl;
import javax.transaction.TransactionManager;

/** The context the container gives a process model instance while it handles one event. */
public class ProcessModelContextImpl implements ProcessModelContext {
    private static final TransactionManager tm = new TransactionManagerImpl();
    private final String project, bserv;
    private final EventBody event;
    private final Object connectionManager;
    public boolean skipped;

    public ProcessModelContextImpl(String project, String bserv, EventBody event, Object connectionManager) {
        this.project = project; this.bserv = bserv; this.event = event; this.connectionManager = connectionManager;
    }
    public String getProjectName() { return project; }
    public String getJndiBServName() { return bserv; }
    public EventBody getEvent() { return event; }
    public TransactionManager getTransactionManager() { return tm; }
    public Object getConnectionManager() { return connectionManager; }
    public Object lookupLocal(String name) throws javax.naming.NamingException {
        if (name.equals("java:system/CacheDocRefFactory")) return new DocumentReferenceFactory();
        throw new javax.naming.NameNotFoundException(name);
    }
    /** Marks the current transaction for rollback. */
    public void abort() { if (ThreadXid.lookup() != null) ThreadXid.lookup().setRollbackOnly(); }
    /** Ends handling of the current event without effect. */
    public void skip() { skipped = true; }
}
