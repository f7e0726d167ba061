// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtRDBMSConnectorEvents;

public class StmtParam2 extends StmtParam {
    public String columnName;
}
