/*
 * Drains one shared Vector of pending log records on its own thread and sends them in batches,
 * each serialized as an ONLINE_LOG array, to the owner agent's queue. The owner enqueues and reads
 * the size from other threads, so all access goes through the Vector's synchronized methods. The
 * thread ends after a long idle stretch or on shutdown, and the owner starts a replacement when it
 * finds it dead.
 */
package com.galtetia.bw.online.log;

import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.log.ONLINE_LOG;

import java.util.List;
import java.util.Vector;

final class BackgroundSender extends Thread {
	
	private BWOnlineLogAgentThread owner;
	private String threadName = null;
	private Vector pending = null;

	public BackgroundSender(BWOnlineLogAgentThread logAgent, String threadName, Vector pending) {
		this.owner = logAgent;
		this.threadName = threadName;
		this.pending = pending;
	}
	
	public final int pendingSize() {
		return this.pending.size();
	}
	
	public final void enqueue(ONLINE_LOG info) {
		this.pending.add(info);
	}
	
	@Override
	public final void run() {
		long idle = 0;
		
		while(true) {
			int vectorSize = this.pending.size();
			
			if(vectorSize > 0) {
				idle = 0;
				try {
					List list = new Vector();
					// Takes at most owner.sendCount records from the head, oldest first: with 250
					// pending and a count of 100, successive passes send 100, 100 and 50.
					for(int i=0; i<owner.sendCount; i++) {
						if(this.pending.size() == 0) break;
						list.add(this.pending.remove(0));
					}
					
					if(list.size() > 0) {
						ONLINE_LOG[] logs = (ONLINE_LOG[])list.toArray(new ONLINE_LOG[0]);
						byte[] message = Utility.getBytes(logs);
						try {
							QueueMessenger.putMessageOrThrow(owner.queueName, message);
						} catch(Exception e) {
							QueueMessenger.putMessage(owner.queueName, message);
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
				}
			} else {
				// Idle time is counted in 10 ms sleeps, not wall time. The thread stops once the
				// count passes 10000, after 1001 empty polls, or sooner when the Vector is empty
				// and Common.shutdown is set.
				try { Thread.sleep(10); } catch (InterruptedException ignore) {}	
				
				idle += 10;
				if(idle > 10000) {							// 10 sec idle
					if(pending.size() <= 0) {
						break;
					}
				} else if(pending.size() == 0 && Common.shutdown) {	// shutdown requested
					break;
				}
			}
		}
		
		if(pending.size() > 0) {
			// Records added between the last empty check and the loop exit are drained by
			// re-entering run on this same thread.
			run();	// if something else added
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    		DefaultLogger.logV("[{}] break background online long sender : {}", threadName, owner.queueName);
    	}
	}		
}
