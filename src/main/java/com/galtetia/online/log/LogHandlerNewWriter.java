package com.galtetia.online.log;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Background thread for LogHandlerNew; same 10-second idle exit as the others.
 */
final class LogHandlerNewWriter extends Thread {
	private Vector queue;
	LogHandlerNew handler;
	
	public LogHandlerNewWriter (LogHandlerNew handler) {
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
		LogHandlerNewEntry entry = new LogHandlerNewEntry(handler);
		entry.category = category;
		entry.message = message;
		queue.add(entry);
	}
	/**
	 * thread body
	 */
	public final void run() {
		long nowait = 0;
		try {
			//waiting until the handler that started it is destroyed
			while(!handler.destroyed) {
				// logging internal log
				while (queue.size() > 0) {
					// Read, then removed after logging; an exception leaves the entry queued, but
					// the thread ends.
					LogHandlerNewEntry entry = (LogHandlerNewEntry)queue.get(0);
					entry.category.error(entry.message);
					queue.remove(0);
					
					int size = queue.size();
					// Reports the backlog only at multiples of ten, e.g. 20 or 30 remaining, never
					// at zero.
					if(size != 0 && size % 10 ==0){
						DefaultLogger.logN("queue size "+size);
					}
					
					nowait = 0;
				}				
				Thread.sleep(10);
				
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
