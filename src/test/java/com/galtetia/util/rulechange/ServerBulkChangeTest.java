package com.galtetia.util.rulechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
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
 * T7: ServerBulkChange replaces a text in server_h.ipaddress, commits on "y", writes a reservation
 * row and posts the reservation to the web console (a JDK HTTP server on loopback here).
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
}
