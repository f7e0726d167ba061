// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class SubscriberInfo implements java.io.Serializable {
    public String name;
    public SubscriberInfo(String name) { this.name = name; }
}
