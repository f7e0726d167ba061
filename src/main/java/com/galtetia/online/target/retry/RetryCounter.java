/*
 * Mutable attempt count that starts at one and rises by one per increment.
 */
package com.galtetia.online.target.retry;

public final class RetryCounter {
	private int count = 0;
	public RetryCounter(int count) {
		this.count = 1;
	}
	public final int getCount() {
		return count;
	}
	public final void increment() {
		count++;
	}
}
