// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.management.client;

import com.vitria.services.management.admin.ProjectRuntimeState;

public class ProjectAdmin implements java.io.Serializable {
    private final ProjectRuntimeState state = new ProjectRuntimeState();
    public ProjectRuntimeState getProjectRuntimeState() { return state; }
}
