package com.galtetia.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayTest {

	@Test
	public void replaceAllFindsMatchAfterRepeatedFirstByte() {
		assertEquals("xaY", new ByteArray("xaab".getBytes()).replaceAll("ab", "Y").toString());
	}
}
