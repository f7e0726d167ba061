// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.container.exception;

public class ProjectNotRunningInContainerException extends RuntimeException {
    public ProjectNotRunningInContainerException(String m) { super(m); }
}
