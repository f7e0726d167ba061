/*
 * Timer task that calls the worker's ping on each scheduled run and logs any exception, so a
 * failure does not escape the timer thread.
 */
package com.galtetia.util.monitor.subscriber;

import com.galtetia.common.logger.DefaultLogger;

import java.util.TimerTask;

/**
 * server availability check task
 *
 */
final class PingTask extends TimerTask{

	private ConnectionWorker worker;
	/**
	 * constructor
	 */
	PingTask(ConnectionWorker worker){
		super();
		this.worker = worker;
	}
	/**
	 * ping
	 */
	@Override
	public final void run(){
		try{
			this.worker.ping();
		}catch (Exception e){
			DefaultLogger.logE(e, "failed ping check");
		}
	}
}
