/*
 * Runs five pull-mode queue subscribers on separate threads in one JVM, each with its own
 * ILogHandler instance created by reflection from the online.log.handler class name. Each thread
 * requests batches from the online.log.queueName queue and deserializes every message into one
 * ONLINE_LOG or an array of them. It passes each record to its handler and updates throughput
 * counters. A shutdown hook sets the static shutdown flag and stops every subscriber, which ends
 * the loops.
 */
package com.galtetia.bw.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.log.ILogHandler;
import com.galtetia.online.log.LogSequenceGenerator;
import com.galtetia.online.log.ONLINE_LOG;
import com.vitria.fc.flow.EventBody;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.roi.exchange.DispatchLib;
import com.vitria.roi.exchange.Objimpl;

/**
 * ISMQueue Subscriber.
 * 
 *
 */

public class QueueSub extends Objimpl implements Runnable {
	/**
	 * Empty connection callbacks; this subscriber pulls its events and does not react to them.
	 */
	public void closeNotify() {	}
	public void connectNotify() { }
	public void disconnectNotify() { }
	public void errorNotify(Throwable t) { }
	public void startNotify() {	}
	
	QueueSubscriber subscriber;
	
	/**
	 * Running statistics written only by this instance's own thread; they are public so they can
	 * be read from outside.
	 */
	public float _tps;
	public float _avg;
	public long _totalLogProcessed;
	public long _totalLogProcessedTime;
	public long _startTime;
	public long _endTime;

	/**
	 * Shared by all instances and set by ShutdownHook; each loop checks it before every request.
	 */
	public static boolean shutdown = false;
	
	ILogHandler handler;
	public void init(String handlerName) throws Exception {
		try {
			handler  = (ILogHandler) Class.forName(handlerName).newInstance();
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Any handler failure is logged and rethrown, which leaves run through its outer catch and
	 * ends this subscriber thread.
	 */
	public void byteArrayEvent(byte[] message) throws Exception {
		DefaultLogger.logN("received event");
		Object obj = Utility.getObject(message);
		ONLINE_LOG[] onlineLogs = (obj instanceof ONLINE_LOG[]) ? (ONLINE_LOG[])obj : new ONLINE_LOG[] { (ONLINE_LOG)obj };
		try {
			for(int i=0; i<onlineLogs.length; i++) {
				handler.log(onlineLogs[i]);
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to log...");
			throw e;
		}
		DefaultLogger.logN("finished event");
	}
	
	public void run() {
		String qName = Common.getProperty("online.log.queueName");
		String clientID = "";
		clientID = "log-" + LogSequenceGenerator.getNext("log");
		
		try {
			subscriber = ChanFlowLib.queueSubscriber(qName, clientID, false);
			subscriber.setPullMode(true);
			subscriber.startEvents();
			
			long start = 0;
			while(true) {
				if(shutdown) break;
				if(_startTime == 0) _startTime = System.currentTimeMillis();
				// start is taken once per batch, so each event adds the time since the batch
				// request began: events done at 5 ms and 9 ms add 5 + 9 = 14 ms.
				start = System.currentTimeMillis();

				EventBody[] eventbodys = null;
				try {
					eventbodys = subscriber.request(40, 100000, 1000, -1);
				} catch(Throwable e) {
					if(shutdown){
						DefaultLogger.logW("shutdown....");
						break;
					} else {
						DefaultLogger.logE(e, "received event failed.");
						break;
					}
				}

				for(int i=0; i<eventbodys.length; i++) {
					byte[] message = (byte[])eventbodys[i].getJavaParameter("data");
					byteArrayEvent(message);
					_totalLogProcessed++;
					long success = System.currentTimeMillis();
					_totalLogProcessedTime += (success - start);

					// The rate is events per millisecond scaled by 1024: 50 events over 200 ms
					// gives 50 / 200 * 1024 = 256, and _avg gives 200 / 50 = 4 ms.
					_tps  = (float)_totalLogProcessed / (float)_totalLogProcessedTime * 1024f;
					_avg = (float)_totalLogProcessedTime / (float)_totalLogProcessed;
					
					_endTime = System.currentTimeMillis();
					long diff = _endTime - _startTime;
					float totaltps  = (float)_totalLogProcessed / (float)diff * 1024f;
					if (_totalLogProcessed % 100 == 0)
						DefaultLogger.logN("total = "+_totalLogProcessed+", full tps = "+totaltps+"/sec  tps = "+_tps+"/sec, avg = " + _avg + "ms");
				}
			}
		} catch(Throwable e) {
			DefaultLogger.logE(e, "failed to process event..");
		} finally {
			// Stops the subscriber however the loop ends; the dispatcher is shut down only when
			// shutdown was requested.
			subscriber.stopEvents();
			if(shutdown) DispatchLib.shutdown();
		}
	}
	
	public static void main(String[] args) {
		String handlerName = null;
		try {
			Common.init();					
			handlerName  = Common.getProperty("online.log.handler", "com.galtetia.online.log.LogHandler");
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		int poolCount = 5;
		QueueSub [] subs = new QueueSub[poolCount];
		boolean flag = true;
		// A handler that cannot be created stops the loop. Threads already started keep running,
		// and later array slots stay null, which ShutdownHook skips.
		for(int i=0; i<subs.length && flag; i++) {
			subs[i] = new QueueSub();
			try {
				subs[i].init(handlerName);
			} catch(Exception e) {
				flag = false;
				e.printStackTrace();
				break;
			}
			
			Thread t = new Thread(subs[i]);
			t.start();
		}
		
		// Registered after the threads start and given the same array, so the hook reaches every
		// subscriber created here.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook(subs));
	}
}
