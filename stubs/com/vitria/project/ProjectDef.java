// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.project;

public class ProjectDef {
    private final ProjectInfo info;
    public ProjectDef(ProjectInfo info) { this.info = info; }
    public ProjectInfo info() { return info; }
}
