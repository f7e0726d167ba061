package com.galtetia.webservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * WebServiceGenerator, started as the README says (-Dism.ws.conf=config/ism.ws.conf, from the
 * project root), makes the folders, the service class, services.xml and build.xml of a service
 * under var/ws/ from the templates and builds the .aar with Ant.
 */
public class WebServiceGeneratorTest {

	@Test
	public void generatesAndBuildsServiceProject() throws Exception {
		File project = new File("var/ws/D6Echo");
		if (project.exists())
			try (Stream<Path> s = Files.walk(project.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		System.setProperty("ism.ws.conf", "config/ism.ws.conf");

		// surefire sets the system property basedir, which Ant would take for the project's base
		String basedir = System.clearProperty("basedir");
		try {
			WebServiceGenerator.main(new String[] { "D6Echo" });
		} finally {
			if (basedir != null)
				System.setProperty("basedir", basedir);
		}

		File aar = new File(project, "build/D6Echo.aar");
		assertTrue(aar.isFile());
		ZipFile zip = new ZipFile(aar);
		try {
			assertNotNull(zip.getEntry("ism/com/projects/sample/D6Echo.class"));
			assertNotNull(zip.getEntry("META-INF/services.xml"));
		} finally {
			zip.close();
		}
	}
}
