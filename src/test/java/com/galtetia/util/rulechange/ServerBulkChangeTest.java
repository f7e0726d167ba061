package com.galtetia.util.rulechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * ServerBulkChange replaces a text in server_h.ipaddress, commits on "y", writes a reservation
 * row and posts the reservation to the web console (a JDK HTTP server on loopback here).
 * ApplicationBulkChange sets user and password of one application id; with no console listening
 * the committed change stays, only its post fails. ErrorCodeAppender (menu 1) loads error messages
 * from a code=message file into errormessage_h, adding new codes and changing known ones.
 */
public class ServerBulkChangeTest {

	@Test
	public void changesAndReserves() throws Exception {
		TestSupport.init();

		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from server_h where serverid like 'UTBULK%'");
		st.execute("insert into server_h (serverid, ipaddress) values ('UTBULK1', '10.9.9.1'), ('UTBULK2', '10.8.8.2')");

		final Vector<String> posts = new Vector<String>();
		HttpServer console = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		console.createContext("/OPM/screen/reservation/RuleReservationWithoutCookie.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				posts.add(new String(exchange.getRequestBody().readAllBytes(), "EUC-KR"));
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("OK".getBytes());
				exchange.close();
			}
		});
		console.start();

		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("y\n".getBytes()));
		try {
			ServerBulkChange.main(new String[] { "-s", "10.9.9.", "-t", "127.0.0.", "-h",
					"127.0.0.1:" + console.getAddress().getPort(), "-d", "5" });
		} finally {
			System.setIn(in);
			console.stop(0);
		}

		ResultSet rs = st.executeQuery("select ipaddress from server_h where serverid like 'UTBULK%' order by serverid");
		assertTrue(rs.next());
		assertEquals("127.0.0.1", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("10.8.8.2", rs.getString(1));
		rs = st.executeQuery("select FISS_RSVT_TYPE from fiss_rule_rsvt_change where FISS_RULEID = 'UTBULK1'");
		assertTrue(rs.next());
		assertEquals("SERVER", rs.getString(1));
		assertEquals(1, posts.size());
		assertTrue(posts.get(0), posts.get(0).contains("ruleID=UTBULK1&"));
		st.execute("delete from fiss_rule_rsvt_change where FISS_RULEID like 'UTBULK%'");
		c.close();
	}

	@Test
	public void changesApplicationUserWhenConsoleIsDown() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-agent.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from application_h where applicationid like 'UTBULKAPP%'");
		st.execute("insert into application_h (applicationid, appuserid, appuserpwd) values ('UTBULKAPP1', 'u1', 'p1'), ('UTBULKAPP2', 'u1', 'p1')");

		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("y\n".getBytes()));
		try {
			ApplicationBulkChange.main(new String[] { "-s", "UTBULKAPP1", "-t", "u2|p2", "-h", "127.0.0.1:1", "-d", "5" });
		} finally {
			System.setIn(in);
		}

		ResultSet rs = st.executeQuery("select appuserid, appuserpwd from application_h where applicationid like 'UTBULKAPP%' order by applicationid");
		assertTrue(rs.next());
		assertEquals("u2/p2", rs.getString(1) + "/" + rs.getString(2));
		assertTrue(rs.next());
		assertEquals("u1/p1", rs.getString(1) + "/" + rs.getString(2));
		rs = st.executeQuery("select FISS_RSVT_TYPE from fiss_rule_rsvt_change where FISS_RULEID = 'UTBULKAPP1'");
		assertTrue(rs.next());
		assertEquals("APPLICATION", rs.getString(1));
		st.execute("delete from fiss_rule_rsvt_change where FISS_RULEID like 'UTBULKAPP%'");
		c.close();
	}

	@Test
	public void fixedTimeIsPosted() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from server_h where serverid like 'UTBULK%'");
		st.execute("insert into server_h (serverid, ipaddress) values ('UTBULKAT', '10.7.7.1')");
		final Vector<String> posts = new Vector<String>();
		HttpServer console = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		console.createContext("/OPM/screen/reservation/RuleReservationWithoutCookie.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				posts.add(new String(exchange.getRequestBody().readAllBytes(), "EUC-KR"));
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("OK".getBytes());
				exchange.close();
			}
		});
		console.start();

		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("y\n".getBytes()));
		try {
			ServerBulkChange.main(new String[] { "-s", "10.7.7.", "-t", "127.0.0.", "-h",
					"127.0.0.1:" + console.getAddress().getPort(), "-d", "0", "-at", "203001021130" });
		} finally {
			System.setIn(in);
			console.stop(0);
			AbstractRuleBulkChange.fixed = null;
		}

		// the console is told the same time as the reservation row holds
		assertEquals(1, posts.size());
		String post = posts.get(0);
		assertTrue(post, post.contains("startDate=20300102") && post.contains("startHour=11") && post.contains("startMinute=30"));
		st.execute("delete from fiss_rule_rsvt_change where FISS_RULEID like 'UTBULK%'");
		st.execute("delete from server_h where serverid like 'UTBULK%'");
		c.close();
	}

	/** stdin as a console gives it: one line per read */
	private static InputStream console(final String... lines) {
		return new InputStream() {
			int next, pos;
			byte[] line = new byte[0];

			public int read() {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0];
			}

			public int read(byte[] b, int off, int len) {
				if (pos >= line.length) {
					if (next >= lines.length)
						return -1;
					line = (lines[next++] + "\n").getBytes();
					pos = 0;
				}
				int n = Math.min(len, line.length - pos);
				System.arraycopy(line, pos, b, off, n);
				pos += n;
				return n;
			}
		};
	}

	@Test
	public void loadsErrorMessagesFromFile() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from errormessage_h where errorcode in (990001, 990002)");
		st.execute("insert into errormessage_h (errorcode, errormessage) values (990002, 'old')");
		File file = File.createTempFile("ut-errcodes", ".txt");
		Files.write(file.toPath(), "# ut codes\n990001=ut first\n990002=ut second\n".getBytes());

		InputStream in = System.in;
		System.setIn(console("1", file.getPath(), "y"));
		try {
			ErrorCodeAppender.main(new String[] { "-h", "127.0.0.1:1", "-d", "5" });
		} finally {
			System.setIn(in);
		}

		ResultSet rs = st.executeQuery("select errorcode, errormessage from errormessage_h where errorcode in (990001, 990002) order by errorcode");
		assertTrue(rs.next());
		assertEquals("990001 ut first", rs.getInt(1) + " " + rs.getString(2));
		assertTrue(rs.next());
		assertEquals("990002 ut second", rs.getInt(1) + " " + rs.getString(2));
		rs = st.executeQuery("select FISS_RSVT_TYPE from fiss_rule_rsvt_change where FISS_RULEID = '990002'");
		assertTrue(rs.next());
		assertEquals("ERRORMESSAGE", rs.getString(1));
		st.execute("delete from fiss_rule_rsvt_change where FISS_RULEID = '990002'");
		st.execute("delete from errormessage_h where errorcode in (990001, 990002)");
		c.close();
	}
}
