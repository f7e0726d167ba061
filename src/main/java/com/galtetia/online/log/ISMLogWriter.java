/*
 * Runs a background thread that drains a queue of ISMLogEntry items, handing each message to the
 * LogWriter stored with it, while callers add entries through enqueue. For its lifetime the thread
 * marks its runtime context as "realtime-log", and it clears that context on exit. It stops when
 * the handler's destroyed flag is set, after about 10 seconds with nothing to write, or on the
 * first exception.
 */
package com.galtetia.online.log;

import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.logger.DefaultLogger;

import java.util.Vector;

final class ISMLogWriter extends Thread {
	private Vector queue;
	private ISMLogHandler handler;
	
	public ISMLogWriter (ISMLogHandler handler) {
		super();
		queue = new Vector();
		this.handler = handler;
		DefaultLogger.logN("create a new background writer...");
	}
	
	/**
	 * insert a job to queue
	 *  
	 * @param writer 
	 * @param message
	 */
	public final void enqueue(LogWriter writer, String message) {
		ISMLogEntry entry = new ISMLogEntry(handler);
		entry.writer = writer;
		entry.message = message;
		queue.add(entry);
		DefaultLogger.logN("queue size "+queue.size());
	}
	/**
	 * thread body
	 */
	public final void run() {
		long nowait = 0;
		try {
			RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.CONTEXT_TYPE,"realtime-log");
			//waiting until the handler is destroyed
			while(!handler.destroyed) {
				// logging internal log
				while (queue.size() > 0) {
					// The entry is read, written and only then removed, so if write throws, the
					// entry is still at the head of the queue when the thread ends.
					ISMLogEntry entry = (ISMLogEntry)queue.get(0);
					entry.writer.write(entry.message);
					queue.remove(0);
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
		} finally {
			RuntimeContextFactory.clearRuntimeContext();
		}
	}

}
