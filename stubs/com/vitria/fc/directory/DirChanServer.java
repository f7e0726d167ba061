// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.directory;

public class DirChanServer extends DirBaseServer {
    private final String walName, datName;
    private final long maxLogSize;
    public DirChanServer(String corbaIor, String walName, String datName, long maxLogSize) {
        super(corbaIor); this.walName = walName; this.datName = datName; this.maxLogSize = maxLogSize;
    }
    public String getWalName() { return walName; }
    public String getDatName() { return datName; }
    public long getMaxLogSize() { return maxLogSize; }
}
