// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class ChannelHelper {
    public static Channel narrow(com.vitria.fc.object.Obj o) { return (Channel) o; }
}
