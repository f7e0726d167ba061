// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.flow;

public class FlowLib {
    public static int traceLev_ = 0;
}
