// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtMQSeries;

public class MQRouteInfo {
    public String queueManager, queueName, hostName, channelName, userID, password, alternateUserID;
    public int port;
}
