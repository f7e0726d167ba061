// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.flow;

public interface ConnectionListener {
    void connectNotify();
    void disconnectNotify();
    void closeNotify();
    void startNotify();
    void errorNotify(Throwable t);
}
