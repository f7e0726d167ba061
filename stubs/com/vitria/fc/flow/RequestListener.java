// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.flow;

public interface RequestListener {
    EventBody[] request(EventBody event) throws Exception;
}
