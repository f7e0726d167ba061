// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.connectors.rdbms;

public class RDBException extends com.vitria.connectors.framework.common.ConnectorException {
    public RDBException(String m, Exception linked) { super(m, linked); }
}
