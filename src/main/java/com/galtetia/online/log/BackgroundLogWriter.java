package com.galtetia.online.log;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Polls its queue every 10 ms and logs each entry at error level until
 * its handler's destroyed is set.
 */
final class BackgroundLogWriter extends Thread {
	private Vector queue;
	private BackgroundLogHandler handler;
	
	public BackgroundLogWriter (BackgroundLogHandler handler) {
		super();
		queue = new Vector();
		this.handler = handler;
		DefaultLogger.logN("create a new background writer...");
	}
	
	/**
	 * insert a job to queue
	 *  
	 * @param category 
	 * @param message
	 */
	public final void enqueue(Category category, String message) {
		BackgroundLogEntry entry = new BackgroundLogEntry(handler);
		entry.category = category;
		entry.message = message;
		queue.add(entry);
	}
	/**
	 * thread body
	 */
	public final void run() {
		//waiting until the handler is destroyed
		while(!handler.destroyed) {
			try {
				// logging internal log
				while (queue.size() > 0) {
					// The entry is removed before it is logged, so a failing
					// log call does not leave it at the head.
					BackgroundLogEntry entry = (BackgroundLogEntry)queue.remove(0);
					entry.category.error(entry.message);
				}				
				Thread.sleep(10);
			} catch (Exception e) {
				DefaultLogger.logE(e, "exception during backgroun job...");
			}
		}
	}

}
