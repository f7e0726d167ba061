// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.directory;

/** A server entry of the directory; its object reference is given as a stringified reference. */
public class DirBaseServer implements java.io.Serializable {
    protected String corbaIor;
    public DirBaseServer(String corbaIor) { this.corbaIor = corbaIor; }
    public String getCorbaIor() { return corbaIor; }
    public String toString() { return getClass().getSimpleName() + "[" + corbaIor + "]"; }
}
