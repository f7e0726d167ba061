package com.galtetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.util.customwidget.Migrator;

import com.galtetia.util.agent.rule.RuleExportImportTest;

/**
 * RestoreVersion puts the files of the last patch's backup (ISM_HOME/.patch.txt names it) back
 * in place and keeps the patched ones as <name>.<version>.bad. It reads ISM_HOME from the
 * environment, so it runs in a child JVM started behind the licence check. InstallCert adds the
 * certificate a TLS server on loopback sends to a new key store, and with that store finds it trusted.
 */
public class SmallToolsTest {

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void restoresLastPatchBackup() throws Exception {
		File home = Files.createTempDirectory("utrestore").toFile();
		write(new File(home, ".patch.txt"), "v2\n");
		write(new File(home, "backup/v2/lib/a.jar"), "old");
		write(new File(home, "lib/a.jar"), "new");

		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), RuleExportImportTest.class.getName(), RestoreVersion.class.getName());
		pb.environment().put("ISM_HOME", home.getPath());
		assertEquals(0, pb.inheritIO().start().waitFor());

		assertEquals("old", read(new File(home, "lib/a.jar")));
		assertEquals("new", read(new File(home, "lib/a.jar.v2.bad")));
	}

	@Test
	public void installsServerCertificate() throws Exception {
		File dir = Files.createTempDirectory("utcert").toFile();
		File server = new File(dir, "server.p12");
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "srv",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore",
				server.getPath(), "-storepass", "secret1").inheritIO().start().waitFor());
		KeyStore serverKeys = KeyStore.getInstance("PKCS12");
		serverKeys.load(new FileInputStream(server), "secret1".toCharArray());
		KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
		empty.load(null, null);
		File in = new File(dir, "in.ks");
		try (FileOutputStream out = new FileOutputStream(in)) {
			empty.store(out, "changeit".toCharArray());
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(serverKeys, "secret1".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		final SSLServerSocket listener = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1,
				java.net.InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			for (int i = 0; i < 2; i++)
				try (SSLSocket s1 = (SSLSocket) listener.accept()) {
					s1.startHandshake();
				} catch (Exception expected) {
					// the first time the client does not trust the certificate yet
				}
		});
		accept.start();

		File out = new File(dir, "out.ks");
		InputStream stdin = System.in;
		System.setIn(new ByteArrayInputStream("1\n".getBytes()));
		try {
			InstallCert.main(new String[] { "-h", "127.0.0.1", "-p", String.valueOf(listener.getLocalPort()), "-in",
					in.getPath(), "-out", out.getPath(), "-outp", "secret2" });
		} finally {
			System.setIn(stdin);
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("q\n".getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			InstallCert.main(new String[] { "-h", "127.0.0.1", "-p", String.valueOf(listener.getLocalPort()), "-in",
					out.getPath(), "-inp", "secret2", "-out", out.getPath(), "-outp", "secret2" });
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
			listener.close();
		}
		assertTrue(printed.toString(), printed.toString().contains("No errors, certificate is already trusted"));
		KeyStore added = KeyStore.getInstance(KeyStore.getDefaultType());
		added.load(new FileInputStream(out), "secret2".toCharArray());
		assertEquals(serverKeys.getCertificate("srv"), added.getCertificate("127.0.0.1-1"));
	}

	/** Migrator exports a custom widget to a file and imports it back under ids starting with 'U'. */
	@Test
	public void migratesCustomWidget() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		Connection c = TestSupport.connect();
		c.createStatement().execute("delete from customwidget where widgetid in ('wutmig', 'Uutmig')");
		c.createStatement().execute("delete from customwidgetdata where widgetid in ('wutmig', 'Uutmig')");
		c.createStatement().execute("insert into customwidget values ('wutmig', null, null)");
		c.createStatement().execute("insert into customwidgetdata values ('wutmig')");
		String file = new File(Files.createTempDirectory("utmig").toFile(), "widget.dat").getPath();
		Migrator.main(new String[] { "-i", "wutmig", "-c", "export", "-f", file });
		Migrator.main(new String[] { "-i", "wutmig", "-c", "import", "-f", file });
		ResultSet rs = c.createStatement().executeQuery(
				"select (select count(*) from customwidget where widgetid = 'Uutmig'), (select count(*) from customwidgetdata where widgetid = 'Uutmig')");
		rs.next();
		assertEquals(1, rs.getInt(1));
		assertEquals(1, rs.getInt(2));
		c.createStatement().execute("delete from customwidget where widgetid in ('wutmig', 'Uutmig')");
		c.createStatement().execute("delete from customwidgetdata where widgetid in ('wutmig', 'Uutmig')");
		c.close();
	}
}
