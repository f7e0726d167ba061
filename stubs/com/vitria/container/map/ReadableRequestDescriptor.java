// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.container.map;

import com.vitria.fc.flow.EventBody;

public interface ReadableRequestDescriptor {
    EventBody getEventBody();
}
