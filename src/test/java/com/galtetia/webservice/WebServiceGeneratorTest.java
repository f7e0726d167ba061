package com.galtetia.webservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.galtetia.common.TestSupport;

/**
 * D6: WebServiceGenerator makes the folders, the service class, services.xml and build.xml of a
 * service from the templates and builds the .aar with Ant.
 */
public class WebServiceGeneratorTest {

	@Test
	public void generatesAndBuildsServiceProject() throws Exception {
		TestSupport.init();
		File root = new File("target/ws-test-" + System.nanoTime());
		root.mkdirs();
		String tpl = new File("src/main/resources/com/galtetia/webservice/template").getAbsolutePath();
		File conf = new File(root, "ism.ws.conf");
		FileWriter w = new FileWriter(conf);
		w.write("ism.initial.path=" + root.getAbsolutePath() + "/\n"
				+ "ism.projectname=d6\nism.package.name=ism,com,projects,d6\nism.packname=ism.com.projects.d6\n"
				+ "ism.templet.java.path=" + tpl + "\nism.templet.java.name=service.java.ftl\n"
				+ "ism.templet.xml.path=" + tpl + "\nism.templet.xml.name=services.xml.ftl\n"
				+ "ism.templet.build.path=" + tpl + "\nism.templet.build.name=build.xml.ftl\n");
		w.close();
		System.setProperty("ism.ws.conf", conf.getPath());

		// surefire sets the system property basedir, which Ant would take for the project's base
		String basedir = System.clearProperty("basedir");
		try {
			WebServiceGenerator.main(new String[] { "D6Echo" });
		} finally {
			if (basedir != null)
				System.setProperty("basedir", basedir);
		}

		File aar = new File(root, "D6Echo/build/D6Echo.aar");
		assertTrue(aar.isFile());
		ZipFile zip = new ZipFile(aar);
		try {
			assertNotNull(zip.getEntry("ism/com/projects/d6/D6Echo.class"));
			assertNotNull(zip.getEntry("META-INF/services.xml"));
		} finally {
			zip.close();
		}
	}
}
