package com.galtetia.util.agent.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.agent.rule.vo.mapping.DataMappingVo;
import com.galtetia.util.agent.rule.vo.mapping.InputServicesVo;
import com.galtetia.util.agent.rule.vo.mapping.ServiceMappingRuleVo;
import com.galtetia.util.agent.rule.vo.mapping.SourceColumnsVo;
import com.galtetia.util.agent.rule.vo.servicemodel.RouteInputVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceEntityVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceRouteVo;
import com.galtetia.util.agent.rule.vo.servicemodel.ServiceTempleteVo;

/**
 * RuleExport writes a stored integration service to a file; after its row is deleted,
 * RuleImport (-c e) reads the file and inserts the row again; a second import updates it. Both mains end with System.exit,
 * so each runs in its own JVM, started behind the licence check by {@link #main}. RuleDBExport writes
 * a rule's rows to XML; RuleDBImport of that file twice keeps one row per key, and "-m u" of the file
 * with a changed value updates the row in place.
 */
public class RuleExportImportTest {

	/** Child JVM start: TestSupport.init(), then the main of the class named first. */
	public static void main(String[] args) throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
	}

	private static int run(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = RuleExportImportTest.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	@Test
	public void exportedRuleImportsBack() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from IntegrationService where IntegrationServiceId = 'UTA5_IS'");
			st.execute("delete from BatchService where integrationserviceid = 'UTA5_IS'");
			st.execute("delete from ServiceTemplete where ServiceTempleteId = 'UTA5_TPL'");
			st.execute("insert into IntegrationService (IntegrationServiceId, serviceTempleteId, isTwoPhaseCommit, messagevalidate,"
					+ " integrationType, integrationservicename, integrationservicedesc, VERSION)"
					+ " values ('UTA5_IS', 'UTA5_TPL', 'N', 'N', 'B', 'A5 rule', 'export and import', 1.0)");
			st.execute("insert into BatchService (integrationserviceid, fetchcount, waittimeout, VERSION) values ('UTA5_IS', 10, 30, 1.0)");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnIndex, isConcurrent, servicetempletename, VERSION)"
					+ " values ('UTA5_TPL', 0, 'N', 'A5 template', 1.0)");

			File file = File.createTempFile("uta5", ".rule");
			assertEquals(0, run(RuleExport.class.getName(), "-f", file.getPath(), "-i", "UTA5_IS", "-v", "1.0", "-t", "IS"));
			assertTrue(file.length() > 0);

			st.execute("delete from IntegrationService where IntegrationServiceId = 'UTA5_IS'");
			assertEquals(0, run(RuleImport.class.getName(), "-c", "e", "-f", file.getPath()));

			ResultSet rs = st.executeQuery("select integrationType, integrationservicename, integrationservicedesc, serviceTempleteId, VERSION"
					+ " from IntegrationService where IntegrationServiceId = 'UTA5_IS'");
			assertTrue(rs.next());
			assertEquals("B", rs.getString(1));
			assertEquals("A5 rule", rs.getString(2));
			assertEquals("export and import", rs.getString(3));
			assertEquals("UTA5_TPL", rs.getString(4));
			assertEquals(1.0, rs.getDouble(5), 0);

			// with the row present (and changed), a second import takes the update path: still one row
			st.execute("update IntegrationService set integrationservicename = 'changed' where IntegrationServiceId = 'UTA5_IS'");
			assertEquals(0, run(RuleImport.class.getName(), "-c", "e", "-f", file.getPath()));
			rs = st.executeQuery("select count(*), max(integrationservicename) from IntegrationService where IntegrationServiceId = 'UTA5_IS'");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals("A5 rule", rs.getString(2));
			file.delete();
			new File(file.getPath() + ".xml").delete();
		}
	}

	@Test
	public void dbExportImportsOncePerKey() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("config/schema-agent.sql");
		String[][] rows = { { "IntegrationService", "IntegrationServiceId", "UTA5D_IS" }, { "BatchService", "integrationserviceid", "UTA5D_IS" },
				{ "SystemEntity", "IntegrationServiceId", "UTA5D_IS" }, { "ApplicationInfo", "systemid", "UTA5D_SYS" },
				{ "ServiceTemplete", "ServiceTempleteId", "UTA5D_TPL" }, { "ServiceEntity", "ServiceTempleteId", "UTA5D_TPL" },
				{ "ServiceRoute", "ServiceTempleteId", "UTA5D_TPL" }, { "Service", "serviceid", "UTA5D_SVC" } };
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String[] r : rows) {
				st.execute("delete from " + r[0] + " where " + r[1] + " = '" + r[2] + "'");
				st.execute("delete from " + r[0] + "_H where " + r[1] + " = '" + r[2] + "'");
			}
			st.execute("insert into IntegrationService (IntegrationServiceId, serviceTempleteId, integrationType, VERSION) values ('UTA5D_IS', 'UTA5D_TPL', 'B', 1.0)");
			st.execute("insert into BatchService (integrationserviceid, fetchcount, waittimeout, VERSION) values ('UTA5D_IS', 10, 30, 1.0)");
			st.execute("insert into SystemEntity (IntegrationServiceId, EntityOrder, systemid, VERSION) values ('UTA5D_IS', 0, 'UTA5D_SYS', 1.0)");
			st.execute("insert into ApplicationInfo (systemid, appindex, applicationid, serverid, VERSION) values ('UTA5D_SYS', 0, 'UTA5D_APP', 'UTA5D_SVR', 1.0)");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnIndex, VERSION) values ('UTA5D_TPL', 0, 1.0)");
			st.execute("insert into ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, VERSION) values ('UTA5D_TPL', 0, 'UTA5D_SVC', 1.0)");
			st.execute("insert into ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, MappingId, VERSION) values ('UTA5D_TPL', 0, 0, 'UTA5D_MAP', 1.0)");
			st.execute("insert into Service (serviceid, servicename, VERSION) values ('UTA5D_SVC', 'A5 service', 1.0)");

			File file = File.createTempFile("uta5d", ".xml");
			assertEquals(0, run(RuleDBExport.class.getName(), "-i", "UTA5D_IS", "-f", file.getPath()));
			String xml = new String(Files.readAllBytes(file.toPath()));
			assertTrue(xml, xml.contains(">10</fetchcount>"));
			for (String[] r : rows)
				st.execute("delete from " + r[0] + " where " + r[1] + " = '" + r[2] + "'");

			for (int i = 0; i < 2; i++)
				assertEquals(0, run(RuleDBImport.class.getName(), "-f", file.getPath()));
			for (String[] r : rows) {
				ResultSet rs = st.executeQuery("select count(*) from " + r[0] + " where " + r[1] + " = '" + r[2] + "'");
				rs.next();
				assertEquals(r[0], 1, rs.getInt(1));
			}

			Files.write(file.toPath(), xml.replace(">10</fetchcount>", ">20</fetchcount>").getBytes());
			assertEquals(0, run(RuleDBImport.class.getName(), "-f", file.getPath(), "-m", "u"));
			for (String t : new String[] { "", "_H" }) {
				ResultSet rs = st.executeQuery("select count(*), max(fetchcount) from BatchService" + t + " where integrationserviceid = 'UTA5D_IS'");
				rs.next();
				assertEquals(t, 1, rs.getInt(1));
				assertEquals(t, 20, rs.getInt(2));
			}
			file.delete();
		}
	}

	@Test
	public void fieldTypeExportsTheField() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from Field where fieldid = 'UTA5_FD'");
			st.execute("insert into Field (fieldid, fieldname, fieldtype, fieldlength, VERSION) values ('UTA5_FD', 'a5 field', 'C', 8, 1.0)");
			File file = File.createTempFile("uta5fd", ".rule");
			File xml = new File(file.getPath() + ".xml");
			assertEquals(0, run(RuleExport.class.getName(), "-f", file.getPath(), "-i", "UTA5_FD", "-v", "1.0", "-t", "FD"));
			String text = new String(Files.readAllBytes(xml.toPath()));
			assertTrue(text, text.contains("a5 field"));
			st.execute("delete from Field where fieldid = 'UTA5_FD'");
			file.delete();
			xml.delete();
		}
	}

	@Test
	public void templateExportWritesItsReturnType() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from ServiceTemplete where ServiceTempleteId = 'UTA5_RT'");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnType, returnIndex, VERSION) values ('UTA5_RT', 1, 0, 1.0)");
			File file = File.createTempFile("uta5rt", ".rule");
			File xml = new File(file.getPath() + ".xml");
			assertEquals(0, run(RuleExport.class.getName(), "-f", file.getPath(), "-i", "UTA5_RT", "-v", "1.0", "-t", "ST"));
			String text = new String(Files.readAllBytes(xml.toPath()));
			assertTrue(text, text.contains("<returntype>1</returntype>"));
			st.execute("delete from ServiceTemplete where ServiceTempleteId = 'UTA5_RT'");
			file.delete();
			xml.delete();
		}
	}

	@Test
	public void templateExportGivesEachEntityOnlyItsOwnRoutesAndInputs() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "ServiceTemplete", "ServiceEntity", "ServiceRoute", "RouteInput" })
				st.execute("delete from " + t + " where ServiceTempleteId = 'UTA5_EN'");
			st.execute("insert into ServiceTemplete (ServiceTempleteId, returnIndex, VERSION) values ('UTA5_EN', 0, 1.0), ('UTA5_EN', 0, 2.0)");
			st.execute("insert into ServiceEntity (ServiceTempleteId, EntityOrder, serviceId, VERSION)"
					+ " values ('UTA5_EN', 0, 'UTA5_EN_S0', 1.0), ('UTA5_EN', 1, 'UTA5_EN_S1', 1.0), ('UTA5_EN', 0, 'UTA5_EN_S0', 2.0)");
			st.execute("insert into ServiceRoute (ServiceTempleteId, EntityOrder, RouteOrder, MappingId, routePattern, VERSION)"
					+ " values ('UTA5_EN', 0, 0, 'UTA5_EN_M', 'e0v1', 1.0), ('UTA5_EN', 1, 0, 'UTA5_EN_M', 'e1v1', 1.0), ('UTA5_EN', 0, 0, 'UTA5_EN_M', 'e0v2', 2.0)");
			st.execute("insert into RouteInput (ServiceTempleteId, EntityOrder, InputIndex, fieldId, value, VERSION)"
					+ " values ('UTA5_EN', 0, 0, 'in0', 'a', 1.0), ('UTA5_EN', 1, 0, 'in1', 'b', 1.0), ('UTA5_EN', 0, 0, 'in0v2', 'c', 2.0)");
			File file = File.createTempFile("uta5en", ".rule");
			assertEquals(0, run(RuleExport.class.getName(), "-f", file.getPath(), "-i", "UTA5_EN", "-v", "1.0", "-t", "ST"));
			ServiceTempleteVo tpl = (ServiceTempleteVo) Utility.getObject(Files.readAllBytes(file.toPath()));
			assertEquals(2, tpl.getServices().size());
			for (Object o : tpl.getServices()) {
				ServiceEntityVo entity = (ServiceEntityVo) o;
				int order = entity.getId().getEntityOrder().intValue();
				assertEquals("entity " + order, 1, entity.getServiceRoutes().size());
				assertEquals("e" + order + "v1", ((ServiceRouteVo) entity.getServiceRoutes().get(0)).getRoutePattern());
				assertEquals("entity " + order, 1, entity.getRouteInputs().size());
				assertEquals("in" + order, ((RouteInputVo) entity.getRouteInputs().get(0)).getFieldId());
			}
			for (String t : new String[] { "ServiceTemplete", "ServiceEntity", "ServiceRoute", "RouteInput" })
				st.execute("delete from " + t + " where ServiceTempleteId = 'UTA5_EN'");
			file.delete();
			new File(file.getPath() + ".xml").delete();
		}
	}

	@Test
	public void mappingExportKeepsTheRowsOfOneVersion() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "ServiceMappingRule", "DataMapping", "SourceColumns", "InputServices" })
				st.execute("delete from " + t + " where mappingid = 'UTA5_MV'");
			st.execute("insert into ServiceMappingRule (MappingId, servicemappingrulename, VERSION) values ('UTA5_MV', 'v1', 1.0), ('UTA5_MV', 'v2', 2.0)");
			st.execute("insert into DataMapping (mappingid, dataindex, detailindex, columnindex, fieldid, VERSION)"
					+ " values ('UTA5_MV', 0, 0, 0, 'dm1', 1.0), ('UTA5_MV', 0, 0, 0, 'dm2', 2.0)");
			st.execute("insert into SourceColumns (mappingid, dataindex, detailindex, columnindex, mappingindex, fieldid, VERSION)"
					+ " values ('UTA5_MV', 0, 0, 0, 0, 'sc1', 1.0), ('UTA5_MV', 0, 0, 0, 0, 'sc2', 2.0)");
			st.execute("insert into InputServices (MappingId, ServiceMappingIndex, serviceId, VERSION) values ('UTA5_MV', 0, 'is1', 1.0), ('UTA5_MV', 0, 'is2', 2.0)");
			File file = File.createTempFile("uta5mv", ".rule");
			assertEquals(0, run(RuleExport.class.getName(), "-f", file.getPath(), "-i", "UTA5_MV", "-v", "2.0", "-t", "SM"));
			ServiceMappingRuleVo rule = (ServiceMappingRuleVo) Utility.getObject(Files.readAllBytes(file.toPath()));
			assertEquals("v2", rule.getName());
			for (Object o : rule.getMapping()) {
				DataMappingVo dm = (DataMappingVo) o;
				assertEquals(dm.getFieldId(), 1, dm.getSourceColumns().size());
				assertEquals(dm.getFieldId().replace("dm", "sc"), ((SourceColumnsVo) dm.getSourceColumns().get(0)).getFieldId());
			}
			assertEquals(1, rule.getMapping().size());
			assertEquals("dm2", ((DataMappingVo) rule.getMapping().get(0)).getFieldId());
			assertEquals(1, rule.getInputServices().size());
			assertEquals("is2", ((InputServicesVo) rule.getInputServices().get(0)).getServiceId());
			for (String t : new String[] { "ServiceMappingRule", "DataMapping", "SourceColumns", "InputServices" })
				st.execute("delete from " + t + " where mappingid = 'UTA5_MV'");
			file.delete();
			new File(file.getPath() + ".xml").delete();
		}
	}

	@Test
	public void dbExportOfAMissingRuleExitsWithError() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		File file = File.createTempFile("uta5m", ".xml");
		assertEquals(1, run(RuleDBExport.class.getName(), "-i", "UTA5_MISSING", "-f", file.getPath()));
		file.delete();
	}
}
