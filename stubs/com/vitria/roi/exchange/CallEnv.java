// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.exchange;

public class CallEnv extends CallData {
    private static final ThreadLocal<CallEnv> current = ThreadLocal.withInitial(CallEnv::new);
    public static CallEnv current() { return current.get(); }
}
