package com.galtetia.online.target.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.common.TestSupport;
import com.galtetia.common.file.FileTransferTest;
import com.galtetia.common.message.Message;
import com.galtetia.online.target.exception.TargetException;

/**
 * The asynchronous file target puts the message to the file service's path on the target system's
 * FTP server (rows in MariaDB, read directly by the rule cache).
 */
public class FileAsyncTest {

	@Test
	public void failedPutIsReported() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		FileAsync target = fileTarget(port);
		try {
			target.sendToConnector(message(), null, null);
			fail("a put to an FTP server that is down was taken as delivered");
		} catch (TargetException expected) {
		}
	}

	/** Each message takes the pooled FTP connection the one before gave back. */
	@Test
	public void connectionIsGivenBack() throws Exception {
		File home = Files.createTempDirectory("ut-ftp").toFile();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory plain = new ListenerFactory();
		plain.setServerAddress("127.0.0.1");
		plain.setPort(0);
		sf.addListener("default", plain.createListener());
		BaseUser user = new BaseUser();
		user.setName("ut");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(user);
		FtpServer ftp = sf.createServer();
		ftp.start();
		try {
			FileAsync target = fileTarget(sf.getListener("default").getPort());
			target.sendToConnector(message(), null, null);
			target.sendToConnector(message(), null, null);
			assertEquals("hello", new String(Files.readAllBytes(new File(home, "async.txt").toPath())));
			assertEquals(1, ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getTotalConnectionNumber());
		} finally {
			ftp.stop();
		}
	}

	/** A file target of the FTP system D2FSYS on loopback and its file service D2_SVC_FILE. */
	private static FileAsync fileTarget(int port) throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		System.setProperty("RULEDIRECT", "Y");
		FileTransferTest.storeFtpSystem("D2F", port);
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from Service where serviceid = 'D2_SVC_FILE'");
			st.execute("delete from FileService where serviceid = 'D2_SVC_FILE'");
			st.execute("insert into Service (serviceid, servicename, serviceblockflag, servicetype) values ('D2_SVC_FILE', 'async file', 'N', 'F')");
			st.execute("insert into FileService (serviceid, filepath, filename, overwrite, filepermission, sentFileJob)"
					+ " values ('D2_SVC_FILE', '/', 'async.txt', 0, 0, 0)");
		}
		return new FileAsync(null, "D2PRJ");
	}

	private static Message message() {
		Message m = new Message("hello".getBytes(), "D2PRJ");
		m.setTgtSvcId("D2_SVC_FILE");
		m.setTgtSysId("D2FSYS");
		return m;
	}
}
