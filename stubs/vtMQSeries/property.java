// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtMQSeries;

public class property {
    public String name;
    public com.vitria.fc.object.Any value;
}
