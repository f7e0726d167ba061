/*
 * Serializes each TransportObject it is given and puts the bytes on the queue named during
 * initialize, so initialize must run before notify for messages to reach a named queue.
 */
package com.galtetia.bw.util.monitor.notify;

import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.notify.Notifier;
import com.galtetia.util.monitor.notify.TransportObject;

public class QueueNotifier implements Notifier {

	private String queue;
	
	public void initialize(Object[] args) {
		try
		{
			// the target queue name is passed as the third argument
			this.queue = (String)args[2];
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to initialzie");
		}		
	}
	public void notify(TransportObject transportObject) {
		byte[] data = Utility.getBytes(transportObject);
		try
		{
			// A null result from Utility.getBytes is logged as a warning and nothing is sent.
			if(data != null)
				QueueMessenger.putMessage(queue, data);
			else
				DefaultLogger.logW("QueueNotifier : notify message is null. skip.");
		} catch(Exception e) {
			// Send failures are logged and swallowed, so a queue error never reaches the caller.
			DefaultLogger.logE(e, "failed to send alert message");
		}
	}

	public void finallize() {
		DefaultLogger.logN("QueueNotifier.finallize");
	}
	
}
