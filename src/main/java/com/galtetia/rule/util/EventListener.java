package com.galtetia.rule.util;

/**
 * Callback interface that implementers provide to receive a TransportObject describing an event.
 */
public interface EventListener {
	
	public void onEvent(TransportObject to);
}
