// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.bpe.process;

import com.vitria.fc.flow.EventBody;
import javax.transaction.TransactionManager;

/** What a process model instance sees of its container. */
public interface ProcessModelContext {
    String getProjectName();
    String getJndiBServName();
    EventBody getEvent();
    TransactionManager getTransactionManager();
    Object getConnectionManager();
    Object lookupLocal(String name) throws Exception;
    void abort();
    void skip();
}
