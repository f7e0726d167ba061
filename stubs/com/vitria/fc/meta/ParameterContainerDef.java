// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.meta;

import com.vitria.fc.data.ObservableList;

public interface ParameterContainerDef {
    ObservableList getParameterList();
    ParameterDef findParameter(String name);
}
