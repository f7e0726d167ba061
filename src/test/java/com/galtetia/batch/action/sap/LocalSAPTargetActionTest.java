package com.galtetia.batch.action.sap;

import static org.junit.Assert.assertEquals;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.StandInSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The batch SAP target reads the row the source side saved for the job, calls the SAP service's
 * RFC function on the SAP system of the rule (the JCo stand-in's, Z_ORDER_POST from
 * config/sap-functions.txt) and reads its answer.
 */
public class LocalSAPTargetActionTest {

	/** the stand-in's functions: those of config/sap-functions.txt and one taking a structure */
	@BeforeClass
	public static void functions() throws Exception {
		File file = File.createTempFile("sap-functions", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), (new String(Files.readAllBytes(Paths.get("config/sap-functions.txt")))
				+ "\nfunction Z_ORDER_HEAD ZSD post order header\nimport HEADER STRUCTURE\nimport HEADER.ORDERNO CHAR 10\n"
				+ "import HEADER.CUSTOMER CHAR 20\n").getBytes());
		System.setProperty("jco.standin.functions", file.getPath());
	}

	@After
	public void cacheMode() {
		System.clearProperty("RULEDIRECT");
	}

	@Test
	public void sendsSavedRowToSap() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/common/util/sap/sap-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");

		// the row the DB source saved for this job: columns closed by \u0014, one row a line
		String jobId = "UTSAP" + System.currentTimeMillis();
		String dir = PathUtil.makeSaveDirectory(Common.replaceEnv(Common.getProperty("batch.fetch.path")), jobId, "UTSAP_BATCH");
		FileOutputStream file = new FileOutputStream(dir + "/orders.dat");
		file.write(("4711\u0014ACME\u0014" + System.getProperty("line.separator")).getBytes());
		file.close();

		RuleCacheManager rules = RuleCacheManager.getInstance("UTSAP");
		DataStructure order = rules.getDataStructure("UTSAP_DS_ORDER");
		ActionContext ctx = new ActionContext("update", jobId, "UTSAP_BATCH", "orders.dat", null, 1, 0, 1, 0, false, 0, 0, 0,
				null, true, null, new String[] { "orders.dat" });
		LocalSAPTargetAction action = new LocalSAPTargetAction(ctx);
		action.init("UTSAP", rules.getIntegrationService("UTSAP_BATCH"), "UTSAP_SYS",
				rules.getService("UTSAP_SVC_SAP").getSapService(), order, null, order);
		JobResult result = action.execute();

		assertEquals(1, result.getSuccessCount());
		List<JCoFunction> calls = StandInSystem.start("127.0.0.1", "18").getReceivedCalls();
		JCoFunction call = calls.get(calls.size() - 1);
		assertEquals("Z_ORDER_POST", call.getName());
		assertEquals("ACME", call.getImportParameterList().getString("CUSTOMER"));
		assertEquals("4711", call.getExportParameterList().getString("ORDERNO"));
	}

	@Test
	public void fillsStructureFromItsDetailGroup() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/common/util/sap/sap-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		RuleCacheManager rules = RuleCacheManager.getInstance("UTSAP");
		DataStructure order = rules.getDataStructure("UTSAP_DS_ORDER");
		ActionContext ctx = new ActionContext("update", "UTSAPH", "UTSAP_BATCH", "orders.dat", null, 1, 0, 1, 0, false, 0, 0, 0,
				null, true, null, new String[] { "orders.dat" });
		LocalSAPTargetAction action = new LocalSAPTargetAction(ctx);
		action.init("UTSAP", rules.getIntegrationService("UTSAP_BATCH"), "UTSAP_SYS",
				rules.getService("UTSAP_SVC_SAP").getSapService(), order, null, order);

		// the import parameters as execute builds them for a detail group named header: its rows
		HashMap row = new HashMap();
		row.put("ORDERNO", "4711");
		row.put("CUSTOMER", "ACME");
		ArrayList rows = new ArrayList();
		rows.add(row);
		HashMap imports = new HashMap();
		imports.put("HEADER", rows);
		assertEquals(1, action.getResults("Z_ORDER_HEAD", imports, new HashMap(), new HashMap()));

		List<JCoFunction> calls = StandInSystem.start("127.0.0.1", "18").getReceivedCalls();
		assertEquals("ACME", calls.get(calls.size() - 1).getImportParameterList().getStructure("HEADER").getString("CUSTOMER"));
	}
}
