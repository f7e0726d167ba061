// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class ChannelInfo implements java.io.Serializable {
    public int nevents;
    public long oldest, latest;
    public ServiceQuality qos = ServiceQuality.RELIABLE;
}
