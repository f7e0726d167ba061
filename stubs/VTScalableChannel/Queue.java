// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public interface Queue extends Destination {
    QueueConnection addSub(Object proxy) throws Connected;
    QueueConnection addNamedSub(Object proxy, String name) throws Connected, NoName;
    ChannelAdmin admin();
    void agelimit(int seconds);
    void capacity(int count);
    void qos(ServiceQuality quality);
    long arrivalTime(long eventId) throws NoEvent;
    QueueInfo info();
    PublisherInfo[] pubInfo();
    QueueSubscriberInfo[] subInfo();
    int purge(long from, long to) throws NoEvent;
}
