/*
 * Runs five push-mode queue subscribers. Each registers itself as the event target of its own
 * subscriber on the online.log.queueName queue, and messages arrive at byteArrayEvent. Each
 * message is deserialized into one ONLINE_LOG or an array of them, and every record is passed to
 * this instance's ILogHandler, with throughput counters updated on success. On an error callback
 * the instance stops its subscriber and connects again with a new client id.
 */
package com.galtetia.bw.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.log.ILogHandler;
import com.galtetia.online.log.LogSequenceGenerator;
import com.galtetia.online.log.ONLINE_LOG;
import com.vitria.fc.flow.ConnectionListener;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.roi.exchange.Objimpl;

import vtEvents.byteArrayEventInterface;

/**
 * ISMQueue Subscriber
 * 
 *
 */

public class  QueueSub2 extends Objimpl implements ConnectionListener, Runnable, byteArrayEventInterface {
	QueueSubscriber subscriber;
	
	public float _tps;
	public float _avg;
	public long _totalLogProcessed;
	public long _totalLogProcessedTime;
	public long _startTime;
	public long _endTime;

	ILogHandler handler;
	
	public void closeNotify() {
		DefaultLogger.logE("notified close event ");
	}
	
	public void connectNotify() {
		DefaultLogger.logE("notified connect event ");
	}
	
	public void disconnectNotify() {
		DefaultLogger.logE("notified disconnect event ");
	}
	
	/**
	 * Reconnects by building a new subscriber; errors from stopping the old one are ignored so the
	 * reconnect always runs.
	 */
	public void errorNotify(Throwable t) {
		DefaultLogger.logE(t, "notified error event ");
		try{subscriber.stopEvents();}catch(Throwable e){}
		DefaultLogger.logN("try to reconnect...");
		
		connect();
	}
	
	public void startNotify() {
		DefaultLogger.logN("notified start event ");
	}
	
	public void init(String handlerName) throws Exception {
		try {
			handler  = (ILogHandler) Class.forName(handlerName).newInstance();
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Unlike QueueSub, handler failures are logged and swallowed, so the subscriber keeps
	 * receiving; a failed message is not counted in the statistics.
	 */
	public void byteArrayEvent(byte[] message) {
		if(_startTime == 0) _startTime = System.currentTimeMillis();
		DefaultLogger.logN("received event");
		long start = System.currentTimeMillis();
		Object obj = Utility.getObject(message);
		ONLINE_LOG[] onlineLogs = (obj instanceof ONLINE_LOG[]) ? (ONLINE_LOG[])obj : new ONLINE_LOG[] { (ONLINE_LOG)obj };
		
		try {
			for(int i=0; i<onlineLogs.length; i++) {
				handler.log(onlineLogs[i]);
			}
			long success = System.currentTimeMillis();
			
			_totalLogProcessed++;
			// Here start is taken per message, so the total is the sum of per-message handling
			// times.
			_totalLogProcessedTime += (success - start);
			
			_tps  = ((float)_totalLogProcessed / (float)_totalLogProcessedTime) * 1024f;
			_avg = (float)_totalLogProcessedTime / (float)_totalLogProcessed;
			
			// The overall rate since the first message is logged every 40 messages; with 400
			// messages in 2000 ms it reports 400 / 2000 * 1024 = 204.8.
			if (_totalLogProcessed % 40 == 0) {
				_endTime = System.currentTimeMillis();
				long diff = _endTime - _startTime;
				float totaltps  = (float)_totalLogProcessed / (float)diff * 1024f;
				DefaultLogger.logN("total = "+_totalLogProcessed+", full tps = "+totaltps+"/sec  tps = "+_tps+"/sec, avg = " + _avg + "ms");
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to log...");
		}
		DefaultLogger.logN("finished event");
	}
	
	/**
	 * Only connects and returns; the thread ends once the subscriber has started events.
	 */
	public void run() {
		connect();
	}
	
	private void connect() {
		String qName = Common.getProperty("online.log.queueName");
		String clientID = "";
		// Each connect takes the next sequence number for the client id, so a reconnect does not
		// reuse the previous id.
		clientID = "log-"+LogSequenceGenerator.getNext("log");
		subscriber = ChanFlowLib.queueSubscriber(qName, clientID, false);
		subscriber.setBatchingAttributes(40, 100000, 1000);
		subscriber.addTarget(this);
		subscriber.startEvents();
	}
	
	public static void main(String[] args) {
		String handlerName = null;
		try {
			// process.prefix, set on the command line that LogPController builds, is read before
			// Common.init and copied into the common properties after it, defaulting to 0.
			String poolCount = System.getProperty("process.prefix", "0");
			Common.init();					
			Common.setProperty("online.log.process.prefix", poolCount);
			handlerName  = Common.getProperty("online.log.handler", "com.galtetia.online.log.LogHandler");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		int poolCount = 5;
		for(int i=0; i<poolCount; i++) {
			QueueSub2 sub = new QueueSub2();
			try {
				sub.init(handlerName);
			} catch(Exception e) {
				e.printStackTrace();
				break;
			}
			
			Thread t = new Thread(sub);
			t.start();
		}
	}
}
