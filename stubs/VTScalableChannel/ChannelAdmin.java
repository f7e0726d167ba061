// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public interface ChannelAdmin extends com.vitria.fc.object.Obj {
    class ThreadInfo implements java.io.Serializable { public int numIdleThreads, numPendingTasks; }
    long currentLogSize();
    long currentMemSize();
    long maxMemSize();
    ThreadInfo threadInfo();
}
