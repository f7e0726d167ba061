package com.galtetia.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;

/**
 * A file is put to servers on loopback: over FTP with the handler FileHandlerManager builds from
 * the system's rules (stored in MariaDB, served by the rule cache), over FTPS, SFTP and SCP with
 * handlers built from the same properties directly.
 */
public class FileTransferTest {

	@Test
	public void putsFileOverEachProtocol() throws Exception {
		RuleDBAdminTest.derbyLib();
		TestSupport.runDdl("config/schema-rule.sql");
		File work = Files.createTempDirectory("ut-ftp").toFile();
		File home = new File(work, "home");
		home.mkdirs();
		File local = new File(work, "local.txt");
		try (FileWriter w = new FileWriter(local)) {
			w.write("hello\n");
		}

		// FTP and explicit FTPS (AUTH TLS) listeners of one Apache FtpServer
		File ks = new File(work, "ftps.jks");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "ftps", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit",
				"-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
		assertEquals(0, p.waitFor());
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		FtpServerFactory sf = new FtpServerFactory();
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setPassiveAddress("127.0.0.1");
		ListenerFactory plain = new ListenerFactory();
		plain.setServerAddress("127.0.0.1");
		plain.setPort(0);
		plain.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		sf.addListener("default", plain.createListener());
		ListenerFactory tls = new ListenerFactory();
		tls.setServerAddress("127.0.0.1");
		tls.setPort(0);
		tls.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(ks);
		ssl.setKeystorePassword("changeit");
		tls.setSslConfiguration(ssl.createSslConfiguration());
		sf.addListener("ftps", tls.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ut");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		FtpServer ftp = sf.createServer();
		ftp.start();

		// SFTP subsystem and scp (plus the shell commands the SCP handler runs) of MINA SSHD
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File(work, "host.ser").toPath());
		keys.setAlgorithm("EC");
		sshd.setKeyPairProvider(keys);
		sshd.setPasswordAuthenticator((u, pw, s) -> "ut".equals(u) && "pw".equals(pw));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setCommandFactory(new ScpCommandFactory.Builder()
				.withDelegate((channel, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", cmd).createShell(channel)).build());
		sshd.start();
		String userHome = System.getProperty("user.home");
		File ssh = new File(work, ".ssh");
		ssh.mkdirs();
		KeyPair hostKey = keys.loadKeys(null).iterator().next();
		try (FileWriter w = new FileWriter(new File(ssh, "known_hosts"))) {
			w.write("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
		}
		System.setProperty("user.home", work.getPath());
		try {
			storeFtpSystem("UTC3", sf.getListener("default").getPort());
			RuleDBAdmin admin = RuleDBAdmin.getInstance();
			admin.startAll();
			try {
				FileHandler handler = FileHandlerManager.getInstance().getFileHandler("UTC3SYS", 1, 0, 0);
				assertTrue(handler instanceof FTPHandler);
				handler.directPut(local.getPath(), "/ftp.txt", 0);
				// overwrite mode 1 through a temporary name that is renamed to the target
				FileInfo dest = new FileInfo();
				dest._path = "/";
				dest._name = "tmp.txt";
				handler.put(local.getPath(), dest, 0, 1, true);
				FileHandlerManager.getInstance().freeFileHandler(handler);
			} finally {
				admin.shutdownAll();
			}
			// with a mode to set (the server refuses SITE CHMOD; permission errors are ignored by default)
			put(new FTPSHandler(), 3, sf.getListener("ftps").getPort(), local, "/ftps.txt", 644);
			put(new SFTPFileHandler(), 1, sshd.getPort(), local, new File(home, "sftp.txt").getPath(), 0);
			put(new SCPFileHandler(), 2, sshd.getPort(), local, new File(home, "scp.txt").getPath(), 0);
			// server to server through the SCP target's output stream
			FileHandler source = connect(new SFTPFileHandler(), 1, sshd.getPort());
			FileHandler target = connect(new SCPFileHandler(), 2, sshd.getPort());
			try {
				source.retrieveRemote(new File(home, "sftp.txt").getPath(), target, new File(home, "scp2.txt").getPath(), 1, false, 0);
			} finally {
				source.disconnect();
				target.disconnect();
			}
		} finally {
			System.setProperty("user.home", userHome);
			ftp.stop();
			sshd.stop();
		}
		for (String name : new String[] { "ftp.txt", "tmp.txt", "ftps.txt", "sftp.txt", "scp.txt", "scp2.txt" })
			assertEquals(name, "hello\n", new String(Files.readAllBytes(new File(home, name).toPath())));
	}

	@Test
	public void koParserReadsUnixListingLine() throws Exception {
		TestSupport.init();
		FTPFile file = new com.galtetia.common.file.parser.KOFTPEntryParser().parseFTPEntry("-rw-r--r-- 1 ut ut 6 Jan  1 10:00 ftp.txt");
		assertEquals("ftp.txt", file.getName());
		assertEquals(6, file.getSize());
	}

	/** The rows of one FTP system on loopback: id+"SYS" with application id+"APP" on server id+"SVR". */
	public static void storeFtpSystem(String id, int port) throws Exception {
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "AppSystem where systemID", "ApplicationInfo where systemid",
					"Application where ApplicationID", "FileApplication where ApplicationID", "Server where ServerId" })
				st.execute("delete from " + t + " like '" + id + "___'");
			st.execute("insert into AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit)"
					+ " values ('" + id + "SYS', 'ut ftp', '0', 'N', 'N', 'N', 0)");
			st.execute("insert into ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex,"
					+ " healthcheckinterval, applicationid, serverid) values ('" + id + "SYS', 'R', 0, 'Y', 1, 0, 0, '" + id + "APP', '" + id + "SVR')");
			PreparedStatement ps = c.prepareStatement("insert into Application (ApplicationID, ApplicationName, portNumber, AppUserID,"
					+ " AppUserPwd, applicationType) values ('" + id + "APP', 'ut ftp', ?, 'ut', ?, 'F')");
			ps.setInt(1, port);
			ps.setString(2, SeedManager.applPassword("e", "pw"));
			ps.executeUpdate();
			st.execute("insert into FileApplication (ApplicationID, filenameEncoding, ftpmode, protocol, ignoreCheckSize, ftpRetryCount)"
					+ " values ('" + id + "APP', 'UTF-8', 'N', 0, 'N', 1)");
			st.execute("insert into Server (ServerId, ServerName, ipAddress) values ('" + id + "SVR', 'loopback', '127.0.0.1')");
		}
	}

	private static void put(FileHandler handler, int protocol, int port, File local, String remote, int permission)
			throws Exception {
		connect(handler, protocol, port);
		try {
			handler.directPut(local.getPath(), remote, permission);
		} finally {
			handler.disconnect();
		}
	}

	private static FileHandler connect(FileHandler handler, int protocol, int port) throws Exception {
		Hashtable props = new Hashtable();
		props.put("file.host.count", 1);
		props.put("file.host.0", "127.0.0.1");
		props.put("file.port.0", port);
		props.put("file.user.0", "ut");
		props.put("file.password.0", "pw");
		props.put("file.protocol", protocol);
		props.put("file.retryCount", 1);
		props.put("system.id", "UTC3");
		handler.init(props);
		handler.connect();
		return handler;
	}
}
