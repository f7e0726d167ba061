/*
 * Holds the status of one deferred job in public fields plus a pause flag. Only the pause setter
 * is synchronized, and toString lists all five values for logging.
 */
package com.galtetia.agent.deferred;

import java.util.Date;

public class DeferredJobStatus {
    public String jobId;
    public Date lastUpdated;

    public boolean isRunning;
    public int interval;
    /** 정지 요청 여부 */
    private boolean pauseRequested;
    /**
     * True asks for a pause and false clears the request; pauseRequested() reads the same flag.
     */
    public synchronized void setPause(boolean op){
        pauseRequested = op;
    }
    public boolean pauseRequested(){
        return pauseRequested;
    }
    
    public String toString(){
        StringBuffer stb = new StringBuffer();
        stb.append("DeferredJobStatus [");
        stb.append("jobId=");
        stb.append(jobId);
        stb.append(", lastUpdated=");
        stb.append(lastUpdated);
        stb.append(", isRunning=");
        stb.append(isRunning);
        stb.append(", interval=");
        stb.append(interval);
        stb.append(", pauseRequested=");
        stb.append(pauseRequested);
        stb.append("]");
        return stb.toString();
    }
}
