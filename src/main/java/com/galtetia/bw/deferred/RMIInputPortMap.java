package com.galtetia.bw.deferred;

import com.vitria.bpe.runtime.ProcessRequestMapImpl;
import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.container.map.ReadableRequestDescriptor;

public class RMIInputPortMap extends ProcessRequestMapImpl {
    public String getComponentId (ReadableRequestDescriptor rrd,
                                ProjectExecutionContext ctx)
    {
        // Each request gets a new id from the current time, so two requests in the same
        // millisecond get the same id.
        return String.valueOf(System.currentTimeMillis());
    }
}
