// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class QueueHelper {
    public static Queue narrow(com.vitria.fc.object.Obj o) { return (Queue) o; }
}
