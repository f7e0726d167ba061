// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class ChannelAdminHelper {
    public static ChannelAdmin narrow(com.vitria.fc.object.Obj o) { return (ChannelAdmin) o; }
}
