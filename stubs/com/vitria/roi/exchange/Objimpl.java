// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.exchange;

/** Base of the objects that receive calls (event targets). */
public class Objimpl implements com.vitria.fc.object.Obj {
}
