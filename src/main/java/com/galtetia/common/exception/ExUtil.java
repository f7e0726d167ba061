/*
 * Builds the String[] of message parameters that ISMException stores and that
 * ErrorMessage.getMessage receives when an exception has no message text of its own. Each overload
 * fills the array in the order of its arguments, and numeric arguments are turned into decimal
 * text. The last String-and-array overload copies an existing array into a new one that is one
 * slot longer.
 */
package com.galtetia.common.exception;

/**
 * exception 에서 parameter의 길이
 * 인터페이스의 복잡성을 방지하기 위함
 */
public class ExUtil {

	public static String[] params(int param1) {
		String[] params = new String[1];
		// Concatenating with "" gives the decimal text of the number, so 42 becomes "42" and -3
		// becomes "-3".
		params[0] = param1 + "";
		return params;
	}

	public static String[] params(String param1) {
		String[] params = new String[1];
		params[0] = param1;
		return params;
	}

	public static String[] params(int param1, int param2) {
		String[] params = new String[2];
		params[0] = param1 + "";
		params[1] = param2 + "";
		return params;
	}

	public static String[] params(String param1, int param2) {
		String[] params = new String[2];
		params[0] = param1;
		params[1] = param2 + "";
		return params;
	}

	public static String[] params(long param1, long param2) {
		String[] params = new String[2];
		params[0] = param1 + "";
		params[1] = param2 + "";
		return params;
	}

	
	public static String[] params(String param1, String param2) {
		String[] params = new String[2];
		params[0] = param1;
		params[1] = param2;
		return params;
	}

	public static String[] params(String param1, String param2, String param3) {
		String[] params = new String[3];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		return params;
	}
	
	public static String[] params(String param1, String param2, String param3, String param4) {
		String[] params = new String[4];
		params[0] = param1;
		params[1] = param2;
		params[2] = param3;
		params[3] = param4;
		return params;
	}

	public static String[] params(int param1, int param2, int param3) {
		String[] params = new String[3];
		params[0] = param1 + "";
		params[1] = param2 + "";
		params[2] = param3 + "";
		return params;
	}
	public static String[] params(String param1, int param2, int param3) {
		String[] params = new String[3];
		params[0] = param1;
		params[1] = param2 + "";
		params[2] = param3 + "";
		return params;
	}

	public static String[] params(int param1, int param2, int param3, int param4) {
		String[] params = new String[4];
		params[0] = param1 + "";
		params[1] = param2 + "";
		params[2] = param3 + "";
		params[3] = param4 + "";
		return params;
	}
	public static String[] params(String param1, int param2, int param3, int param4) {
		String[] params = new String[4];
		params[0] = param1;
		params[1] = param2 + "";
		params[2] = param3 + "";
		params[3] = param4 + "";
		return params;
	}
	public static String[] params(String param1, int param2, int param3, int param4,String param5) {
		String[] params = new String[5];
		params[0] = param1;
		params[1] = param2 + "";
		params[2] = param3 + "";
		params[3] = param4 + "";
		// Unlike the other String slots, appending "" here turns a null param5 into the
		// four-character text "null" instead of keeping null.
		params[4] = param5 + "";
		return params;
	}

	
	/**
	 * Returns a new array and leaves oldparams unchanged; a null oldparams gives a one-element
	 * array that holds only param.
	 */
	public static String[] params(String[] oldparams, String param) {
		int size;
		if(oldparams == null) {
			size = 1;
		} else {
			size = oldparams.length + 1;
		}
		String[] params = new String[size];
		int i;
		for (i = 0; oldparams != null && i < oldparams.length; i++) {
			params[i] = oldparams[i];
		}
		// After the loop, i equals the old length, or 0 when oldparams is null, so param goes into
		// the last slot; {"a","b"} plus "c" gives {"a","b","c"}.
		params[i] = param;
		return params;
	}
	
	public static String[] params(int param1, String param2) {
		String[] params = new String[2];
		params[0] = param1 + "";
		params[1] = param2;
		return params;
	}
}
