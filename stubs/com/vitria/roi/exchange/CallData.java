// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.exchange;

/** Settings of the calls made by the current thread. */
public class CallData {
    private int timeout;
    public void milliTimeout(int ms) { timeout = ms; }
}
