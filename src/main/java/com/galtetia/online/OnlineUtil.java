/*
 * Static helpers for online processing: one builds a Router from a configured class name, the
 * others cut a byte message down to a configured length for logging.
 */
package com.galtetia.online;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.Router;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;

public class OnlineUtil {
	/**
	 * load router class named by Common.getProperty("online.router.class").
	 * 
	 * @return a new instance of the configured router class
	 * @throws com.galtetia.common.route.exception.RouteException
	 */
	public static Router loadRouter() throws RouteException {
		String routerName;
		// A missing online.router.class property fails at once with ONL_ROUTE_CLASS_NOT_DEFINED,
		// before any class loading is tried.
		if ((routerName = Common.getProperty("online.router.class")) == null) throw new RouteException(ErrorCode.ONL_ROUTE_CLASS_NOT_DEFINED);

		Router router;
		try {
			router = (Router) ISMClassLoader.newInstance(routerName);
		}
		catch (ISMException e) {
			// Loader failures are rewrapped so callers only handle RouteException, keeping the
			// original error code and params.
			throw new RouteException(e.getErrorCode(), e.getParams(), e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("OnlineUtil.loadRouter - " + routerName);
		return router;
	}

	public static byte[] trimToMaxBytes(byte[] input) {
		if (input == null) return null;

		int maxLength = Common.getPropertyInt("online.message.logmax", 1024);
		// Room for maxLength bytes plus a three-byte "..." marker. With the default 1024, a
		// 2000-byte input becomes 1027 bytes. An input of 1024 bytes or less is returned as the
		// same array.
		byte[] max = new byte[maxLength + 3];
		if (input.length > maxLength) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("trim message since message length is longer than max [" + maxLength + "]bytes");
			}
			System.arraycopy(input, 0, max, 0, maxLength);
			System.arraycopy("...".getBytes(), 0, max, maxLength, 3);
		}
		else
			return input;
		return max;
	}

	public static String trimToMaxString(byte[] input) {
		byte[] result = OnlineUtil.trimToMaxBytes(input);
		// Decodes with the platform default charset, so a cut in the middle of a multibyte
		// character can leave a broken last character.
		return new String(result);
	}
}
