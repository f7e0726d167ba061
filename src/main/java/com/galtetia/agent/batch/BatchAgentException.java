/*
 * Passes an error code, an optional message and an optional cause up to ISMException, and adds a
 * target system index that is set after construction.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.exception.ISMException;

public class BatchAgentException extends ISMException{
    private static final long serialVersionUID = 1L;
   

    // Construct
    public BatchAgentException(int code, String msg){
        super(code,msg);
    }
    public BatchAgentException(int code, Throwable cause){
        super(code,cause);
    }
    public BatchAgentException(int code, String msg, Throwable cause) {
        super(code,msg,cause);
    }
    public BatchAgentException(int code){
        super(code);
    }
    
    /**
     * Stays 0 until setTargetSystemIndex is called. There is no getter here, so subclasses read
     * the field directly.
     */
    protected int targetSystemIndex;
    
    public void setTargetSystemIndex(int targetSystemIndex){
        this.targetSystemIndex=targetSystemIndex;
    }
}
