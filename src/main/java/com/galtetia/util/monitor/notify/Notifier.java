/*
 * Lifecycle of an alert channel: initialize, notify per message, then finallize.
 */
package com.galtetia.util.monitor.notify;

public interface Notifier {
	
	void finallize();
	
	void initialize(Object[] message);
	
	void notify(TransportObject message);

}
