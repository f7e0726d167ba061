// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public interface Channel extends Destination {
    void agelimit(int seconds);
    void capacity(int count);
    void qos(ServiceQuality quality);
    ChannelInfo info();
    PublisherInfo[] pubInfo();
    SubscriberInfo[] subInfo();
    int purge(long from, long to) throws NoEvent;
}
