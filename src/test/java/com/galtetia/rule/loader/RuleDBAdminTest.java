package com.galtetia.rule.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.rule.entity.Field;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/** RuleDBAdmin starts the Derby cache server on loopback; rules are saved, exported, removed and imported. */
public class RuleDBAdminTest {

	private static File lib;

	/**
	 * RuleDBAdmin runs Derby in a child JVM with $ISM_LIB/ism.jar on its class path: here a
	 * manifest-only jar naming the Derby jars this test runs with (target/lib is not built yet when
	 * the tests run).
	 */
	public static synchronized void derbyLib() throws Exception {
		TestSupport.init();
		if (lib != null)
			return;
		lib = Files.createTempDirectory("ismlib").toFile();
		StringBuilder cp = new StringBuilder();
		for (String c : new String[] { "org.apache.derby.drda.NetworkServerControl", "org.apache.derby.impl.jdbc.EmbedConnection",
				"org.apache.derby.shared.api.DerbyModuleAPI", "org.apache.derby.jdbc.EmbeddedDriver" })
			cp.append(Class.forName(c).getProtectionDomain().getCodeSource().getLocation()).append(' ');
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.toString().trim());
		new JarOutputStream(new FileOutputStream(new File(lib, "ism.jar")), mf).close();
		LinkedHashSet<String> keys = new LinkedHashSet<String>(Arrays.asList(Common._envKeys));
		keys.add("ISM_LIB");
		keys.add("ISM_PROPERTIES");
		HashMap<String, String> values = new HashMap<String, String>(Common._env);
		values.put("ISM_LIB", lib.getAbsolutePath());
		values.put("ISM_PROPERTIES", new File("config").getAbsolutePath());
		Common.setEnv(keys.toArray(new String[0]), values);
	}

	@Test
	public void cacheServerSaveExportImport() throws Exception {
		derbyLib();
		RuleDBAdmin admin = RuleDBAdmin.getInstance();
		admin.startAll();
		try {
			RuleDBManager fields = new RuleDBManager("fld");
			fields.save("TFT_R1", 0, new Field("TFT_R1", "r1", "C", 7, null, null, "L"));
			assertEquals(7, ((Field) fields.get("TFT_R1", 0)).getLength());

			File export = File.createTempFile("rulecache", ".export");
			RuleCacheDBAdmin.main(new String[] { "-c", "export", "-f", export.getPath() });
			fields.remove("TFT_R1", 0);
			assertNull(fields.get("TFT_R1", 0));
			RuleCacheDBAdmin.main(new String[] { "-c", "import", "-f", export.getPath() });
			assertEquals(7, ((Field) fields.get("TFT_R1", 0)).getLength());
			RuleCacheDBAdmin2.main(new String[] { "-c", "s" });
		} finally {
			admin.shutdownAll();
		}
	}
}
