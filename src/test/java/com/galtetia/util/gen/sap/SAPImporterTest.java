package com.galtetia.util.gen.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * SAPImporter -c save reads an RFC function's interface from the SAP system registered in the rule
 * DB (the JCo stand-in's system, functions from config/sap-functions.txt) and writes it to the rule DB
 * as a service with its input and output data structures.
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
		st.execute("delete from XMLMESSAGE where DATASTRUCTUREID in (select DATASTRUCTUREID from DATASTRUCTURE where DATASTRUCTURENAME like 'Z_DELIVERY_CREATE%')");
		st.execute("delete from DATASTRUCTURE where DATASTRUCTURENAME like 'Z_DELIVERY_CREATE%'");
		st.execute("delete from SERVICE where SERVICENAME like 'Z_DELIVERY_CREATE%'");
		st.execute("delete from SAPSERVICE where SERVICENAME like 'Z_DELIVERY_CREATE%'");

		// Z_DELIVERY_CREATE in the SAP system: ORDERNO, DOCDATE and an ITEMS table in, ORDERNO out
		SAPImporter.main(new String[] { "-s", "UTSAP_SYS", "-c", "save", "-f", "Z_DELIVERY_CREATE" });

		ResultSet rs = st.executeQuery("select s.SERVICETYPE, d.DATASTRUCTURENAME from SERVICE s, DATASTRUCTURE d "
				+ "where s.SERVICENAME = 'Z_DELIVERY_CREATE' and d.DATASTRUCTUREID = s.OUTPUTDATASTRUCTUREID");
		assertTrue(rs.next());
		assertEquals("P", rs.getString(1));
		assertEquals("Z_DELIVERY_CREATE.in", rs.getString(2));
		rs = st.executeQuery("select x.PATH from XMLMESSAGE x, DATASTRUCTURE d where d.DATASTRUCTUREID = x.DATASTRUCTUREID "
				+ "and d.DATASTRUCTURENAME = 'Z_DELIVERY_CREATE.in' order by x.FIELDINDEX");
		List<String> paths = new ArrayList<String>();
		while (rs.next()) paths.add(rs.getString(1));
		assertTrue(paths.toString(), paths.contains("/Z_DELIVERY_CREATE.in/import/ITEMS/QTY"));
		assertTrue(paths.toString(), paths.contains("/Z_DELIVERY_CREATE.in/import/DOCDATE"));
		rs = st.executeQuery("select count(*) from SAPSERVICE where SERVICENAME = 'Z_DELIVERY_CREATE'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		c.close();
	}
}
