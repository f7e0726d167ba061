// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import com.vitria.fc.flow.EventBody;

public interface ChannelPublisher {
    void startEvents();
    void stopEvents();
    void push(EventBody event);
}
