// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.object;

public class NO_RESPONSE extends RuntimeException {
    public NO_RESPONSE(String m) { super(m); }
}
