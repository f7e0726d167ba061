/*
 * Runs as a standalone monitor that subscribes to each non-blank queue named by the configured
 * notifier rules and logs the parameters of every TransportObject that arrives. main builds a
 * single QueueSub and attaches it to one subscriber per queue, so all queues share that listener,
 * which deserializes each byte array and dumps it name by name.
 */
package com.galtetia.bw.util.monitor.subscriber;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.bean.NotifierBean;
import com.galtetia.util.monitor.notify.TransportObject;
import com.vitria.fc.flow.ConnectionListener;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.roi.exchange.Objimpl;

import vtEvents.byteArrayEventInterface;

public class QueueSub extends Objimpl implements ConnectionListener, byteArrayEventInterface{

	public QueueSub()
	{
		try
		{
			// Configuration must be loaded here because main reads Configurator.getNotifiers right
			// after construction; a failure is only logged.
			Configurator.configure("");
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to init configuration");
		}
	}
	
	public void closeNotify() {

	}

	public void connectNotify() {

	}

	public void disconnectNotify() {

	}

	public void errorNotify(Throwable error) {

	}

	public void startNotify() {

	}
	@Override
	public void byteArrayEvent(byte[] data) {
		TransportObject to = (TransportObject)Utility.getObject(data);
	    String param[] = to.getParameterNames();
	    // dump every parameter when the log level is at least 2
	    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
	    {
		    for(int i=0; i<param.length; i++)
		    {
		    	DefaultLogger.logN(param[i] + ":" + to.getValue(param[i]));
		    }
	    }
	}
	public static void main(String[] args) {
		QueueSub listener = new QueueSub();
		NotifierBean[] rules = Configurator.getNotifiers();
		for(int i=0; i<rules.length; i++)
		{
			String queue = rules[i].getQueue();
			if(queue != null && queue.trim().length() > 0)
			{
				// The subscriber name is the queue name prefixed with monitor-, so queue alerts
				// gets monitor-alerts.
				QueueSubscriber sub = ChanFlowLib.queueSubscriber(queue,"monitor-"+queue, false);
				sub.addTarget(listener);
				sub.startEvents();
			}
		}
	}
}
