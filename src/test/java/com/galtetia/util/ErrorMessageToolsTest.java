package com.galtetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.util.ruleviewer.RuleCompare2Excel;
import com.galtetia.util.ruleviewer.RuleImport;
import com.sun.net.httpserver.HttpServer;

/**
 * ErrorMessageLoader stores the English error texts in ERRORMESSAGE, and ErrorCodeView -c
 * prints the same text for a code; RuleCompare2Excel saves the console's compare reply for an id;
 * RuleXmlImport stores the rows of an XML file's data block in their named columns;
 * ruleviewer.RuleImport stores the header row of each record of a rule export.
 */
public class ErrorMessageToolsTest {

	@Test
	public void loadsAndShowsErrorMessages() throws Exception {
		TestSupport.init();
		System.setProperty("user.language", "en");

		TestSupport.runDdl("config/schema-rule.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from ERRORMESSAGE");

		ErrorMessageLoader.main(new String[0]);
		ResultSet rs = st.executeQuery("select ERRORMESSAGE from ERRORMESSAGE where ERRORCODE = 104");
		assertTrue(rs.next());
		assertEquals("failed to connect repository.", rs.getString(1));
		c.close();

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			ErrorCodeView.main(new String[] { "-c", "104" });
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString(), captured.toString().contains("message : failed to connect repository."));
	}

	@Test
	public void savesRuleCompareReply() throws Exception {
		TestSupport.init();
		final StringBuilder posted = new StringBuilder();
		HttpServer console = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		console.createContext("/ISM/jsp/rule/XmlCompare.jsp", exchange -> {
			posted.append(new String(exchange.getRequestBody().readAllBytes(), "EUC-KR"));
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("XLS1".getBytes());
			exchange.close();
		});
		console.start();
		File dir = Files.createTempDirectory("utcmp").toFile();
		try {
			RuleCompare2Excel.main(new String[] { "-i", "UTCMP1", "-th", "127.0.0.2", "-lh", "127.0.0.1", "-lp",
					String.valueOf(console.getAddress().getPort()), "-d", dir.getPath() });
		} finally {
			console.stop(0);
		}
		assertEquals("XLS1", new String(Files.readAllBytes(new File(dir, "UTCMP1.xls").toPath())));
		assertTrue(posted.toString(), posted.toString().contains("id=UTCMP1&") && posted.toString().contains("host=127.0.0.2&"));
	}

	@Test
	public void ruleXmlImportStoresRows() throws Exception {
		TestSupport.init();
		File xml = File.createTempFile("utrxi", ".xml");
		Files.write(xml.toPath(), ("<schema><data name=\"UT_RXI\">"
				+ "<value><column name=\"ID\">a</column><column name=\"AMOUNT\">1</column></value>"
				+ "<value><column name=\"ID\">b</column><column name=\"AMOUNT\">2</column></value></data></schema>").getBytes());
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table if exists UT_RXI");
			st.execute("create table UT_RXI (AMOUNT numeric(5,0), ID varchar(10))");
			RuleXmlImport.main(new String[] { "-f", "reload", "-x", xml.getPath() });
			ResultSet rs = st.executeQuery("select group_concat(ID, AMOUNT order by ID) from UT_RXI");
			assertTrue(rs.next());
			assertEquals("a1,b2", rs.getString(1));
			st.execute("drop table UT_RXI");
		}
		xml.delete();
	}

	@Test
	public void ruleImportStoresEachRecord() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from INTERFACEINFO_H where INTERFACEID like 'UTT8\\_%'");
			File export = File.createTempFile("utt8", ".xml");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<rule>\n");
			for (String id : new String[] { "UTT8_IF1", "UTT8_IF2" })
				xml.append("<INTERFACEINFO_H>\n\t<field name=\"INTERFACEID\" value=\"").append(id)
						.append("\" isPrimaryKey=\"true\" />\n\t<field name=\"VERSION\" value=\"1.0\" isPrimaryKey=\"true\" />\n</INTERFACEINFO_H>\n");
			Files.write(export.toPath(), xml.append("</rule>\n").toString().getBytes());
			InputStream in = System.in;
			System.setIn(new ByteArrayInputStream(new byte[0])); // the importer closes the console it asks on
			try {
				RuleImport.main(new String[] { "-f", export.getPath() });
			} finally {
				System.setIn(in);
				new File("a.xml").delete(); // each record's work file
				export.delete();
			}
			ResultSet rs = st.executeQuery("select INTERFACEID, VERSION from INTERFACEINFO_H where INTERFACEID like 'UTT8\\_%' order by 1");
			assertTrue(rs.next());
			assertEquals("UTT8_IF1", rs.getString(1));
			assertEquals(1.0, rs.getDouble(2), 0);
			assertTrue(rs.next());
			assertEquals("UTT8_IF2", rs.getString(1));
		}
	}
}
