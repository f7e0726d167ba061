// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.connectionManager;

/** The container's connection manager; bw reads its settings by reflection. */
public class ConnectionManagerImpl {
}
