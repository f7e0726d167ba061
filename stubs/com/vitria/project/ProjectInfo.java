// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.project;

public class ProjectInfo {
    private final String name, version;
    public ProjectInfo(String name, String version) { this.name = name; this.version = version; }
    public String getName() { return name; }
    public String getVersion() { return version; }
}
