package com.galtetia.online.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.bw.online.log.QueueSub;
import com.galtetia.bw.online.target.BWTargetObject;
import com.galtetia.common.TestSupport;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.util.SeedManager;
import com.galtetia.online.parser.RealtimeInputParser;
import com.galtetia.online.source.threadPool.TaskCounter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vitria.jct.QueueSubscriber;

/**
 * Online messages go through Source.action (parse, GID check, validate, route, transform) to a
 * DB target that inserts into MariaDB and to an HTTP target on loopback, the reply comes back and
 * the online log is written to LOG_REALTIME of the day, also by QueueSub run as a process of its own.
 */
public class SourceTest {

	private HttpServer http;
	private QueueSub logSub;

	@After
	public void stop() throws Exception {
		System.clearProperty("RULEDIRECT");
		System.clearProperty("ism.process");
		// the DB target's connection pool keeps the rule manager it met first (here the direct one)
		java.lang.reflect.Field rules = ConnectionManager.class.getDeclaredField("_mgr");
		rules.setAccessible(true);
		rules.set(ConnectionManager.getInstance(), null);
		if (http != null)
			http.stop(0);
		if (logSub != null) {
			QueueSub.shutdown = true;
			java.lang.reflect.Field f = QueueSub.class.getDeclaredField("subscriber");
			f.setAccessible(true);
			((QueueSubscriber) f.get(logSub)).stopEvents();
			QueueSub.shutdown = false;
		}
	}

	@Test
	public void messageReachesDbAndHttpTargets() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		System.setProperty("ism.process", "D2PRJ");

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/d2echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = read(ex.getRequestBody());
				body[32] = 'S';
				System.arraycopy("ECHOED    ".getBytes(), 0, body, 64, 10);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		http.start();
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update Application set portNumber = ? where ApplicationID = 'D2_APP_HTTP'");
			ps.setInt(1, http.getAddress().getPort());
			ps.executeUpdate();
			ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'D2_APP_DB'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
		}

		QueueSub.shutdown = false;
		logSub = HostExample.startLogConsumer();

		// the online targets and what the project's process hands them, as the host example binds them
		BWTargetObject project = HostExample.targetParent("D2PRJ");
		for (String system : new String[] { "D2SYSDB", "D2SYSHTTP" })
			HostExample.bindTarget(system, "D2PRJ", HostExample.target(system, "D2PRJ", project));

		String gidDb = gid();
		byte[] reply = new Source().action(message("D2ISDB01", gidDb, "A0001", "KIM"), "D2PRJ", project);
		assertEquals("S00001", new String(reply));

		String gidHttp = gid();
		reply = new Source().action(message("D2ISHT01", gidHttp, "A0002", "LEE"), "D2PRJ", project);
		assertEquals(new String(message("D2ISHT01", gidHttp, "A0002", "ECHOED")).substring(59), new String(reply).substring(59));

		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select id, name from d2_online_order");
			assertTrue(rs.next());
			assertEquals("A0001", rs.getString(1).trim());
			assertEquals("KIM", rs.getString(2).trim());

			PreparedStatement ps = c.prepareStatement("select count(*) from LOG_REALTIME"
					+ new SimpleDateFormat("dd").format(new Date()) + " where globalId = ?");
			ps.setString(1, gidHttp);
			int rows = 0;
			for (int i = 0; i < 50 && rows == 0; i++) {
				Thread.sleep(100);
				rs = ps.executeQuery();
				rs.next();
				rows = rs.getInt(1);
			}
			assertTrue("online log rows", rows > 0);
		}
	}

	@Test
	public void onlineLogIsTakenByQueueSubOfItsOwnProcess() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		System.setProperty("ism.process", "D2PRJ");
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'D2_APP_DB'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
		}
		// the host example serves its stand-in; the online-log consumer runs as a process of its own
		ServerSocket link = HostExample.link();
		Process logProcess = BWTestSupport.start(link, QueueSub.class.getName());
		try {
			BWTargetObject project = HostExample.targetParent("D2PRJ");
			HostExample.bindTarget("D2SYSDB", "D2PRJ", HostExample.target("D2SYSDB", "D2PRJ", project));
			String gid = gid();
			assertEquals("S00001", new String(new Source().action(message("D2ISDB01", gid, "A0003", "PARK"), "D2PRJ", project)));
			try (Connection c = TestSupport.connect()) {
				PreparedStatement ps = c.prepareStatement("select count(*) from LOG_REALTIME"
						+ new SimpleDateFormat("dd").format(new Date()) + " where globalId = ?");
				ps.setString(1, gid);
				int rows = 0;
				for (int i = 0; i < 150 && rows == 0; i++) {
					Thread.sleep(100);
					ResultSet rs = ps.executeQuery();
					rs.next();
					rows = rs.getInt(1);
				}
				assertTrue("online log rows written by the QueueSub process", rows > 0);
			}
		} finally {
			logProcess.destroy();
			link.close();
		}
	}

	@Test
	public void fieldEndingAtLastByteIsParsed() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		// kind(2) then the rule id(8), which ends at the message's last byte
		assertEquals("D2ISDB01", new RealtimeInputParser().getRuleIdOrigin("D2D2ISDB01".getBytes()));
	}

	/** The DB target's row and reply, shorter than the header, are read by the util realtime parser too. */
	@Test
	public void shortReplyIsParsed() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		com.galtetia.util.online.parser.RealtimeInputParser parser = new com.galtetia.util.online.parser.RealtimeInputParser();
		assertTrue(parser.isSuccess(new com.galtetia.common.message.Message("S00001".getBytes(), "D2PRJ")));
		parser.setHeader(new com.galtetia.common.message.Message("A0009SMOKE     ".getBytes(), "D2PRJ"));
		assertEquals("A0009SMOKE     ", new String(parser.getHeader(), 0, 15));
	}

	/** An error reply asked for before any message was matched (the source's first read failed) is still given. */
	@Test
	public void errorReplyBeforeAnyMessageMatched() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		assertEquals("00000000", new String(new RealtimeInputParser().getErrorMessage(new Exception("no message type"))));
		assertEquals("00000000", new String(new com.galtetia.util.online.parser.RealtimeInputParser().getErrorMessage(new Exception("no message type"))));
	}

	/** A message naming a rule that does not exist is recorded for the dashboard, by each realtime parser. */
	@Test
	public void unknownRuleIsRecorded() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from dash_err_msg where err_msg like 'D2NOSUCH:%'");
			com.galtetia.common.message.Message m = new com.galtetia.common.message.Message(message("D2NOSUCH", gid(), "A0005", "JUNG"), "D2PRJ");
			assertEquals("D2NOSUCH", new RealtimeInputParser().getRuleID(m));
			assertEquals("D2NOSUCH", new com.galtetia.util.online.parser.RealtimeInputParser().getRuleID(m));
			ResultSet rs = st.executeQuery("select count(*) from dash_err_msg where err_comp = 'ONLINE' and err_msg like 'D2NOSUCH:%'");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	/** An insert whose connection is lost mid-statement is not reported as done by a DB service that ignores duplicates. */
	@Test
	public void lostConnectionIsNotTakenAsInserted() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		System.setProperty("ism.process", "D2PRJ");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'D2_APP_DB'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			st.execute("update DBService set crudtype = 'K' where serviceid = 'D2_SVC_DB'");
			st.execute("create trigger d2_slow before insert on d2_online_order for each row set @x = sleep(3)");
		}
		// the database drops the inserting connection while the insert runs
		Thread killer = new Thread() {
			public void run() {
				try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
					for (int i = 0; i < 300; i++) {
						ResultSet rs = st.executeQuery("select id from information_schema.processlist where info like 'SET @x = sleep%'");
						if (rs.next()) {
							st.execute("kill connection " + rs.getLong(1));
							return;
						}
						Thread.sleep(50);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		killer.start();
		try {
			BWTargetObject project = HostExample.targetParent("D2PRJ");
			HostExample.bindTarget("D2SYSDB", "D2PRJ", HostExample.target("D2SYSDB", "D2PRJ", project));
			byte[] reply = new Source().action(message("D2ISDB01", gid(), "A0004", "CHOI"), "D2PRJ", project);
			assertFalse("the lost insert was reported done: " + new String(reply), new String(reply).startsWith("S"));
		} finally {
			killer.join();
			try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
				st.execute("drop trigger d2_slow");
			}
		}
	}

	/** Two callers waiting for the simultaneous-call pool's tasks both return when the last task ends. */
	@Test
	public void lastTaskReleasesEveryWaiter() throws Exception {
		final TaskCounter done = new TaskCounter();
		done.increment();
		Thread[] waiters = new Thread[2];
		for (int i = 0; i < waiters.length; i++) {
			waiters[i] = new Thread() {
				public void run() {
					done.awaitZero();
				}
			};
			waiters[i].start();
		}
		for (Thread w : waiters)
			while (w.getState() != Thread.State.WAITING)
				Thread.sleep(10);
		done.decrement();
		for (Thread w : waiters) {
			w.join(2000);
			assertFalse("a waiter still blocked", w.isAlive());
		}
	}

	private static String gid() {
		return String.format("D2%018d", System.nanoTime());
	}

	/** header: kind(2) rid(8) gid(20) req(1) sync(1) result(1) connector(1) node(1) errcd(4) errmsg(20), body: id(5) name(10) */
	private static byte[] message(String rid, String gid, String id, String name) {
		return String.format("D2%-8s%-20sQS   %-4s%-20s%-5s%-10s", rid, gid, "", "", id, name).getBytes();
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}
}
