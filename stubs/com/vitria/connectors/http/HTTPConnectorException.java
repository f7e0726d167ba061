// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.connectors.http;

public class HTTPConnectorException extends com.vitria.connectors.framework.common.ConnectorException {
    public HTTPConnectorException(String m) { super(m); }
}
