package com.galtetia.util.ismadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/**
 * "ismadmin pmgr start" runs the process manager; "monitor start" makes it launch the monitor
 * process, "pmgr check" reports the processes and "pmgr shutdown" ends them and the manager.
 * "rule export" writes a stored rule to a file and "rule import -m update" replaces the rows by
 * the tables' keys, or keeps them when a row of the file cannot be inserted.
 */
public class ISMAdminTest {

	@Test
	public void processManagerTakesCommands() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		System.setProperty("HOST", "127.0.0.1");
		Common.setProperty("common.pmgr.port", "17141");

		Thread pmgr = new Thread(new Runnable() {
			public void run() {
				ISMAdmin.main(new String[] { "pmgr", "start" });
			}
		});
		pmgr.setDaemon(true);
		pmgr.start();
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", 17141).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			ISMAdmin.main(new String[] { "monitor", "start" });
			ISMAdmin.main(new String[] { "pmgr", "check" });
			ISMAdmin.main(new String[] { "pmgr", "shutdown" });
		} finally {
			System.setErr(err);
		}
		String replies = printed.toString();
		assertTrue(replies, replies.contains("process[Monitor] start success."));
		assertTrue(replies, replies.contains("BatchScheduler  not started."));
		assertTrue(replies, replies.contains("ISM Process shutdown."));
		pmgr.join(5000);
		assertTrue(!pmgr.isAlive());
	}

	@Test
	public void ruleExportAndImport() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("config/schema-agent.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "", "_H" }) {
				st.execute("delete from IntegrationService" + t + " where IntegrationServiceId = 'UTA1_IS'");
				st.execute("delete from BatchService" + t + " where integrationserviceid = 'UTA1_IS'");
				st.execute("delete from AppSystem" + t + " where systemID = 'UTA1_SYS'");
				st.execute("delete from ProxySystem" + t + " where systemid = 'UTA1_SYS'");
				st.execute("delete from CommonSystem" + t + " where COMMONSYSTEMID = 'UTA1_CS'");
			}
			st.execute("insert into IntegrationService (IntegrationServiceId, serviceTempleteId, integrationType, VERSION)"
					+ " values ('UTA1_IS', 'UTA1_TPL', 'B', 1.0)");
			st.execute("insert into BatchService (integrationserviceid, fetchcount, waittimeout, VERSION) values ('UTA1_IS', 10, 30, 1.0)");
			st.execute("insert into AppSystem (systemID, SystemName, VERSION) values ('UTA1_SYS', 'A1 system', 1.0)");
			st.execute("insert into ProxySystem (systemid, commontype, commonsystemid, VERSION) values ('UTA1_SYS', '1', 'UTA1_CS', 1.0)");
			st.execute("insert into CommonSystem (COMMONSYSTEMID, VERSION) values ('UTA1_CS', 1.0)");

			File dir = Files.createTempDirectory("uta1").toFile();
			File is = new File(dir, "is.xml");
			ISMAdmin.main(new String[] { "rule", "export", "is", "UTA1_IS", is.getPath(), "-only" });
			String xml = new String(Files.readAllBytes(is.toPath()));
			assertTrue(xml, xml.contains(">10</fetchcount>"));

			// the file with a changed fetch count, imported twice: the rows are found by their keys
			Files.write(is.toPath(), xml.replace(">10</fetchcount>", ">20</fetchcount>").getBytes());
			for (int i = 0; i < 2; i++)
				ISMAdmin.main(new String[] { "rule", "import", is.getPath(), "-m", "update" });
			for (String t : new String[] { "", "_H" }) {
				ResultSet rs = st.executeQuery("select count(*), max(fetchcount) from BatchService" + t + " where integrationserviceid = 'UTA1_IS'");
				rs.next();
				assertEquals(t, 1, rs.getInt(1));
				assertEquals(t, 20, rs.getInt(2));
				rs = st.executeQuery("select count(*) from IntegrationService" + t + " where IntegrationServiceId = 'UTA1_IS'");
				rs.next();
				assertEquals(t, 1, rs.getInt(1));
			}

			// a file whose fetch count does not fit its column: the failed update keeps the rows it would replace
			Files.write(is.toPath(), xml.replace(">10</fetchcount>", ">20000000000</fetchcount>").getBytes());
			ISMAdmin.main(new String[] { "rule", "import", is.getPath(), "-m", "update" });
			ResultSet rs = st.executeQuery("select count(*), max(fetchcount) from BatchService where integrationserviceid = 'UTA1_IS'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			assertEquals(20, rs.getInt(2));

			// a system with a proxy system row is written with its common system
			File sy = new File(dir, "sy.xml");
			ISMAdmin.main(new String[] { "rule", "export", "sy", "UTA1_SYS", sy.getPath() });
			xml = new String(Files.readAllBytes(sy.toPath()));
			assertTrue(xml, xml.contains("<PROXYSYSTEM>") && xml.contains(">UTA1_CS</COMMONSYSTEMID>"));
		}
	}

	@Test
	public void schemaExportWritesTheScaleAsPractal() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		File file = File.createTempFile("uta1schema", ".xml");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table if exists UTA1_SCALE");
			st.execute("create table UTA1_SCALE (ID varchar(10) primary key, UTA1_AMOUNT numeric(10,2))");
			ISMAdmin.main(new String[] { "schema", "export", file.getPath(), "-c", "1" });
			st.execute("drop table UTA1_SCALE");
		}
		// the import creates numeric(length, practal)
		String xml = new String(Files.readAllBytes(file.toPath()));
		file.delete();
		String column = xml.substring(xml.indexOf("<column name='UTA1_AMOUNT'"));
		assertEquals("<column name='UTA1_AMOUNT' type='number' length='10' practal='2' key='false'/>", column.substring(0, column.indexOf('\n')));
	}
}
