// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.management.admin;

import java.util.HashMap;

/** The state of each source flow of a project, by flow name. */
public class ProjectRuntimeState implements java.io.Serializable {
    public HashMap flowStates_ = new HashMap();

    public synchronized void set(String flow, int state) { flowStates_.put(flow, new SourceFlowRuntimeState(state)); }
    public synchronized void setAll(int state) { for (Object f : flowStates_.keySet()) flowStates_.put(f, new SourceFlowRuntimeState(state)); }
}
