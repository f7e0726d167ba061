package com.galtetia.bw.online.log;

import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.log.LogAgent;
import com.galtetia.online.log.ONLINE_LOG;

/**
 * send log to queue in order to process the log asynchronously.
 * 
 * <p>
 * for tailored log,
 * try to place log into specific bucket(partitionCount)
 * by the hash code of the interface id, so that logs are not all sent to a single queue.
 * </p>
 *
 *
 */

public class BWOnlineLogAgent extends LogAgent {
	private String queueName = null; 
	private String notifyQueue = null;
	
	// for tailored log
	private int partitionCount = 3;

	/**
	 * The partition count is read once here. Values outside 1..10 fall back to 3, so the modulo in
	 * sendLog never divides by zero.
	 */
	public BWOnlineLogAgent () {
        this.partitionCount = Common.getPropertyInt("online.log.queueName.partitionCount", 3);
        if(this.partitionCount <= 0 || this.partitionCount > 10) partitionCount = 3;
        this.queueName = Common.getProperty("online.log.queueName");
        this.notifyQueue = Common.getProperty("online.async.queueName");
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        	DefaultLogger.logN("Log Queue Name [{}] PartitionCount[{}] ", this.queueName, this.partitionCount);
        }
	}
	
	@Override
	public void sendLog(ONLINE_LOG info) {
		// Any failure, including serialization, is logged and swallowed, so logging never throws
		// back into the caller.
		try {
		    // for tailored log; start
			String intfId = info._INTF_ID;
			String realLogQueueName = this.queueName;
			// if _INTF_ID is null, the main queue is used
			
			int hash = 0;
			if(intfId != null) {
				// The double modulo keeps the bucket non-negative when hashCode is negative. For
				// example, with a hash of -7 and 3 partitions, -7 % 3 = -1, then (-1 + 3) % 3 = 2.
				hash = (intfId.trim().hashCode() % this.partitionCount + this.partitionCount) % this.partitionCount;
				// If no property is set for this bucket, the main queue name is returned and the
				// message goes down the main path below.
				realLogQueueName = Common.getProperty("online.log.queueName.partition" + hash, this.queueName);
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
	        	DefaultLogger.logV("LogAgent sendLog started [{}] hashcode : {}", realLogQueueName, hash);
	        }
			// A null interface id, or a missing partition property, sends the log to the main
			// queue.
			if(realLogQueueName.equals(this.queueName)) {
				// main logger
				QueueMessenger.putMessage(this.queueName, Utility.getBytes(info));
			} else {				
				// for tailored log
				byte[] message = Utility.getBytes(info);
				try {
					// If putting to a partition queue fails, the same bytes go to the main queue
					// instead, so the log is not dropped.
					QueueMessenger.putMessageOrThrow(realLogQueueName, message);
				} catch(Exception e) {
					QueueMessenger.putMessage(this.queueName, message);
				}
			}			
			
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            	long current = System.currentTimeMillis();
                DefaultLogger.logV("LogAgent sendLog ended : " + current);
            }
		} catch (Exception e) {
			DefaultLogger.logE(e, "fail to send Log");
		}
    }
	

	@Override
	public void notifyError(ONLINE_LOG info) {
		try {
			// Error notification only happens when an async queue name is configured and
			// non-empty. Otherwise the call does nothing.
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
