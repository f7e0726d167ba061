// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.object;

/** A remote object reference; in this stand-in every object lives in the same JVM. */
public interface Obj {
}
