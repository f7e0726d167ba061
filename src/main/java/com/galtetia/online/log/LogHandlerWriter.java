package com.galtetia.online.log;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Like the other writers but polls every 50 ms; it stops only after 10 seconds idle with an empty
 * queue, or when its handler is destroyed.
 */
final class LogHandlerWriter extends Thread {
	private Vector queue;
	private LogHandler handler;
	
	public LogHandlerWriter (LogHandler handler) {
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
		LogHandlerEntry entry = new LogHandlerEntry(handler);
		entry.category = category;
		entry.message = message;
		queue.add(entry);
		if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE){
			DefaultLogger.logV("queue size "+queue.size());
		}
	}
	
	/**
	 * thread body
	 */
	public final void run() {
		long elapsed = 0;
		try
		{
			//waiting until the handler is destroyed
			while(!handler.destroyed) {
				// logging internal log
				while (queue.size() > 0) {
					// Removed before logging, so an entry that fails to log is lost rather than
					// retried.
					LogHandlerEntry entry = (LogHandlerEntry)queue.remove(0);
					if(entry!= null){
						entry.category.error(entry.message);
					}
					elapsed = 0;
				}	
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE){
					DefaultLogger.logV("BackgroundWriter data wait... "+50+" ms");
				}
				Thread.sleep(50);
				elapsed+=50;
				if(elapsed>=10000)
				{
					// Never reached with items pending, since the inner loop drains the queue;
					// elapsed keeps growing past 10000 until an entry arrives.
					if(queue.size()>0) continue;
					else break;
				}
				
				// Checked again after the sleep so the loop ends without another pass.
				if(handler.destroyed){
					DefaultLogger.logN("LogHandler destroyed...");
					break;
				}
			}
		}
		catch (Exception e) {
			DefaultLogger.logE(e, "exception during backgroun job...");
		}
		DefaultLogger.logN("break current background writer...");
	}	

}
