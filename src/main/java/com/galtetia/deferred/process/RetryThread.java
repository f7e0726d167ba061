package com.galtetia.deferred.process;

import com.galtetia.common.logger.DefaultLogger;

/**
 * Retry sending error when failed integration
 * 
 *
 */
public abstract class RetryThread extends Thread {
    
    protected String _ruleId;
    
    protected String _appId;
    
    protected int _interval = 10;
    
    protected int _delay;

    protected boolean _succeeded = false;
    
    protected int MAX_RETRY = 10;
    /**
     * constructor
     * @param ruleId rule id
     * @param appId application id
     * @param delay retry time
     */
    public RetryThread(String ruleId, String appId, int delay) {
        _ruleId = ruleId;
        _appId = appId;
        _delay = delay;
    }
    
    /**
     * recover job method
     * @throws Exception 
     */
    public abstract void publish() throws Exception;
    
    @Override
    public void run() {
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> RetryThread.run()");        
        }

        try {
            // An interrupt during the first wait ends the thread without any publish call.
            Thread.sleep(_interval * 1000);
        } catch(Exception e) {
            return;
        }
        
        int i = 0;

        // Nothing in this class sets the success flag, so a subclass's publish must set it for the
        // loop to stop early.
        while(!_succeeded) {

            try {                
                publish();                
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }catch(Exception e){
              DefaultLogger.logE(e, "failed to send retry event");
            }
            i++;
            // Every publish call is counted, so the loop stops after MAX_RETRY + 1 of them.
            // Failures are logged and retried after the same sleep.
            if (i > MAX_RETRY) {
                break;
            }
            try {
                Thread.sleep(_interval * 1000);
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            
        }
        
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< RetryThread.run()");        
        }

    }
}
