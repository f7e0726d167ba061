// Stands in for the integration-server host's generated IDL types (not available here): only the members bw uses.
package vtServer;

public class IntegrationServerHelper {
    public static IntegrationServer narrow(com.vitria.fc.object.Obj o) { return (IntegrationServer) o; }
}
