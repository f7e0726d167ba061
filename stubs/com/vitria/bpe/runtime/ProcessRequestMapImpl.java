// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.bpe.runtime;

import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.container.map.ReadableRequestDescriptor;
import com.vitria.container.map.RequestMapImpl;

public class ProcessRequestMapImpl extends RequestMapImpl {
    public boolean canProcess(ReadableRequestDescriptor request, ProjectExecutionContext context) { return true; }
}
