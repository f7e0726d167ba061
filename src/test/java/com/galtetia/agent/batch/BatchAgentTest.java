package com.galtetia.agent.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.util.OnlineMessageViewerTest;
import com.galtetia.batch.job.BatchServer;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.StatusInfo;
import com.galtetia.util.data.TargetSystemToolsTest;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * BatchAgent -i RULE asks the batch server (batch.job.BatchServer). In direct mode the agent
 * moves the file itself; otherwise JobManager runs the job through the BatchRouter to the batch
 * nodes (ActionController, bound in the host directory as the host's batch ports are).
 */
public class BatchAgentTest {

	private File home;
	private FtpServer ftp;
	private ServerSocket server;
	private Process statusInfo;

	@Before
	public void start() throws Exception {
		TestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-batch.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/batch/batch-fixture.sql");

		home = Files.createTempDirectory("utb1").toFile();
		new File(home, "in").mkdirs();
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
		ftp = sf.createServer();
		ftp.start();

		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			PreparedStatement ps = c.prepareStatement("update Application set portNumber = ?, AppUserPwd = ? where ApplicationID = 'UTB1_FTPAPP'");
			ps.setInt(1, sf.getListener("default").getPort());
			ps.setString(2, SeedManager.applPassword("e", "ftppw"));
			ps.executeUpdate();
			ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTB2_DBAPP'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			st.execute("drop table if exists utb2_src");
			st.execute("create table utb2_src (id int, name varchar(20))");
			st.execute("insert into utb2_src values (1, 'alpha'), (2, 'beta')");
			st.execute("drop table if exists utb3_tgt");
			st.execute("create table utb3_tgt (id int, name varchar(20))");
			st.execute("insert into utb3_tgt values (9, 'stale')");
		}

		server = BatchServer.listen();
		new Thread(new Runnable() {
			public void run() {
				BatchServer.serve(server, "");
			}
		}).start();
	}

	@After
	public void stop() throws Exception {
		server.close();
		ftp.stop();
		if (statusInfo != null) {
			statusInfo.destroy();
			statusInfo.waitFor();
		}
		System.clearProperty("RULEDIRECT");
	}

	private int runAgent(String... args) {
		BatchAgent agent = new BatchAgent();
		agent.setConsolePrint(false);
		int rc = agent.execute(args);
		assertEquals(agent.getFullMessage(), 0, rc);
		return rc;
	}

	/** the batch ports of the systems' nodes, as the host example binds them */
	private void bindNodes(String... systems) throws Exception {
		for (String system : systems)
			HostExample.bindBatch(system, "UTB", new HostExample.RDBMSComponent());
	}

	private String[] jobRow(String rule) throws Exception {
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement(
					"select b.issuccess, l.isjobfinished from batchjobidmanage b join log_batch l on l.batchid = b.batchid where b.integrationserviceid = ? order by b.batchidmaketime desc");
			ps.setString(1, rule);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return new String[] { rs.getString(1), rs.getString(2) };
		}
	}

	@Test
	public void directRuleMovesFileAndLogsJob() throws Exception {
		Files.write(new File(home, "in/data.txt").toPath(), "line1\nline2\n".getBytes());
		runAgent("-i", "UTB1_DIRECT");
		assertEquals("line1\nline2\n", new String(Files.readAllBytes(new File(home, "out/data.txt").toPath())));
		String[] row = jobRow("UTB1_DIRECT");
		assertEquals("S", row[0]);
		assertEquals("Y", row[1]);
	}

	@Test
	public void directRuleWithTwoTargetsRemovesSourceAfterBoth() throws Exception {
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("update FileService set sentFileJob = 2 where serviceid = 'UTB1_SRCSVC'");
			st.execute("insert into SystemEntity (IntegrationServiceId, EntityOrder, systemid, parserName, timeout) values ('UTB1_DIRECT', 2, 'UTB1_TGTSYS', NULL, 0)");
			st.execute("insert into ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, syncType, RoutingMatchMethod, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId) values ('UTB1_TPL', 2, 'UTB1_TGTSVC2', 0, 0, NULL, 'F', 'N', 0, NULL)");
			st.execute("insert into Service (serviceid, servicename, serviceblockflag, servicetype) values ('UTB1_TGTSVC2', 'second target', 'N', 'F')");
			st.execute("insert into FileService (serviceid, filepath, overwrite, filepermission, usesendfilename, usetempfilename, sentFileJob) values ('UTB1_TGTSVC2', '/out2', 1, 0, 'N', 'N', 0)");
		}
		new File(home, "out2").mkdirs();
		Files.write(new File(home, "in/data.txt").toPath(), "line1\n".getBytes());
		runAgent("-i", "UTB1_DIRECT");
		assertEquals("line1\n", new String(Files.readAllBytes(new File(home, "out/data.txt").toPath())));
		assertEquals("line1\n", new String(Files.readAllBytes(new File(home, "out2/data.txt").toPath())));
		assertFalse(new File(home, "in/data.txt").exists());
	}

	@Test
	public void tableToFileAndFileToTableJobsRunThroughRouterAndNodes() throws Exception {
		bindNodes("UTB2_DBSYS", "UTB1_TGTSYS", "UTB1_SRCSYS");
		// StatusInfo, started on its own, prints the start and end status the batch server sends for each job
		File printed = File.createTempFile("utstatus", ".log");
		printed.deleteOnExit();
		statusInfo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstatus.print=true", "-cp",
				System.getProperty("java.class.path"), TargetSystemToolsTest.class.getName(), StatusInfo.class.getName())
				.redirectErrorStream(true).redirectOutput(printed).start();
		String status = "";
		for (int i = 0; i < 100 && !status.contains("listening on"); i++, Thread.sleep(100))
			status = new String(Files.readAllBytes(printed.toPath()));

		runAgent("-i", "UTB2_DB2FILE");
		assertEquals("0001ALPHA   0002BETA    ", new String(Files.readAllBytes(new File(home, "out/rows.txt").toPath())));
		String[] row = jobRow("UTB2_DB2FILE");
		assertEquals("S", row[0]);
		assertEquals("Y", row[1]);

		Files.write(new File(home, "in/rows.txt").toPath(), "0003GAMMA   0004DELTA   ".getBytes());
		// pre task removes the -b row, post task adds the -a value
		runAgent("-i", "UTB3_FILE2DB", "-b", "OLD=stale", "-a", "NOTE=done");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select id, name from utb3_tgt order by id");
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals("gamma", rs.getString(2));
			rs.next();
			assertEquals(4, rs.getInt(1));
			assertEquals("delta", rs.getString(2));
			rs.next();
			assertEquals(99, rs.getInt(1));
			assertEquals("done", rs.getString(2));
			assertFalse(rs.next());
		}
		row = jobRow("UTB3_FILE2DB");
		assertEquals("S", row[0]);
		assertEquals("Y", row[1]);

		// JobManager writes the type-F post task's file into the job's folder under batch.fetch.path; the
		// target system's node (FileTaskAction) takes it from there and DirectFileTransfer puts it on the FTP server.
		// TaskList ends each data line with a line separator and JobManager adds one more.
		runAgent("-i", "UTB5_TASKFILE", "-a", "NOTE=done");
		assertEquals("rows sent done\n\n", new String(Files.readAllBytes(new File(home, "out/task.txt").toPath()), "UTF-8"));

		for (int i = 0; i < 50 && status.split("\\[e\\]current running job").length < 4; i++, Thread.sleep(100))
			status = new String(Files.readAllBytes(printed.toPath()));
		assertEquals(status, 4, status.split("\\[s\\]current running job").length);
		assertEquals(status, 4, status.split("\\[e\\]current running job").length);
		assertTrue(status, status.contains("UTB:current running job")); // the node's own status, under its project
	}

	@Test
	public void tableToFileJobFailsOnRowWithMoreColumnsThanRule() throws Exception {
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("update FieldGroup set FieldDelimeter = ',' where FieldGroupID = 'UTB2_G_ROW'");
			st.execute("update utb2_src set name = 'be,ta' where id = 2");
			st.execute("insert into utb2_src values (3, 'gamma')");
		}
		bindNodes("UTB2_DBSYS", "UTB1_TGTSYS");
		BatchAgent agent = new BatchAgent();
		agent.setConsolePrint(false);
		int rc = agent.execute(new String[] { "-i", "UTB2_DB2FILE" });
		// the pooled FTP handler keeps this test's server port, which the next test's server does not have
		FileHandlerManager.getInstance().closeFileHandler("UTB1_TGTSYS");
		assertTrue(agent.getFullMessage(), rc != 0);
		assertEquals("U", jobRow("UTB2_DB2FILE")[0]); // the target step failed
	}

	/** A service task (type S) asks the task server of batch.custom.taskonline.port and closes its connection once answered. */
	@Test(timeout = 60000)
	public void serviceTaskClosesItsConnection() throws Exception {
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("update BatchService set pretaskid = 'UTB3_SVC' where integrationserviceid = 'UTB2_DB2FILE'");
			st.execute("insert into Task (taskid, taskname) values ('UTB3_SVC', 'service task')");
			st.execute("insert into TaskList (taskid, sequence, data, issync, name, tasktype, systemid, port) values ('UTB3_SVC', '0', 'ping', 'Y', 'ask the task server', 'S', 'UTB2_DBSYS', 0)");
		}
		bindNodes("UTB2_DBSYS", "UTB1_TGTSYS");
		FileHandlerManager.getInstance().closeFileHandler("UTB1_TGTSYS"); // pooled by a test before, with that test's server port
		final ServerSocket taskServer = new ServerSocket(0);
		final boolean[] closed = { false };
		Thread answer = new Thread(new Runnable() {
			public void run() {
				try (Socket s = taskServer.accept()) {
					s.getInputStream().read(new byte[100]);
					s.getOutputStream().write("00000004pong".getBytes());
					s.setSoTimeout(200); // closed once answered, not later when the collector frees the socket
					closed[0] = s.getInputStream().read() == -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		answer.start();
		Common._properties.put("batch.custom.taskonline.port", String.valueOf(taskServer.getLocalPort()));
		Common._properties.put("batch.custom.taskonline.parser", OnlineMessageViewerTest.SiteParser.class.getName());
		try {
			runAgent("-i", "UTB2_DB2FILE");
			answer.join(15000);
		} finally {
			Common._properties.remove("batch.custom.taskonline.port");
			Common._properties.remove("batch.custom.taskonline.parser");
			taskServer.close();
			FileHandlerManager.getInstance().closeFileHandler("UTB1_TGTSYS");
		}
		assertTrue("the service task left its connection open", closed[0]);
	}

	@Test
	public void tableToQueueJobSendsMessages() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		try {
			try (Connection c = TestSupport.connect()) {
				PreparedStatement ps = c.prepareStatement("update Application set portNumber = ? where ApplicationID = 'UTB4_MQAPP'");
				ps.setInt(1, broker.getTransportConnectors().get(0).getConnectUri().getPort());
				ps.executeUpdate();
			}
			bindNodes("UTB2_DBSYS", "UTB4_MQSYS");

			runAgent("-i", "UTB4_DB2JMS");
			javax.jms.Connection jc = new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createConnection();
			jc.start();
			Session session = jc.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("UTB4.Q"));
			assertEquals("0001ALPHA   ", ((TextMessage) consumer.receive(5000)).getText());
			assertEquals("0002BETA    ", ((TextMessage) consumer.receive(5000)).getText());
			jc.close();
			assertEquals("S", jobRow("UTB4_DB2JMS")[0]);
		} finally {
			broker.stop();
		}
	}
}
