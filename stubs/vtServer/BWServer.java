// Stands in for the integration-server host's generated IDL types (not available here): only the members bw uses.
package vtServer;

public interface BWServer extends com.vitria.fc.object.Obj {
    void update();
}
