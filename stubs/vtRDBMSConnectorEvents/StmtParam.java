// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtRDBMSConnectorEvents;

public class StmtParam {
    public paramtype type;
    public boolean isNull;
    public com.vitria.fc.object.Any value;
}
