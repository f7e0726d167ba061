// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtRDBMSConnectorEvents;

public class paramtype {
    public static final paramtype IN = new paramtype(0);
    private final int value;
    private paramtype(int value) { this.value = value; }
    public int value() { return value; }
}
