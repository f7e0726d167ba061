// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import com.vitria.fc.flow.EventBody;

public interface QueueSubscriber extends ChannelSubscriber {
    boolean setPullMode(boolean pullMode);
    void setBatchingAttributes(int batchSize, int batchBytes, int batchTimeout);
    EventBody[] request(int count, int size, int flags, int timeout);
    EventBody[] browse(int count, int size, int flags, long fromEventId);
}
