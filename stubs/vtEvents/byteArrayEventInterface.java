// Stands in for the integration-server host's generated IDL event types (not available here): only the members bw uses.
package vtEvents;

public interface byteArrayEventInterface {
    void byteArrayEvent(byte[] data);
}
