/*
 * Shared guard that limits asynchronous retries by elapsed time and by per-key attempt count,
 * throwing ISMException with ONL_ASYNC_MAX_LIMIT once a limit is passed. Counters live in one
 * Hashtable, are created on a key's first check and are dropped only through removeCounter. Every
 * method that touches them is synchronized on the single instance.
 */
package com.galtetia.online.target.retry;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;

import java.util.Date;
import java.util.Hashtable;

public final class AsyncRetryGuard {
	private static AsyncRetryGuard instance = new AsyncRetryGuard();
	private Hashtable counters = new Hashtable();

	public static AsyncRetryGuard getInstance() {
		if (instance == null)
			instance = new AsyncRetryGuard();
		return instance;
	}

	public final synchronized void checkTimeout(long startTime, int maxTime)
			throws ISMException {
		// maxTime is in seconds, and zero or negative disables the check; for example a start of
		// 1000 ms with maxTime 5 gives a deadline of 6000 ms.
		if (maxTime > 0) {
			long curr = System.currentTimeMillis();
			long after = startTime + maxTime * 1000;
			if (after < curr) {
				StringBuffer sb = new StringBuffer();
				sb.append("Async Retry timeout : ").append("max {} sec,")
						.append(" message time {}[{}],")
						.append(" current time {}[{}]");
				String msg = sb.toString();
				DefaultLogger.logE(msg, maxTime, new Date(startTime),
						startTime, new Date(curr), curr);
				throw new ISMException(
						ErrorCode.ONL_ASYNC_MAX_LIMIT,
						new String[] { "time : " + maxTime });
			}
		}
	}

	public final synchronized void checkRetryCount(String key, int maxCount)
			throws ISMException {
		if (maxCount > 0) {
			RetryCounter rc = (RetryCounter) counters.get(key);

			// Example with maxCount 3: the first call creates the counter at 1 and raises it to 2,
			// the second raises it to 3, and the third throws.
			if (rc == null) {
				rc = new RetryCounter(1);
				counters.put(key, rc);

				StringBuffer sb = new StringBuffer();
				sb.append("AsyncRetry").append(" - ")
						.append("map size : {}");
				String msg = sb.toString();
				DefaultLogger.logN(msg, counters.size());
			}

			if (rc.getCount() < maxCount) {
				rc.increment();
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("Async Retry count : ").append("max {} , ")
						.append("current {}");
				String msg = sb.toString();
				DefaultLogger.logE(msg, maxCount, rc.getCount());
				throw new ISMException(
						ErrorCode.ONL_ASYNC_MAX_LIMIT,
						new String[] { "count : " + maxCount });
			}
		}
	}

	public final synchronized RetryCounter getCounter(String key) {
		return (RetryCounter) counters.get(key);
	}

	public final synchronized void removeCounter(String key) {
		counters.remove(key);
	}
}
