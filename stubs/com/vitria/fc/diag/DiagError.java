// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.diag;

public class DiagError extends RuntimeException {
    public DiagError(Throwable cause, String message) { super(message, cause); }
    public static void logException(Throwable t) { t.printStackTrace(System.out); }
}
