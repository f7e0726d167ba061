// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtMQSeries;

public interface mqSeriesEventsWithRouteInfo {
    void mqseriesByteMessage(property[] properties, byte[] data, MQRouteInfo route);
}
