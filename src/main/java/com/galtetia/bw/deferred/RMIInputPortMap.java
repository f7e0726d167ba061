package com.galtetia.bw.deferred;

import com.vitria.bpe.runtime.ProcessRequestMapImpl;
import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.container.map.ReadableRequestDescriptor;

public class RMIInputPortMap extends ProcessRequestMapImpl {
    private static final Object ID_LOCK = new Object();
    private static long lastId = 0;
    public String getComponentId (ReadableRequestDescriptor rrd,
                                ProjectExecutionContext ctx)
    {
        // Each request gets a new id from the current time, kept strictly increasing so
        // two requests in the same millisecond get distinct ids.
        synchronized (ID_LOCK) {
            long now = System.currentTimeMillis();
            lastId = (now > lastId) ? now : lastId + 1;
            return String.valueOf(lastId);
        }
    }
}
