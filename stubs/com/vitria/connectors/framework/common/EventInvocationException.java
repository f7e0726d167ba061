// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.connectors.framework.common;

public class EventInvocationException extends RuntimeException {
    private final Exception target;
    public EventInvocationException(String m, Exception target) { super(m, target); this.target = target; }
    public Exception getTargetException() { return target; }
}
