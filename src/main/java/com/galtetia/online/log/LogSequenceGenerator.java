/*
 * Generates increasing numeric log sequence numbers: the current milliseconds modulo 10^12, times
 * ten, raised if needed so that each value exceeds the previous one, then shifted two decimal
 * places to append a process digit (0–9, otherwise 0) and the configured server prefix.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

public class LogSequenceGenerator
{
	private static long before = 0L;
	private static String strProcessPrefix = System.getProperty("process.prefix");
	private static int serverPrefix = Common.getPropertyInt("online.log.prefix",1);

	public static long getNext(String interfaceId)
	{
		int processPrefix = 0;

		if(strProcessPrefix!=null)
			processPrefix = Integer.parseInt(strProcessPrefix);

		if(processPrefix < 0 || processPrefix > 9)
			processPrefix = 0;

		long current = (System.currentTimeMillis() % 1000000000000L ) * 10L;
		long seq = getUid( current );

		// With seq 2345678901230, process prefix 3 and server prefix 1, this gives
		// 234567890123031.
		long rtn = seq * 100L + processPrefix * 10L + serverPrefix;

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("LogSequenceGenerator create seq["+rtn+"]");
		}
		
		return rtn;
	}

	/**
	 * Synchronized so that two calls within the same millisecond still get distinct, increasing
	 * values.
	 */
	private static synchronized long getUid( long n )
	{
		if( n <= before )
			n = before + 1;

		before = n;

		return n;
	}
}
