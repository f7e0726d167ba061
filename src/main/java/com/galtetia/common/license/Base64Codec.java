/*
 * Converts hex text to bytes and decodes standard Base64 from bytes; LicenseReader chains fromHex
 * then decode to unpack a license key.
 */
package com.galtetia.common.license;

import java.util.Arrays;

public final class Base64Codec {

	private static final char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	private static final int[] DECODE_TABLE = new int[256];
	static {
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = BASE64_CHARS.length; --i >= 0;)
			DECODE_TABLE[BASE64_CHARS[i]] = i;
		// Index 61 is ASCII '=', so padding decodes as zero bits and counts toward the
		// multiple-of-four length check.
		DECODE_TABLE[61] = 0;
	}

	public static byte[] decode(byte[] data) {
		int len = data.length;

		int omit = 0;
		for (int i = len; --i >= 0;)
			if (DECODE_TABLE[data[i] & 0xFF] < 0)
				++omit;
		if ((len - omit) % 4 != 0)
			return null;
		// count trailing '=' padding, the first byte is never inspected
		int hit = 0;
		// 'A' also maps to 0, so trailing 'A' characters are walked past, but only '=' is counted.
		for (int i = len; --i > 0 && DECODE_TABLE[data[i] & 0xFF] <= 0;)
			if (data[i] == 61)
				++hit;
		// Example: "QUI=" has 4 valid characters, giving 4*6/8 = 3 bytes, minus 1 pad, so 2 bytes.
		byte[] outBuff = new byte[(((len - omit) * 6) >> 3) - hit];

		int count = 0;
		for (int sp = 0; sp < outBuff.length;) {
			int bits = 0;
			for (int j = 0; j < 4; j++) {
				int base64Digit = DECODE_TABLE[data[count++] & 0xFF];
				if (base64Digit >= 0)
					bits |= base64Digit << (18 - j * 6);
				else
					--j;
			}

			outBuff[sp++] = (byte) (bits >> 16);
			if (sp < outBuff.length) {
				outBuff[sp++] = (byte) (bits >> 8);
				if (sp < outBuff.length)
					outBuff[sp++] = (byte) bits;
			}
		}
		return outBuff;
	}

	public static byte[] fromHex(String hex) {
		char[] myChar = hex.toCharArray();
		// Each byte comes from two hex digits; with an odd length, the last two-character slice
		// runs past the array and throws.
		byte[] byteData = new byte[myChar.length / 2];
		for (int i = 0, j = 0; i < myChar.length; i += 2, j++) {
			String strData = new String(myChar, i, 2);
			byteData[j] = (byte) Integer.parseInt(strData, 16);
		}
		return byteData;
	}

}
