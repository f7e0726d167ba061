/*
 * Tracks which target systems are reported down on a health-check channel, so callers can ask
 * whether a given system and index are down. The constructor subscribes to the channel named by
 * the online.health.channelname property. Each byte-array event is deserialized to a
 * HealthCheckRequest and adds its system to the table or removes it. Disconnects and errors
 * rebuild the subscription, and isSystemDown reads the table that byteArrayEvent writes.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.bw.util.ChannelEventPublisher;
import com.vitria.fc.flow.ConnectionListener;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.ChannelSubscriber;
import com.vitria.roi.exchange.Objimpl;

import java.util.Hashtable;

import vtEvents.byteArrayEventInterface;

final class TmaxHealthListener extends Objimpl 
	implements ConnectionListener, byteArrayEventInterface {
	
	/**
	 * Maps target system id to the Integer index carried by its latest down event; byteArrayEvent
	 * writes it and isSystemDown reads it.
	 */
	private Hashtable downSystems = new Hashtable();
	private ChannelSubscriber subscriber = null;
	private TmaxHealthMonitor monitor;
	private String channelName;
	
	public TmaxHealthListener(TmaxHealthMonitor monitor) {
		this.monitor = monitor;
		subscribe();
	}

	private void subscribe() {
		channelName = Common.getProperty("online.health.channelname");
		String path = null;
		
		try {
			path = ChannelEventPublisher.findChannelPath(channelName);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to find health check channel with name : " + channelName);
		}
		// The monitor's component name names this subscriber; a failed path lookup above is only
		// logged, so this line still runs with the path left null.
		subscriber = ChanFlowLib.channelSubscriber(path, monitor._componentName);
		subscriber.addTarget(this);
		subscriber.startEvents();
	}


	public final void byteArrayEvent(byte[] b){
		HealthCheckRequest e = (HealthCheckRequest)Utility.getObject(b);
		String sysid = e.getTargetSystemId();
		
		// Any nonzero status counts as up and drops the id, so isSystemDown then returns false for
		// every index.
		int status = e.getStatus();
		// status 0 means the target system is down
		if(status == 0) {
			downSystems.put(sysid, new Integer(e.getIndex()));
			DefaultLogger.logE("received system down event : " + sysid);
		} else {
			//Sytem UP상태 이면 Down리스트에서 제거
			downSystems.remove(sysid);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.vitria.fc.flow.ConnectionListener#closeNotify()
	 */
	public final void closeNotify() {	//NOOP	
	}

	
	/* (non-Javadoc)
	 * @see com.vitria.fc.flow.ConnectionListener#connectNotify()
	 */
	public final void connectNotify() {	//NOOP	
	}

	/* (non-Javadoc)
	 * @see com.vitria.fc.flow.ConnectionListener#disconnectNotify()
	 */
	public final void disconnectNotify() {
		if(subscriber != null){
			subscriber.stopEvents();
		}
		resubscribe();
	}

	/* (non-Javadoc)
	 * @see com.vitria.fc.flow.ConnectionListener#errorNotify(java.lang.Throwable)
	 */
	public final void errorNotify(Throwable arg0) {
		resubscribe();
	}

	/* (non-Javadoc)
	 * @see com.vitria.fc.flow.ConnectionListener#startNotify()
	 */
	public final void startNotify() {
		//NOOP
	}
	
	private void resubscribe(){
		if(subscriber != null)
			subscriber.removeTarget(this);
		// A new subscriber replaces the old one, but downSystems is kept, so down reports received
		// before the reconnect still count.
		subscribe();
	}
	
	/**
	 * Returns true if the system is registered as down with the given index.
	 */
	public final boolean isSystemDown(String sysid, int index){
		Integer value;
		if(downSystems.containsKey(sysid)){
			value = (Integer)downSystems.get(sysid);
			// Only an exact index match counts: after a down event for system A with index 3,
			// isSystemDown(A, 3) is true and isSystemDown(A, 4) is false.
			if(value.intValue() == index)
				return true;
		}
		return false;	
	}
	
}
