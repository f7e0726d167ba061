/*
 * Background thread that drains a queue of LogHandlerBakEntry items, logging each message at error
 * level on its category, while producers append through enqueue. It polls every 10 ms. It ends
 * when the handler's destroyed flag is set, after about 10 seconds with nothing queued, or on any
 * exception, which is logged.
 */
package com.galtetia.online.log;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Vector;

import org.apache.log4j.Category;

final class LogHandlerBakWriter extends Thread {
	private Vector queue;
	private LogHandlerBak handler;
	
	public LogHandlerBakWriter (LogHandlerBak handler) {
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
		LogHandlerBakEntry entry = new LogHandlerBakEntry(handler);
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
		long nowait = 0;
		try {
			//waiting until the handler is destroyed
			while(!handler.destroyed) {
				// logging internal log
				while (queue.size() > 0) {
					LogHandlerBakEntry entry = (LogHandlerBakEntry)queue.remove(0);
					if(entry!= null){
						entry.category.error(entry.message);
					}
					nowait = 0;
				}				
				Thread.sleep(10);
				
				// nowait counts idle time in 10 ms steps and resets whenever an entry is taken, so
				// 1000 empty polls in a row (10 s) end the thread.
				nowait += 10;
				if(nowait >= 10000){//10초간 아무일이 없으면 빠져 나간다.
					DefaultLogger.logN("break current background writer...");
					break;
				}
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "exception during backgroun job...");
		}
	}

}
