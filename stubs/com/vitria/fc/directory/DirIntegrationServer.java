// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.directory;

public class DirIntegrationServer extends DirBaseServer {
    public DirIntegrationServer(String corbaIor) { super(corbaIor); }
}
