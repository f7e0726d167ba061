package com.galtetia.common.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class LicenseReaderTest {

	@Test
	public void refusesMissingAndForgedLicence() throws Exception {
		try {
			LicenseReader.validate(new File("target/no-such.license").getPath());
			fail("a missing licence file must be refused");
		} catch (LicenseException expected) {
		}
		File forged = File.createTempFile("ism", ".license");
		forged.deleteOnExit();
		try (FileWriter w = new FileWriter(forged)) {
			w.write("Customer: test\nExpiration: never\nLicensed IP: 127.0.0.1\nLicense Key: 5A5A5A5A\nService Limitation: 10\n");
		}
		try {
			LicenseReader.validate(forged.getPath());
			fail("a licence whose key does not match its lines must be refused");
		} catch (LicenseException expected) {
			assertTrue(expected.getMessage() != null);
		}
	}
}
