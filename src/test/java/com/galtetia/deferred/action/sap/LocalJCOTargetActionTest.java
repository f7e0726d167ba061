package com.galtetia.deferred.action.sap;

import static org.junit.Assert.assertEquals;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.deferred.action.TargetResult;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.StandInSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deferred SAP target sends the fetched orders, their item rows in the table parameter, to the
 * SAP service's RFC function (the JCo stand-in's Z_ORDER_CREATE, from config/sap-functions.txt) in one
 * call and writes the function's answer to the result file. The positional calls leave the function's
 * export values in oparams, as the call of execute does, and take functions without export parameters.
 */
public class LocalJCOTargetActionTest {

	private Object binary;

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
	public void restore() {
		System.clearProperty("RULEDIRECT");
		if (binary == null) Common.getProperties().remove("deferred.fetch.binary");
		else Common.getProperties().put("deferred.fetch.binary", binary);
	}

	private static DSObject order(String orderNo, String... items) {
		DSObject ds = new DSObject();
		DAObject da = new DAObject();
		ds.addData(da);
		da.addData("orderno", orderNo);
		da.addData("customer", "ACME");
		DetailObject rows = new DetailObject();
		for (int i = 0; i < items.length; i++) {
			rows.addDetail(i, "matnr", items[i]);
			rows.addDetail(i, "qty", "" + (i + 1));
		}
		da.addDetail(0, rows);
		return ds;
	}

	@Test
	public void sendsOrderRowsAndKeepsAnswer() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/common/util/sap/sap-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		// the SAP target reads the fetched rows as objects
		binary = Common.getProperties().put("deferred.fetch.binary", "true");

		// the rows the source side fetched: two orders, three item rows
		File dir = new File("var/data/utsap-dfd-" + System.currentTimeMillis());
		dir.mkdirs();
		File fetched = new File(dir, "UTSAP_DFD.0001");
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(fetched));
		os.writeObject(order("4711", "M-01", "M-02"));
		os.writeObject(order("4712", "M-03"));
		os.close();

		LocalJCOTargetAction action = new LocalJCOTargetAction();
		action.init("UTSAP_DFD", 1, "UTSAP", new String[] { fetched.getPath() }, 0, 0, "1", "2", null, null,
				new Hashtable(), null, "20261212", false);
		TargetResult result = action.execute(1);

		assertEquals(2, result.getSuccessCount());
		List<JCoFunction> calls = StandInSystem.start("127.0.0.1", "18").getReceivedCalls();
		assertEquals(3, calls.get(calls.size() - 1).getTableParameterList().getTable("ITEMS").getNumRows());
		File answer = dir.listFiles((d, name) -> !name.equals(fetched.getName()))[0];
		ObjectInputStream is = new ObjectInputStream(new FileInputStream(answer));
		DAObject created = ((DSObject) is.readObject()).getDataAt(0);
		is.close();
		// the master fields come from the last order, the items of both orders went in one table
		assertEquals("4712", created.getData("orderno"));
		DetailObject items = created.getDetailAt(0);
		assertEquals(3, items.getDetailRowCount());
		assertEquals("M-03", items.getDetailAt(2, "matnr"));

		// a second run on the same action sends only this run's item rows
		action.execute(1);
		calls = StandInSystem.start("127.0.0.1", "18").getReceivedCalls();
		assertEquals(3, calls.get(calls.size() - 1).getTableParameterList().getTable("ITEMS").getNumRows());
	}

	@Test
	public void positionalCallsHandOnExports() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/common/util/sap/sap-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		LocalJCOTargetAction action = new LocalJCOTargetAction();
		action.init("UTSAP_DFD", 1, "UTSAP", new String[] { "none" }, 0, 0, "1", "2", null, null,
				new Hashtable(), null, "20261212", false);

		action.getResults("Z_ORDER_POST", new Object[] { "ORDERNO" }, new Object[] { "4711", "ACME" });
		assertEquals("4711", action.oparams.get("ORDERNO"));
		action.getResults("Z_ORDER_POST", new Object[] { "ORDERNO" }, new Object[][] { { "4712" }, { "ACME" } });
		assertEquals("4712", ((Object[]) action.oparams.get("ORDERNO"))[0]);
		// a function without export parameters
		action.getResults("RFC_FUNCTION_SEARCH", new Object[] { "Z*" });
		action.getResults("RFC_FUNCTION_SEARCH", null, new Object[0][]);
	}

	@Test
	public void fillsStructureFromItsDetailGroup() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/common/util/sap/sap-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		LocalJCOTargetAction action = new LocalJCOTargetAction();
		action.init("UTSAP_DFD", 1, "UTSAP", new String[] { "none" }, 0, 0, "1", "2", null, null,
				new Hashtable(), null, "20261212", false);

		// the call parameters as execute builds them for a detail group named header: its rows
		HashMap row = new HashMap();
		row.put("ORDERNO", "4711");
		row.put("CUSTOMER", "ACME");
		ArrayList rows = new ArrayList();
		rows.add(row);
		HashMap params = new HashMap();
		params.put("HEADER", rows);
		assertEquals(1, action.getResults("Z_ORDER_HEAD", params, new HashMap(), new HashMap()));

		List<JCoFunction> calls = StandInSystem.start("127.0.0.1", "18").getReceivedCalls();
		assertEquals("ACME", calls.get(calls.size() - 1).getImportParameterList().getStructure("HEADER").getString("CUSTOMER"));
	}
}
