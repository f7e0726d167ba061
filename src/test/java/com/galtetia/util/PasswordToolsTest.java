package com.galtetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * A password encrypted by PasswordEncryptor comes back from PasswordDecryptor.
 */
public class PasswordToolsTest {

	@Test
	public void roundTrip() throws Exception {
		String encrypted = run(true, "s3cret-Pw");
		assertFalse(encrypted.length() == 0 || encrypted.equals("s3cret-Pw"));
		assertEquals("s3cret-Pw", run(false, encrypted));
	}

	private static String run(boolean encrypt, String arg) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			if (encrypt) {
				PasswordEncryptor.main(new String[] { arg });
			} else {
				PasswordDecryptor.main(new String[] { arg });
			}
		} finally {
			System.setOut(out);
		}
		return captured.toString().trim();
	}
}
