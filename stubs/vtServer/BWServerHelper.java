// Stands in for the integration-server host's generated IDL types (not available here): only the members bw uses.
package vtServer;

public class BWServerHelper {
    public static BWServer narrow(com.vitria.fc.object.Obj o) { return (BWServer) o; }
}
