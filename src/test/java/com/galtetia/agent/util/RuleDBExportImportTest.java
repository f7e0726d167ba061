package com.galtetia.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * RuleDBExport writes a stored rule to XML (-l list file), RuleDBImport loads it back; imported
 * again it finds the rows by the tables' keys and updates them instead of adding rows.
 */
public class RuleDBExportImportTest {

	private static final String[][] ROWS = { { "IntegrationService", "IntegrationServiceId" },
			{ "BatchService", "integrationserviceid" }, { "SystemEntity", "IntegrationServiceId" },
			{ "AppSystem", "systemID" }, { "ApplicationInfo", "systemid" }, { "Application", "ApplicationID" },
			{ "FileApplication", "ApplicationID" }, { "Server", "ServerId" }, { "ServiceTemplete", "ServiceTempleteId" },
			{ "ServiceEntity", "ServiceTempleteId" }, { "Service", "serviceid" }, { "FileService", "serviceid" },
			{ "ServiceRoute", "ServiceTempleteId" }, { "ServiceMappingRule", "MappingId" } };

	private static void clear(Statement st, String suffix) throws Exception {
		for (String[] t : ROWS)
			st.execute("delete from " + t[0] + suffix + " where " + t[1] + " like 'UTB5\\_%'");
	}

	private static String count(Statement st, String suffix) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String[] t : ROWS) {
			ResultSet rs = st.executeQuery("select count(*) from " + t[0] + suffix + " where " + t[1] + " like 'UTB5\\_%'");
			rs.next();
			sb.append(t[0]).append('=').append(rs.getInt(1)).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void exportedRuleImportsBack() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("config/schema-agent.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			clear(st, "");
			clear(st, "_H");
			TestSupport.runDdl("src/test/resources/com/galtetia/agent/util/rule-fixture.sql");
			// a plain column (no CDATA) holding markup characters
			st.execute("update FileService set filepath = '/in&out/<day>' where serviceid = 'UTB5_SVC'");
			String stored = count(st, "");

			File dir = Files.createTempDirectory("utb5").toFile();
			File list = new File(dir, "rules.lst");
			Files.write(list.toPath(), "# rules\nUTB5_RULE\n".getBytes());
			RuleDBExport._listFile = list.getPath();
			try {
				new RuleDBExport().exportSchema();
			} finally {
				RuleDBExport._listFile = null;
			}
			String xml = new String(Files.readAllBytes(new File(dir, "UTB5_RULE.xml").toPath()));
			assertTrue(xml, xml.contains("<![CDATA[in <file> & out]]>"));

			clear(st, "");
			new RuleDBImport().importSchema(xml);
			assertEquals(stored, count(st, ""));
			assertEquals(stored, count(st, "_H"));
			ResultSet rs = st.executeQuery("select b.fetchcount, b.waittimeout, s.servicename, r.targetServiceIndex, i.ruleStatus, f.filename, f.filepath"
					+ " from BatchService b, Service s, ServiceRoute r, IntegrationService i, FileService f where b.integrationserviceid = 'UTB5_RULE'"
					+ " and s.serviceid = 'UTB5_SVC' and r.ServiceTempleteId = 'UTB5_TPL' and i.IntegrationServiceId = 'UTB5_RULE' and f.serviceid = 'UTB5_SVC'");
			rs.next();
			assertEquals(100, rs.getInt(1));
			assertEquals(30, rs.getInt(2));
			assertEquals("in <file> & out", rs.getString(3));
			assertEquals(1, rs.getInt(4));
			assertEquals("P", rs.getString(5));
			assertEquals("data.txt", rs.getString(6));
			assertEquals("/in&out/<day>", rs.getString(7));

			// the tables' keys make a second import of the same file find its rows: one row per key
			new RuleDBImport().importSchema(xml);
			assertEquals(stored, count(st, ""));
			assertEquals(stored, count(st, "_H"));
			// and a changed value updates the row in place (the update mode, as -m u)
			new RuleDBImport().importSchema(xml.replace(">100</fetchcount>", ">250</fetchcount>"));
			assertEquals(stored, count(st, ""));
			rs = st.executeQuery("select fetchcount from BatchService where integrationserviceid = 'UTB5_RULE'");
			rs.next();
			assertEquals(250, rs.getInt(1));
		}
	}
}
