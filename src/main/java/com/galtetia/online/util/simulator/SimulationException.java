/*
 * ISMException carrying a reply as bytes; when a simulator handler throws it,
 * TargetSimulator.getMatch returns getReturnMessage() as the response.
 */
package com.galtetia.online.util.simulator;

import com.galtetia.common.exception.ISMException;

public class SimulationException extends ISMException {

    private byte[] _msg;

    /**
     * @return byte[]
     */
    public byte[] getReturnMessage() {
        return _msg;
    }

    /**
     * @param message
     */
    public void setReturnMessage(final byte[] message) {
        this._msg = message;
    }
}
