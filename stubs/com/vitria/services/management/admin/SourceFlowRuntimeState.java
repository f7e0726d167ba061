// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.services.management.admin;

public class SourceFlowRuntimeState implements java.io.Serializable {
    private final int state;
    public SourceFlowRuntimeState(int state) { this.state = state; }
    /** 1 running, 0 stopped. */
    public int get() { return state; }
}
