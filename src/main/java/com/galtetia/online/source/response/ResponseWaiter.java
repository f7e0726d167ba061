package com.galtetia.online.source.response;

/**
 * response waiter.
 */
public final class ResponseWaiter {

	private boolean signaled = false;

	private long time_out;

	/**
	 * ResponseWaiter.
	 * 
	 * @param timeout
	 *            timeout
	 */
	public ResponseWaiter(long timeout) {
		this.time_out = timeout;
	}

	/**
	 * wait for response.
	 * 
	 * @param guid
	 *            guid
	 * @return the result set by complete, or null if none was set.
	 * @exception Exception
	 */
	public final Object await(String guid) throws Exception {
		// The watching thread is registered under the guid so complete() on another thread can
		// find it.
		WaitRegistry manager = WaitRegistry.getInstance();
		// Create watching thread.
		TimeoutThread timeih = new TimeoutThread(this, time_out);
		timeih.start();
		manager.register(guid, timeih);
		// Wait a signal(response)
		waitSignal();
		manager.remove(guid);
		// Null here means the wait ended by timeout without a result.
		return timeih.getResult();
	}

	/**
	 * Complete the response waiter.
	 * 
	 * @param guid
	 *            guid
	 * @param message
	 *            message
	 * @exception Exception
	 * @return the message, or null if no waiter is registered for the guid.
	 */
	public final Object complete(String guid, Object message) throws Exception {
		WaitRegistry manager = WaitRegistry.getInstance();
		TimeoutThread timeih = (TimeoutThread) manager.get(guid);
		// The waiter may not be registered yet, so the lookup is retried once after 10 ms.
		if (timeih == null) {
			// retry once after 10 ms
			Thread.sleep(10);
			timeih = (TimeoutThread) manager.get(guid);
			if (timeih == null)
				return null;
		}
		// Set a result
		timeih.setResult(message);
		// signal the setted result
		signaled = true;
		timeih.cancel(true);
		timeih.wake();
		return message;
	}

	private synchronized void waitSignal() {
		try {
			while (signaled == false) {
				wait(30);
			}
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * signal.
	 */
	public final synchronized void signal() {
		signaled = true;
		try {
			notify();
		} catch (Throwable ex) {
		}
	}
}
