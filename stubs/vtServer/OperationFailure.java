// Stands in for the integration-server host's generated IDL/event type (not available here): only the members bw uses.
package vtServer;

public class OperationFailure extends RuntimeException {
    public OperationFailure(String m) { super(m); }
}
