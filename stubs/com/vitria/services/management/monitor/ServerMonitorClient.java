// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.management.monitor;

import java.lang.management.ManagementFactory;
import javax.management.MBeanServerConnection;

/** The server's management beans; every server of this stand-in runs in this JVM. */
public class ServerMonitorClient {
    private final String url;
    private MBeanServerConnection connection;
    public ServerMonitorClient(String url) { this.url = url; }
    public boolean isRunning() { return true; }
    public void init() { connection = ManagementFactory.getPlatformMBeanServer(); }
    public MBeanServerConnection getMBeanServerConnection() { return connection; }
}
