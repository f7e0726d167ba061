// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

public class ChannelExistsException extends RuntimeException {
    public ChannelExistsException(String m) { super(m); }
}
