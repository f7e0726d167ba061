package com.galtetia.util.gen.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.StandInSystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * S1: SAPImporter -c save reads an RFC function's interface from the SAP system registered in the rule
 * DB and writes it to the rule DB as a service with its input and output data structures.
 */
public class SAPImporterTest {

	@Test
	public void savesFunctionInterfaceToRuleDb() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-sap.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/common/util/sap/sap-fixture.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from XMLMESSAGE where DATASTRUCTUREID in (select DATASTRUCTUREID from DATASTRUCTURE where DATASTRUCTURENAME like 'Z_UT_SAPIMP%')");
		st.execute("delete from DATASTRUCTURE where DATASTRUCTURENAME like 'Z_UT_SAPIMP%'");
		st.execute("delete from SERVICE where SERVICENAME like 'Z_UT_SAPIMP%'");
		st.execute("delete from SAPSERVICE where SERVICENAME like 'Z_UT_SAPIMP%'");

		// the function registered in the SAP system: ORDERNO, DOCDATE and an ITEMS table in, ORDERNO out
		JCoListMetaData in = JCo.createListMetaData("IMPORT"), out = JCo.createListMetaData("EXPORT"), item = JCo.createListMetaData("ITEM");
		item.add("MATNR", JCoMetaData.TYPE_CHAR, 18, 36, 0, null, null, 0, null, null);
		item.add("QTY", JCoMetaData.TYPE_INT, 4, 4, 0, null, null, 0, null, null);
		in.add("ORDERNO", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, null, 0, null, null);
		in.add("DOCDATE", JCoMetaData.TYPE_DATE, 8, 16, 0, null, null, 0, null, null);
		in.add("ITEMS", JCoMetaData.TYPE_TABLE, 0, 0, 0, null, null, 0, item, null);
		out.add("ORDERNO", JCoMetaData.TYPE_CHAR, 10, 20, 0, null, null, 0, null, null);
		StandInSystem.start("127.0.0.1", "18").addFunction(
				JCo.createFunctionTemplate("Z_UT_SAPIMP_ORDER", in, out, null, null, null), "ZUT", "create order");

		SAPImporter.main(new String[] { "-s", "UTSAP_SYS", "-c", "save", "-f", "Z_UT_SAPIMP_ORDER" });

		ResultSet rs = st.executeQuery("select s.SERVICETYPE, d.DATASTRUCTURENAME from SERVICE s, DATASTRUCTURE d "
				+ "where s.SERVICENAME = 'Z_UT_SAPIMP_ORDER' and d.DATASTRUCTUREID = s.OUTPUTDATASTRUCTUREID");
		assertTrue(rs.next());
		assertEquals("P", rs.getString(1));
		assertEquals("Z_UT_SAPIMP_ORDER.in", rs.getString(2));
		rs = st.executeQuery("select x.PATH from XMLMESSAGE x, DATASTRUCTURE d where d.DATASTRUCTUREID = x.DATASTRUCTUREID "
				+ "and d.DATASTRUCTURENAME = 'Z_UT_SAPIMP_ORDER.in' order by x.FIELDINDEX");
		List<String> paths = new ArrayList<String>();
		while (rs.next()) paths.add(rs.getString(1));
		assertTrue(paths.toString(), paths.contains("/Z_UT_SAPIMP_ORDER.in/import/ITEMS/QTY"));
		assertTrue(paths.toString(), paths.contains("/Z_UT_SAPIMP_ORDER.in/import/DOCDATE"));
		rs = st.executeQuery("select count(*) from SAPSERVICE where SERVICENAME = 'Z_UT_SAPIMP_ORDER'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		c.close();
	}
}
