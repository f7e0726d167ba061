// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.data;

public class ObservableList extends java.util.Vector<Object> {
}
