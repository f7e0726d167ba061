// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtRDBMSConnectorEvents;

public class SQLDateTime {
    public String value;
    public datetype type;
    public SQLDateTime(String value, datetype type) { this.value = value; this.type = type; }
}
