package com.galtetia.online.source.response;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the waiters of ResponseWaiter, by guid.
 */
public final class WaitRegistry {

	private static final WaitRegistry _instance = new WaitRegistry();

	private final ConcurrentHashMap<String, Object> _waiters = new ConcurrentHashMap<String, Object>();

	private WaitRegistry() {
	}

	public static WaitRegistry getInstance() {
		return _instance;
	}

	public void register(String guid, Object waiter) {
		_waiters.put(guid, waiter);
	}

	public Object remove(String guid) {
		return _waiters.remove(guid);
	}

	public Object get(String guid) {
		return _waiters.get(guid);
	}
}
