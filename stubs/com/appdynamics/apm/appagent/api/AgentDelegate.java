// Stands in for the APM agent API (not on Maven Central): only the members bw calls.
package com.appdynamics.apm.appagent.api;

/** Without an agent attached, external calls are only counted: the header names the call. */
public class AgentDelegate {
    private static final java.util.concurrent.atomic.AtomicLong calls = new java.util.concurrent.atomic.AtomicLong();
    private static final ITransactionDemarcator demarcator = new ITransactionDemarcator() {
        public String beginExternalCall(String backend, String exitPoint, boolean correlate) {
            return correlate ? "ext=" + backend + ";call=" + calls.incrementAndGet() : null;
        }
        public void endExternalCall(boolean error, Throwable t) { }
    };
    public static ITransactionDemarcator getTransactionDemarcator() { return demarcator; }
}
