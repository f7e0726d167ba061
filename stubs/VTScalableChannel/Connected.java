// Stands in for the integration-server host's generated IDL/event type (not available here): only the members bw uses.
package VTScalableChannel;

public class Connected extends RuntimeException {
    public Connected(String m) { super(m); }
}
