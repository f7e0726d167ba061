// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtRDBMSConnectorEvents;

public class datetype {
    public static final datetype TIMESTAMP = new datetype(2);
    private final int value;
    private datetype(int value) { this.value = value; }
}
