// Stands in for the APM agent API (not on Maven Central): only the members bw calls.
package com.appdynamics.apm.appagent.api;

public interface ITransactionDemarcator {
    String beginExternalCall(String backend, String exitPoint, boolean correlate);
    void endExternalCall(boolean error, Throwable t);
}
