// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.exchange;

/** Remote calls run in the caller's thread here, so shutting down the dispatcher has nothing to wait for. */
public class DispatchLib {
    public static void shutdown() { }
    public static void shutdown(long waitMillis) { }
}
