// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public interface QueueConnection {
    boolean _is_equivalent(QueueConnection other);
    void reclaimEventsOnRollback(boolean reclaim);
}
