package com.galtetia.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.DefaultLogger;

/**
 * The data tools that work on the repository DB on MariaDB: Numbering numbers the unnumbered
 * rows of a table after today's highest number; FieldGroupToTable writes the CREATE TABLE of a
 * field group read from the rule rows; DataGenerator writes generated records of an integration
 * service's output data structure as a message (M, MessageGenerator) or a file (F, FileDataGenerator),
 * filling fields by the rules of an Excel sheet (-x, -d), e.g. a counter.
 */
public class RepositoryDataToolsTest {

	@Test
	public void numberingContinuesAfterTodaysMax() throws Exception {
		TestSupport.init();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table if exists UT_NUMBERING");
			st.execute("create table UT_NUMBERING (ID varchar(10) primary key, DT varchar(8), SEQ numeric(10,0))");
			st.execute("insert into UT_NUMBERING values ('c', '" + today + "', 3), ('b', null, null), ('a', null, null)");
		}

		Numbering.main(new String[] { "UT_NUMBERING", "DT", "SEQ" });

		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select ID, DT, SEQ from UT_NUMBERING order by ID");
			StringBuilder sb = new StringBuilder();
			while (rs.next())
				sb.append(rs.getString(1)).append(rs.getString(2).equals(today)).append(rs.getInt(3)).append(' ');
			assertEquals("atrue4 btrue5 ctrue3 ", sb.toString());
			st.execute("drop table UT_NUMBERING");
		}
	}

	@Test
	public void fieldGroupToTableLogsCreateTable() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		DefaultLogger.setTarget("stdout", "1m", 1);
		try {
			FieldGroupToTable.main(new String[] { "-g", "TFT_G_CSV", "-t", "UT_FG" });
		} finally {
			System.setOut(out);
			DefaultLogger.setTarget("stdout", "1m", 1);
			System.clearProperty("RULEDIRECT");
		}
		String printed = captured.toString();
		assertTrue(printed, printed.contains("create table UT_FG( id VARCHAR2(3),\n name VARCHAR2(4)\n)"));
	}

	@Test
	public void dataGeneratorWritesMessages() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from IntegrationService where IntegrationServiceId = 'UTDG_IS'");
			st.execute("delete from ServiceTemplete where ServiceTempleteId = 'UTDG_TPL'");
			st.execute("delete from ServiceEntity where ServiceTempleteId = 'UTDG_TPL'");
			st.execute("delete from Service where serviceid = 'UTDG_SVC'");
			st.execute("insert into IntegrationService (IntegrationServiceId, serviceTempleteId, integrationType) values ('UTDG_IS', 'UTDG_TPL', 'R')");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnIndex, isConcurrent) values ('UTDG_TPL', 0, 'N')");
			st.execute("insert into ServiceEntity (ServiceTempleteId, EntityOrder, serviceId) values ('UTDG_TPL', 0, 'UTDG_SVC')");
			st.execute("insert into Service (serviceid, servicename, outputdatastructureid) values ('UTDG_SVC', 'dg', 'TFT_DS_IN')");
		}
		File message = File.createTempFile("utdg", ".msg");
		File file = File.createTempFile("utdg", ".dat");
		File counted = File.createTempFile("utdg", ".cnt");
		File rules = File.createTempFile("utdg", ".xls");
		WritableWorkbook book = Workbook.createWorkbook(rules);
		WritableSheet sheet = book.createSheet("rules", 0);
		String[][] rows = { { "name", "type", "initial" }, { "id", "A", "10" } };
		for (int r = 0; r < rows.length; r++)
			for (int k = 0; k < rows[r].length; k++)
				sheet.addCell(new Label(k, r, rows[r][k]));
		book.write();
		book.close();
		System.setProperty("RULEDIRECT", "Y");
		try {
			DataGenerator.main(new String[] { "-i", "UTDG_IS", "-t", "M", "-c", "2", "-f", message.getPath() });
			DataGenerator.main(new String[] { "-i", "UTDG_IS", "-t", "F", "-c", "2", "-f", file.getPath() });
			DataGenerator.main(new String[] { "-i", "UTDG_IS", "-t", "F", "-c", "3", "-f", counted.getPath(), "-x", rules.getPath(),
					"-d", "rules" });
		} finally {
			System.clearProperty("RULEDIRECT");
		}
		// two records of the fixed-length input: id (3, left), count (2, right, zero-filled), one name (4)
		assertEquals("   00       00    ", new String(Files.readAllBytes(message.toPath())));
		assertEquals("   00       00    ", new String(Files.readAllBytes(file.toPath())));
		// the counter rule on id starts at 10: each record takes the next value
		assertEquals("11 00    12 00    13 00    ", new String(Files.readAllBytes(counted.toPath())));
		message.delete();
		file.delete();
		counted.delete();
		rules.delete();
	}

	@Test
	public void dataGeneratorWritesDelimitedRecordsWithADateField() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "Field where fieldid", "FieldGroup where FieldGroupID", "FieldGroupMap where FieldGroupid",
					"DataStructure where DataStructureId", "Data where datastructureid", "IntegrationService where IntegrationServiceId",
					"ServiceTemplete where ServiceTempleteId", "ServiceEntity where ServiceTempleteId", "Service where serviceid" })
				st.execute("delete from " + t + " like 'UTDGD%'");
			st.execute("insert into Field (fieldid, fieldname, fieldtype, fieldlength, aligntype) values ('UTDGD_DT', 'day', 'D', 8, 'L')");
			st.execute("insert into FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) values ('UTDGD_G', ',', 'dated')");
			st.execute("insert into FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue) values"
					+ " ('UTDGD_G', 0, 'TFT_ID', 0, 0), ('UTDGD_G', 1, 'UTDGD_DT', 0, 0)");
			st.execute("insert into DataStructure (DataStructureId, datastructurename, datastructuretype) values ('UTDGD_DS', 'dated', '0')");
			st.execute("insert into Data (datastructureid, dataIndex, fieldgroupid) values ('UTDGD_DS', 0, 'UTDGD_G')");
			st.execute("insert into IntegrationService (IntegrationServiceId, serviceTempleteId, integrationType) values ('UTDGD_IS', 'UTDGD_TPL', 'R')");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnIndex, isConcurrent) values ('UTDGD_TPL', 0, 'N')");
			st.execute("insert into ServiceEntity (ServiceTempleteId, EntityOrder, serviceId) values ('UTDGD_TPL', 0, 'UTDGD_SVC')");
			st.execute("insert into Service (serviceid, servicename, outputdatastructureid) values ('UTDGD_SVC', 'dgd', 'UTDGD_DS')");
		}
		File file = File.createTempFile("utdgd", ".dat");
		System.setProperty("RULEDIRECT", "Y");
		try {
			DataGenerator.main(new String[] { "-i", "UTDGD_IS", "-t", "F", "-c", "2", "-f", file.getPath() });
		} finally {
			System.clearProperty("RULEDIRECT");
		}
		// two records of an empty id and an empty date, each field followed by the delimiter
		assertEquals(",,,,", new String(Files.readAllBytes(file.toPath())));
		file.delete();
	}

	@Test
	public void dataGeneratorWritesABinaryFieldWithoutARule() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "Field where fieldid", "FieldGroup where FieldGroupID", "FieldGroupMap where FieldGroupid",
					"DataStructure where DataStructureId", "Data where datastructureid", "IntegrationService where IntegrationServiceId",
					"ServiceTemplete where ServiceTempleteId", "ServiceEntity where ServiceTempleteId", "Service where serviceid" })
				st.execute("delete from " + t + " like 'UTDGB%'");
			st.execute("insert into Field (fieldid, fieldname, fieldtype, fieldlength, aligntype) values ('UTDGB_BIN', 'bin', 'B', 4, 'L')");
			st.execute("insert into FieldGroup (FieldGroupID, FieldDelimeter, FIELDGROUPNAME) values ('UTDGB_G', null, 'binary')");
			st.execute("insert into FieldGroupMap (FieldGroupid, fieldindex, fieldid, fieldoffset, diffvalue) values"
					+ " ('UTDGB_G', 0, 'TFT_ID', 0, 0), ('UTDGB_G', 1, 'UTDGB_BIN', 3, 0)");
			st.execute("insert into DataStructure (DataStructureId, datastructurename, datastructuretype) values ('UTDGB_DS', 'binary', '0')");
			st.execute("insert into Data (datastructureid, dataIndex, fieldgroupid) values ('UTDGB_DS', 0, 'UTDGB_G')");
			st.execute("insert into IntegrationService (IntegrationServiceId, serviceTempleteId, integrationType) values ('UTDGB_IS', 'UTDGB_TPL', 'R')");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnIndex, isConcurrent) values ('UTDGB_TPL', 0, 'N')");
			st.execute("insert into ServiceEntity (ServiceTempleteId, EntityOrder, serviceId) values ('UTDGB_TPL', 0, 'UTDGB_SVC')");
			st.execute("insert into Service (serviceid, servicename, outputdatastructureid) values ('UTDGB_SVC', 'dgb', 'UTDGB_DS')");
		}
		File file = File.createTempFile("utdgb", ".dat");
		// main keeps the rules file of an earlier run in this JVM
		DataGenerator.rule_file_name = null;
		System.setProperty("RULEDIRECT", "Y");
		try {
			DataGenerator.main(new String[] { "-i", "UTDGB_IS", "-t", "F", "-c", "2", "-f", file.getPath() });
		} finally {
			System.clearProperty("RULEDIRECT");
		}
		// two records of an empty id and the binary field without a rule: the four bytes of 0
		assertEquals("   \0\0\0\0   \0\0\0\0", new String(Files.readAllBytes(file.toPath())));
		file.delete();
	}
}
