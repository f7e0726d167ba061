/*
 * Tracks outstanding tasks: increment raises the count and sets started, decrement lowers it, and
 * both wake every thread blocked in awaitStarted or awaitZero.
 */
package com.galtetia.online.source.threadPool;

public final class TaskCounter {
	private int count;
	private boolean started;

	public TaskCounter() {
		this.count = 0;
		this.started = false;
	}

	/**
	 * An interrupt ends the wait quietly, so this can return while count is still above zero.
	 */
	public final synchronized void awaitZero() {
		try {
			while (this.count > 0) {
				wait();
			}
		}
		catch (InterruptedException e) {
		}
	}

	public final synchronized void awaitStarted() {
		try {
			while (!this.started) {
				wait();
			}
		}
		catch (InterruptedException e) {
		}
	}

	public final synchronized int increment() {
		++this.count;
		this.started = true;
		notifyAll();
		return this.count;
	}

	public final synchronized void decrement() {
		--this.count;
		notifyAll();
	}

	/**
	 * Leaves started as it was and wakes no waiters.
	 */
	public final synchronized void reset() {
		this.count = 0;
	}

}
