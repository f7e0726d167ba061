// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class QueueInfo implements java.io.Serializable {
    public int numEvents, numUnavailable;
    public long oldest, latest;
    public ServiceQuality qos = ServiceQuality.RELIABLE;
}
