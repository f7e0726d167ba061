/*
 * Handles raw request bytes for an id, builds platform info, and answers health-check requests as
 * bytes.
 */
package com.galtetia.online.target;

import com.galtetia.health.HealthCheckRequest;

public interface ITargetStarter {
    public byte[] process(byte[] aRequest, boolean isMethod, String aId) throws Exception;

    public Object makePlatformInfo();

    public byte[] processHealth(HealthCheckRequest aRawRequest);
}
