// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

public interface ChannelSubscriber {
    void addTarget(Object target);
    void removeTarget(Object target);
    void startEvents();
    void stopEvents();
}
