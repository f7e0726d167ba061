package com.galtetia.deferred.action;

import java.util.Base64;

/**
 * Base64 codec for the <!ENCODED!> column values written by DBHandler and read back by
 * DBTargetAction when deferred.varchar.encode is set.
 */
public final class Encoder {

	private Encoder() {
	}

	/**
	 * Encode bytes to Base64 text.
	 * 
	 * @param data
	 *            bytes
	 * @param lineSep
	 *            true to break lines every 76 characters
	 * @return Base64 text
	 */
	public static String encodeToString(byte[] data, boolean lineSep) {
		if (data == null)
			return null;
		return lineSep ? Base64.getMimeEncoder().encodeToString(data) : Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decode Base64 text; line breaks are skipped.
	 * 
	 * @param s
	 *            Base64 text
	 * @return bytes
	 */
	public static byte[] decode(String s) {
		if (s == null)
			return null;
		return Base64.getMimeDecoder().decode(s);
	}
}
