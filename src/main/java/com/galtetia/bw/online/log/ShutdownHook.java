package com.galtetia.bw.online.log;

import com.galtetia.common.logger.DefaultLogger;

/**
 * 전체 쓰레드들을 내릴 수 있도록 기능을 제공한다.
 * shutdown 모드로 변경하고, stopevents를 subscribe list에 있는 모든 subscriber에게 적용한다.
 */
final class ShutdownHook extends Thread {
	private QueueSub[] queueSubs = null;
	
	public ShutdownHook(QueueSub[] subs) {
		this.queueSubs = subs;
	}
	
	@Override
	public final void run() {
		// The flag is set before stopping subscribers, so a request interrupted by stopEvents is
		// treated as shutdown and the loop exits.
		QueueSub.shutdown = true;
		
		for(int i=0; i<queueSubs.length; i++) {
			// Slots left null by a failed init, or subscribers not yet created, are skipped.
			if(queueSubs[i] != null && queueSubs[i].subscriber != null) {
				try {
					queueSubs[i].subscriber.stopEvents();
					queueSubs[i].subscriber.notifyAll();
				} catch(Exception ignore) { }
			}
		}
		
		DefaultLogger.logW("QueueSub shutdown !!!!");
	}
}
