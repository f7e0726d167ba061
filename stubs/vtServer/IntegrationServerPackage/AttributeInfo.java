// Stands in for the integration-server host's generated IDL types (not available here): only the members bw uses.
package vtServer.IntegrationServerPackage;

public class AttributeInfo {
    public String name;
    public Object value;
    public AttributeInfo(String name, Object value) { this.name = name; this.value = value; }
}
