// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.container.map;

import com.vitria.container.client.ProjectExecutionContext;

/** Picks the component and group a request goes to; null leaves the choice to the container. */
public class RequestMapImpl {
    public String getComponentId(ReadableRequestDescriptor request, ProjectExecutionContext context) { return null; }
    public String getGroupId(ReadableRequestDescriptor request, ProjectExecutionContext context) { return null; }
}
