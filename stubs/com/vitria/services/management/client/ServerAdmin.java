// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.management.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAdmin implements java.io.Serializable {
    private final String server;
    private final Map<String, ProjectAdmin> projects = new ConcurrentHashMap<String, ProjectAdmin>();
    private boolean monitors;

    public ServerAdmin(String server) { this.server = server; }
    public ProjectAdmin getProjectRuntimeAdmin(String project) { return projects.computeIfAbsent(project, p -> new ProjectAdmin()); }
    public boolean isMonitorStarted() { return monitors; }
    public void startMonitors() { monitors = true; }
    public void stopMonitors() { monitors = false; }
}
