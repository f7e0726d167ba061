// Stands in for the integration-server host's generated IDL event/channel types (not available here): only the members bw uses.
package VTScalableChannel;

public class ServiceQuality implements java.io.Serializable {
    public static final ServiceQuality RELIABLE = new ServiceQuality(0), GUARANTEED = new ServiceQuality(1);
    private final int value;
    private ServiceQuality(int value) { this.value = value; }
    public int value() { return value; }
    private Object readResolve() { return value == 1 ? GUARANTEED : RELIABLE; }
    public String toString() { return value == 1 ? "GUARANTEED" : "RELIABLE"; }
}
