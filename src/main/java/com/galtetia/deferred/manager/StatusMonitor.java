/*
 * Background thread that publishes an empty status under the manager's project name every 30
 * seconds until destroy is called.
 */
package com.galtetia.deferred.manager;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.StatusInfo;

final class StatusMonitor  extends Thread {
    
    private boolean running = true;
    
    private DeferredManager manager;
    
    StatusMonitor(DeferredManager dm) {

        super();
        this.manager = dm;

    }
    
    /**
     * Clears running before interrupting, so a sleep cut short by the interrupt finds the flag
     * false and the loop ends without publishing again.
     */
    public final void destroy() {
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredManager.ProcessMonitor.destroy()");                    
        }

        this.running = false;
        
        interrupt();
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredManager.ProcessMonitor.destroy()");                    
        }
    }
    
    @Override
    public final void run() {
                
        while (running) {
            
            StatusInfo.publish(manager.projectName, "");
            
            try {
                // Any exception from the sleep, an interrupt included, is swallowed, so only the
                // running flag stops the loop.
                Thread.sleep(30 * 1000 );
            } catch (Exception e) {
            }
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("stop job monitor thread...");        
        }         
    }    
}
