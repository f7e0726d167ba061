package com.galtetia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtetia.common.TestSupport;

import org.junit.Test;

public class SeedManagerTest {

	@Test
	public void passwordRoundTrip() throws Exception {
		TestSupport.init();
		String enc = SeedManager.applPassword("e", "secret-pw");
		assertFalse(enc.contains("secret"));
		assertEquals("secret-pw", SeedManager.applPassword("d", enc));
	}
}
