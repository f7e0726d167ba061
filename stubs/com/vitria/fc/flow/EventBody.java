// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.flow;

import com.vitria.fc.meta.EventDef;

public interface EventBody {
    EventDef getDef();
    String getName();
    byte[] getEventDescriptor();
    byte[] getEventIdentifier();
    Object getJavaParameter(String name);
    Object[] getJavaParameters();
    byte[] getXMLText(boolean withHeader);
}
