package com.galtetia.common.util;

import com.galtetia.common.Common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Reversible password cipher: SEED (128 bit key, ECB, PKCS#7 padding), Base64 text.
 * The key is common.security.key (its UTF-8 bytes, cut or zero-padded to 16 bytes);
 * DEFAULT_KEY when the property is not set.
 */
public class SeedManager {

	private static final String DEFAULT_KEY = "ism.security.key";

	/**
	 * @param mode "e" encrypts the text, "d" decrypts it
	 */
	public static String applPassword(String mode, String text) throws Exception {
		boolean encrypt = "e".equals(mode);
		if (!encrypt && !"d".equals(mode))
			throw new IllegalArgumentException("mode must be e or d: " + mode);

		byte[] key = Arrays.copyOf(Common.getProperty(Common._KEY_SECURITY_KEY, DEFAULT_KEY)
				.getBytes(StandardCharsets.UTF_8), 16);
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
		cipher.init(encrypt, new KeyParameter(key));

		byte[] in = encrypt ? text.getBytes(StandardCharsets.UTF_8) : Base64.getDecoder().decode(text.trim());
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);

		return encrypt ? Base64.getEncoder().encodeToString(Arrays.copyOf(out, len))
				: new String(out, 0, len, StandardCharsets.UTF_8);
	}
}
