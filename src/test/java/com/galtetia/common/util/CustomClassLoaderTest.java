package com.galtetia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.galtetia.common.TestSupport;
import com.galtetia.common.exception.ISMException;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

/** A handler class outside the class path is loaded by name from a custom class folder. */
public class CustomClassLoaderTest {

	@Test
	public void loadsHandlerFromCustomFolder() throws Exception {
		TestSupport.init();
		File dir = Files.createTempDirectory("ut-custom").toFile();
		File src = new File(dir, "ut/custom/Greeter.java");
		src.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(src)) {
			w.write("package ut.custom; public class Greeter { public String toString() { return \"custom greeter\"; } }");
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", src.getPath()));
		src.delete();

		CustomClassLoader loader = CustomClassLoader.getInstance(getClass().getClassLoader(), dir.getPath());
		ISMClassLoader.initLoader(loader);
		try {
			Object handler = ISMClassLoader.newInstance("ut.custom.Greeter");
			assertEquals("custom greeter", handler.toString());
			assertSame(loader, handler.getClass().getClassLoader());
			// a plain file in the folder is found as a resource that can be read
			try (FileWriter w = new FileWriter(new File(dir, "ut/custom/greeting.txt"))) {
				w.write("hello");
			}
			try (InputStream in = loader.getResource("ut/custom/greeting.txt").openStream()) {
				assertEquals("hello", new String(in.readAllBytes()));
			}
			try {
				ISMClassLoader.loadClass("ut.custom.Missing");
				fail("a missing class must be reported");
			} catch (ISMException expected) {
				assertEquals(7, expected.getErrorCode());
			}
		} finally {
			ISMClassLoader.initLoader(ISMClassLoader.class.getClassLoader());
		}
	}
}
