// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.container.exception;

public class ContainerException extends RuntimeException {
    public ContainerException(String m) { super(m); }
}
