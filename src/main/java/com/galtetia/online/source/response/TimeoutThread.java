/*
 * Background timer paired with a ResponseWaiter: run waits on this thread's monitor until the
 * deadline passes or cancel is called, then signals the owner so that its await returns. The
 * waiter's complete stores the result, cancels, and calls wake to end the wait early.
 */
package com.galtetia.online.source.response;

/**
 * time out thread.
 */
public final class TimeoutThread extends Thread {

	private boolean running;
	private boolean cancelled;
	private Object result;
	private long deadline;
	private ResponseWaiter owner;

	/**
	 * TimeoutThread.
	 * 
	 * @param owner
	 *            owner
	 * @param timeout
	 *            timeout
	 */
	public TimeoutThread(ResponseWaiter owner, long timeout) {
		this.owner = owner;
		this.running = false;
		this.cancelled = false;
		// The deadline is fixed at construction, so time before start counts against the timeout;
		// for example, 3000 ms built at time t ends at t+3000.
		this.deadline = System.currentTimeMillis() + timeout;
	}

	/**
	 * run.
	 */
	@Override
	public final void run() {
		running = true;
		while ((!cancelled) && running) {
			if (deadline <= System.currentTimeMillis()) {
				break; // timed out
			}
			waitUntilDeadline();
		}
		running = false;
		owner.signal();
		running = false;
		this.interrupt();
	}

	private synchronized void waitUntilDeadline() {
		try {
			long remaining = deadline - System.currentTimeMillis();
			// A cancel that lands before this check skips the wait; wake only notifies a wait
			// already in progress.
			if (cancelled) {
				// no waiting
			} else if (remaining > 0) {
				wait(remaining);
			}
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * wake.
	 */
	public final void wake() {
		try {
			notifyWaiter();
		} catch (Throwable ex) {
		}
	}

	private synchronized void notifyWaiter() {
		notify();
	}

	/**
	 * cancel.
	 * 
	 * @param force
	 *            force
	 */
	public final void cancel(boolean force) {
		cancelled = true;
	}

	/**
	 * getResult.
	 * 
	 * @return result
	 */
	public final Object getResult() {
		return result;
	}

	/**
	 * setResult.
	 * 
	 * @param result
	 *            result
	 */
	public final void setResult(Object result) {
		this.result = result;
	}
}
