// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.object;

public class OBJECT_NOT_EXIST extends RuntimeException {
    public OBJECT_NOT_EXIST(String m) { super(m); }
}
