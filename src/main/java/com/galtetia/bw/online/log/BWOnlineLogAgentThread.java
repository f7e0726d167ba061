/*
 * Sends serialized online log records to the queue named by online.log.queueName, either directly
 * on the caller's thread or, when online.log.background.use is true, by handing them to one of
 * several BackgroundSender threads. Background mode keeps two static tables keyed by thread name,
 * shared by every instance: one holds the sender thread, the other the Vector of pending records
 * that sender drains. The Vector outlives any one sender, so a dead sender can be replaced without
 * losing queued records. Error notifications go to a separate queue and are never buffered.
 */
package com.galtetia.bw.online.log;

import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.log.LogAgent;
import com.galtetia.online.log.ONLINE_LOG;

import java.util.Hashtable;
import java.util.Vector;

public class BWOnlineLogAgentThread  extends LogAgent {

    /**
     * Maps a thread name to its BackgroundSender. Reads take no lock; creation and replacement
     * happen under lock.
     */
    private static Hashtable threadTables = new Hashtable();
    /**
     * Maps a thread name to the pending Vector that is handed to every sender created for that
     * name.
     */
    private static Hashtable queueTable = new Hashtable();
    private static Object lock = new Object();


    /**
     * Package-visible, like sendCount, so BackgroundSender can read the destination queue and the
     * batch size from its owner.
     */
    String queueName = null; 
    private String notifyQueue = null;

    boolean isBackground = Common.getPropertyBoolean("online.log.background.use");
    int backgroundMaxCount = Common.getPropertyInt("online.log.background.count", 4);
    int sendCount = Common.getPropertyInt("online.log.background.sendcount", 100);
    
    public BWOnlineLogAgentThread () {
        this.queueName = Common.getProperty("online.log.queueName");
        this.notifyQueue = Common.getProperty("online.async.queueName");
        
        // Batch size floor: a configured 0 or 5 becomes 10, so each background batch can carry at
        // least ten records.
        if(sendCount < 10) sendCount = 10;
    }

    @Override
    public void sendLog(ONLINE_LOG info) {
        try {        	
        	// Direct mode sends one serialized record per message. If the throwing put fails, the
        	// same bytes are put once more with putMessage, and any exception from that lands in
        	// the outer catch, where it is only logged.
        	if(isBackground == false) {
    			byte[] message = Utility.getBytes(info);
    			try {
    				QueueMessenger.putMessageOrThrow(this.queueName, message);
    			} catch(Exception e) {
    				QueueMessenger.putMessage(this.queueName, message);
    			}
    			return;
        	}
        	
        	sendBackground(info);
        } catch (Exception e) {
            DefaultLogger.logE(e, "fail to send Log");
        }
    }

	/**
	 * Threshold and sleep time are read on every call, so changed settings take effect without
	 * recreating the agent.
	 */
	private void sendBackground(ONLINE_LOG info) {
    	int threshold   = Common.getPropertyInt("online.log.background.threshold", 1000);    	
    	int sleeptime   = Common.getPropertyInt("online.log.background.sleeptime", 50);
    	
    	// Spreads records over backgroundMaxCount senders by the clock: with queue LOGQ, a count
    	// of 4 and time 1234567 ms, 1234567 % 4 = 3 gives LOGQ-3.
    	String threadName = this.queueName + "-" + System.currentTimeMillis() % backgroundMaxCount;
    	BackgroundSender bgSend = (BackgroundSender)threadTables.get(threadName);
    	
    	Vector pending = (Vector)queueTable.get(threadName);
    	// Double-checked creation: both tables are read again under lock, so two callers racing on
    	// a new name end up with one Vector and one sender.
    	if(bgSend == null) {
            synchronized(lock) {
            	pending = (Vector)queueTable.get(threadName);
            	if(pending == null) {
            		pending = new Vector();
            		queueTable.put(threadName, pending);
            	}
            	
            	bgSend = (BackgroundSender)threadTables.get(threadName);
            	if(bgSend == null) {
            		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                		DefaultLogger.logV("["+threadName+"] create background sender.");
                	}
            		// This sender is registered but not started. The isAlive check below sees it
            		// as not alive and starts a fresh sender on the same Vector.
            		bgSend = new BackgroundSender(this, threadName, pending);
            		threadTables.put(threadName, bgSend);
            	}
            }
    	}
    	
    	bgSend.enqueue(info);
    	
    	int pendingSize = bgSend.pendingSize();
    	// Back-pressure: when more than threshold records (1000 by default) are waiting, the
    	// calling thread sleeps sleeptime ms (50 by default) after enqueuing, slowing producers
    	// rather than dropping records.
    	if(pendingSize > threshold) {
    		if (DefaultLogger.getLevel() > 0) {
    			DefaultLogger.logW("[{}] current background online log sender queue size : {} : sleep {} ms ", 
    					threadName, pending.size(), sleeptime);
    		}
    		try { Thread.sleep(sleeptime); } catch (Exception e) {}
    	}
    	
    	// A sender that exited after idling, or one that was never started, is replaced under lock
    	// by a new started thread sharing the same pending Vector, so records enqueued meanwhile
    	// are still sent.
    	if(bgSend.isAlive() == false) {
        	synchronized(lock) {
        		bgSend = (BackgroundSender)threadTables.get(threadName);
        		if(bgSend.isAlive() == false) {
        			bgSend = new BackgroundSender(this, threadName, pending);
        			bgSend.setPriority(Thread.NORM_PRIORITY + 3);
        			bgSend.start();
        			threadTables.put(threadName, bgSend);
        		}
        	}
    	}
	}


    @Override
    public void notifyError(ONLINE_LOG info) {
        try {
            // Errors are sent only when online.async.queueName is set and non-empty; otherwise the
            // call does nothing.
            if(this.notifyQueue != null && this.notifyQueue.length() > 0) {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("LogAgent notify error started : " + this.notifyQueue);
                }
                QueueMessenger.putMessage(this.notifyQueue, Utility.getBytes(info));
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("LogAgent notify error ended");
                }
            }
        } catch (Exception e) {
            DefaultLogger.logE(e, "fail to notify error");
        }
    }

    
}
