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
		TimeoutThread timeoutThread = new TimeoutThread(this, time_out);
		timeoutThread.start();
		manager.register(guid, timeoutThread);
		// Wait a signal(response)
		waitSignal();
		manager.remove(guid);
		// Null here means the wait ended by timeout without a result.
		return timeoutThread.getResult();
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
		TimeoutThread timeoutThread = (TimeoutThread) manager.get(guid);
		// The waiter may not be registered yet, so the lookup is retried once after 10 ms.
		if (timeoutThread == null) {
			// retry once after 10 ms
			Thread.sleep(10);
			timeoutThread = (TimeoutThread) manager.get(guid);
			if (timeoutThread == null)
				return null;
		}
		// Set a result
		timeoutThread.setResult(message);
		// signal the setted result
		signaled = true;
		timeoutThread.cancel(true);
		timeoutThread.wake();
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
