// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtRDBMSConnectorEvents;

public class SQLDateTimeHelper {
    public static void insert(com.vitria.fc.object.Any any, SQLDateTime value) { any.insert_value(value); }
}
