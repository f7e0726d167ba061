// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.connectors.framework.common;

public class ConnectorException extends RuntimeException {
    private final Exception linked;
    public ConnectorException(String m) { this(m, null); }
    public ConnectorException(String m, Exception linked) { super(m, linked); this.linked = linked; }
    public Exception getLinkedException() { return linked; }
}
