package com.galtetia.filetransfer;

import static org.junit.Assert.assertEquals;

import batch.batch_request;

import com.galtetia.agent.batch.BatchAgent;
import com.galtetia.batch.action.ActionController;
import com.galtetia.batch.job.BatchServer;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;
import com.vitria.fc.directory.DirLib;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;

import javax.naming.Context;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

/**
 * C3 from batch: the type-F post task of the batch job UTB5_TASKFILE. JobManager writes the task's
 * file into the job's folder under batch.fetch.path; the target system's node (ActionController ->
 * FileTaskAction) takes it from there and DirectFileTransfer puts it on an FTP server on loopback.
 */
public class DirectFileTransferTest {

	@Test
	public void postFileTaskPutsJobFile() throws Exception {
		TestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-batch.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/batch/batch-fixture.sql");

		File home = Files.createTempDirectory("ut-direct").toFile();
		new File(home, "out").mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setPassiveAddress("127.0.0.1");
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ut");
		user.setPassword("ftppw");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		FtpServer ftp = sf.createServer();
		ftp.start();

		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			PreparedStatement ps = c.prepareStatement("update Application set portNumber = ?, AppUserPwd = ? where ApplicationID = 'UTB1_FTPAPP'");
			ps.setInt(1, sf.getListener("default").getPort());
			ps.setString(2, SeedManager.applPassword("e", "ftppw"));
			ps.executeUpdate();
			ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTB2_DBAPP'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			st.execute("create table if not exists utb2_src (id int, name varchar(20))");
		}

		// the systems' batch ports, each handing its requests to ActionController as the host's do
		batch_request node = new batch_request() {
			public byte[] request(byte[] message) {
				try {
					return new ActionController("").execute(message, true, this, "request");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		Context ctx = DirLib.createInitialContext();
		ctx.rebind("/ism/batch/UTB2_DBSYS", node);
		ctx.rebind("/ism/batch/UTB1_TGTSYS", node);

		ServerSocket server = BatchServer.listen();
		new Thread(new Runnable() {
			public void run() {
				BatchServer.serve(server, "");
			}
		}).start();
		try {
			BatchAgent agent = new BatchAgent();
			agent.setConsolePrint(false);
			assertEquals(agent.getFullMessage(), 0, agent.execute(new String[] { "-i", "UTB5_TASKFILE", "-a", "NOTE=done" }));
		} finally {
			server.close();
			ftp.stop();
			System.clearProperty("RULEDIRECT");
		}
		// TaskList ends each data line with a line separator and JobManager adds one more
		assertEquals("rows sent done\n\n", new String(Files.readAllBytes(new File(home, "out/task.txt").toPath()), "UTF-8"));
	}
}
