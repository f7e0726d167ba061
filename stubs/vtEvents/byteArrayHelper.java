// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtEvents;

public class byteArrayHelper {
    public static void insert(com.vitria.fc.object.Any any, byte[] value) { any.insert_value(value); }
}
