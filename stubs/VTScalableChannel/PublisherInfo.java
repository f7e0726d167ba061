// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class PublisherInfo implements java.io.Serializable {
    public String name;
    public PublisherInfo(String name) { this.name = name; }
}
