// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.directory;

import com.vitria.fc.object.ORB;
import com.vitria.fc.object.Obj;

public class DirBServ extends DirBaseServer {
    private String tracelevel, traceout;
    public DirBServ(String corbaIor) { super(corbaIor); }
    public Obj getCorbaRef() { return ORB.init().string_to_object(corbaIor); }
    public String getTracelevel() { return tracelevel; }
    public void setTracelevel(String level) { tracelevel = level; }
    public String getTraceout() { return traceout; }
    public void setTraceout(String out) { traceout = out; }
}
