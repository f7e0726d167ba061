// Stands in for the integration-server host's generated IDL/event type (not available here): only the members bw uses.
package VTScalableChannel;

public class NoEvent extends RuntimeException {
    public NoEvent(String m) { super(m); }
}
