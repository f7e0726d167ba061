package com.galtetia.online.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.SerializationUtils;
import org.junit.Test;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.database.DBCommon;

/**
 * The online log consumer writes a record to the interface's message file and to the
 * LOG_REALTIME table of its day.
 */
public class LogHandlerTest {

	@Test
	public void writesMessageFileAndRealtimeRow() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-deferred.sql");
		Connection c = TestSupport.connect();
		try {
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			ONLINE_LOG log = new ONLINE_LOG();
			log._PROC_DT = now.substring(0, 8);
			log._PROC_STT_ILSI = now;
			log._PROC_CPLT_ILSI = now;
			log._INTF_ID = "D3LOGIF";
			log._GLOB_ID = "D3-" + System.nanoTime();
			log._SVC_CD = "D3SVC";
			log._SVR_NM = "127.0.0.1";
			log._EAI_MDEL_ID = "D3MODEL";
			log._PROC_STEP = "1";
			log._PROC_CTNT = "received";
			log._MSG_ALL = "D3 message body";
			log._hasMessageLog = true;
			log._hasTransactionLog = true;

			new LogHandler().log(log);

			PreparedStatement ps = c.prepareStatement("select integrationServiceId, resultCode from LOG_REALTIME"
					+ log._PROC_DT.substring(6) + " where globalId = ?");
			ps.setString(1, log._GLOB_ID);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("D3LOGIF", rs.getString(1));
			assertEquals(LogHandler.RST_SUCCESS, rs.getString(2));

			File file = new File(Common.replaceEnv(Common.getProperty("online.log.message.path")) + log._PROC_DT,
					"D3LOGIF.dat");
			boolean found = false;
			for (int i = 0; i < 50 && !found; i++) {
				Thread.sleep(100);
				found = file.isFile() && new String(Files.readAllBytes(file.toPath())).contains("|" + log._GLOB_ID + "|");
			}
			assertTrue("message log " + file, found);
		} finally {
			c.close();
		}
	}

	/** ISMLogHandler inserts into the database of online.log.transaction.resource, not into the rule DB's. */
	@Test
	public void ismHandlerWritesToTransactionResource() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-deferred.sql");
		DBCommon rule = (DBCommon) SerializationUtils.clone(Common.getResourceDB("repository"));
		rule._SID = "d3none";
		Common._dbs.put("d3rule", rule);
		Common._properties.put("rule.db.resource", "d3rule"); // the log stays on repository
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		ONLINE_LOG log = new ONLINE_LOG();
		log._PROC_DT = now.substring(0, 8);
		log._PROC_CPLT_ILSI = now;
		log._INTF_ID = "D3LOGIF";
		log._GLOB_ID = "D3-" + System.nanoTime();
		log._hasTransactionLog = true;

		ISMLogHandler.getInstance().log(log);

		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("select count(*) from LOG_REALTIME" + log._PROC_DT.substring(6) + " where globalId = ?");
			ps.setString(1, log._GLOB_ID);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	/** ISMLogHandler writes each error record to the error file of the record's own day. */
	@Test
	public void ismHandlerWritesErrorToFileOfItsDay() throws Exception {
		TestSupport.init();
		ISMLogHandler handler = ISMLogHandler.getInstance();
		for (String day : new String[] { "20240101", "20240102" }) {
			ONLINE_LOG log = new ONLINE_LOG();
			log._PROC_DT = day;
			log._PROC_CPLT_ILSI = day + "120000000";
			log._INTF_ID = "D3LOGIF";
			log._GLOB_ID = "D3-" + System.nanoTime();
			log._IS_ERROR = true;
			handler.log(log);
			File file = new File(Common.replaceEnv(Common.getProperty("online.log.error.path")), "O" + day + "E.log");
			assertTrue("error log " + file, file.isFile() && new String(Files.readAllBytes(file.toPath())).contains(log._GLOB_ID));
		}
	}

	@Test
	public void agentKeepsServiceCodeAndXid() throws Exception {
		TestSupport.init();
		final ONLINE_LOG[] sent = new ONLINE_LOG[1];
		LogAgent agent = new LogAgent("127.0.0.1", "D3MODEL") {
			public void notifyError(ONLINE_LOG log) {}
			public void sendLog(ONLINE_LOG log) { sent[0] = log; }
		};
		long now = System.currentTimeMillis();
		agent.send("D3LOGIF", false, true, "D3-GID", "D3SVC", "D3XID", now, now, "S02", 1, "sent", "body".getBytes(), null, 0);
		assertEquals("D3SVC", sent[0]._SVC_CD);
		assertEquals("D3XID", sent[0]._XID_NM);
	}

	/** Collecting one LogHandlerNew does not stop the message writer that the other instances share. */
	@Test
	public void newHandlerWritesAfterAnotherIsCollected() throws Throwable {
		TestSupport.init();
		LogHandlerNew handler = LogHandlerNew.getInstance();
		ONLINE_LOG first = messageRecord("D3NEWIF");
		handler.log(first);
		assertTrue(messageWritten("D3NEWIF", first._GLOB_ID));
		LogHandlerNew.getInstance().finalize();
		ONLINE_LOG log = messageRecord("D3NEWIF");
		handler.log(log);
		assertTrue(messageWritten("D3NEWIF", log._GLOB_ID));
	}

	/** Collecting one LogHandler, the configured default, does not stop the writer of another. */
	@Test
	public void defaultHandlerWritesAfterAnotherIsCollected() throws Throwable {
		TestSupport.init();
		LogHandler handler = LogHandler.getInstance();
		ONLINE_LOG first = messageRecord("D3DEFIF");
		handler.log(first);
		assertTrue(messageWritten("D3DEFIF", first._GLOB_ID));
		LogHandler.getInstance().finalize();
		ONLINE_LOG log = messageRecord("D3DEFIF");
		handler.log(log);
		assertTrue(messageWritten("D3DEFIF", log._GLOB_ID));
	}

	/** Collecting one BackgroundLogHandler does not stop the run loop of another. */
	@Test
	public void backgroundHandlerRunsAfterAnotherIsCollected() throws Throwable {
		TestSupport.init();
		BackgroundLogHandler handler = new BackgroundLogHandler();
		Thread t = new Thread(handler);
		t.setDaemon(true);
		t.start();
		new BackgroundLogHandler().finalize();
		ONLINE_LOG log = messageRecord("D3BGIF");
		handler.addQueue(log);
		assertTrue(messageWritten("D3BGIF", log._GLOB_ID));
		handler.destroyed = true;
	}

	private static ONLINE_LOG messageRecord(String intf) {
		ONLINE_LOG log = new ONLINE_LOG();
		log._PROC_DT = new SimpleDateFormat("yyyyMMdd").format(new Date());
		log._PROC_CPLT_ILSI = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		log._INTF_ID = intf;
		log._GLOB_ID = "D3-" + System.nanoTime();
		log._MSG_ALL = "D3 message body";
		log._hasMessageLog = true;
		return log;
	}

	private static boolean messageWritten(String intf, String globalId) throws Exception {
		File file = new File(Common.replaceEnv(Common.getProperty("online.log.message.path")) + "/"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()), intf + ".dat");
		for (int i = 0; i < 30; i++) {
			if (file.isFile() && new String(Files.readAllBytes(file.toPath())).contains("|" + globalId + "|"))
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
