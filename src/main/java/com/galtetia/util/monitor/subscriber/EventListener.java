package com.galtetia.util.monitor.subscriber;

import com.galtetia.util.monitor.notify.TransportObject;

/**
 * Monitor Event listener.
 */
public interface EventListener {

	/**
	 * proceed
	 * @param event event.
	 */
	public void onEvent(TransportObject event);
}
