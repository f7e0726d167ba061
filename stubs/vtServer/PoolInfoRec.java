// Stands in for the integration-server host's generated IDL types (not available here): only the members bw uses.
package vtServer;

public class PoolInfoRec implements java.io.Serializable { // an IDL struct: passed by value
    public String name;
    public int max, allocated, busy, pending;
    public PoolInfoRec(String name, int max, int allocated, int busy, int pending) {
        this.name = name; this.max = max; this.allocated = allocated; this.busy = busy; this.pending = pending;
    }
}
