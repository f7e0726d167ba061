package com.galtetia.transformer.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galtetia.common.TestSupport;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.Length;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.common.SQLOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Delimited records and SQL statements built from structures stored in MariaDB. */
public class MakerTest {

	@Before
	public void rules() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
	}

	@After
	public void cacheMode() {
		System.clearProperty("RULEDIRECT");
	}

	@Test
	public void recordsOfEveryGroup() throws Exception {
		MultiDataInput in = new MultiDataInput();
		in.setData(new byte[][][][] { { { "AB".getBytes(), "JO".getBytes() } }, { { "CD".getBytes(), "MA".getBytes() } } });
		byte[] out = new MultiDataMaker("TFT").combine(in, RuleCacheManager.getInstance("TFT").getDataStructure("TFT_DS_CSV")).getBytes();
		assertEquals("AB,JOCD,MA", new String(out));
	}

	@Test
	public void deleteBindsOnlyItsPlaceholders() throws Exception {
		DBService table = new DBService("D", "T", null, null, null, null, null, null, null, null, null, 0);
		SQLOutput[] out = new PreparedSQLMaker("TFT").combinePreparedSQL(new String[][] { { "AB", "upper('jo')" } },
				RuleCacheManager.getInstance("TFT").getDataStructure("TFT_DS_SQL"), table);
		assertEquals("Delete from T where id = ?  and name = upper('jo')", out[0].getSql());
		assertArrayEquals(new Object[] { "AB" }, out[0].getValues()[0]);
	}

	@Test
	public void variableLengthHeldInHeader() throws Exception {
		// the text of data 0 is as long as the header's first field says
		DataStructure ds = RuleCacheManager.getInstance("TFT").getDataStructure("TFT_DS_VAR");
		ds.setLengths(new LengthFieldInfo[] { new LengthFieldInfo(-1, -1, 0, 0, -1, 1, 0) });
		ArrayInput in = new ArrayInput();
		in.setHeader(new byte[][] { "03".getBytes() });
		in.setData(new byte[][][] { { "03".getBytes(), "abc".getBytes() }, { "ABC".getBytes(), "07".getBytes() } });
		assertEquals("03abc|ABC07", new String(new ArrayMaker("TFT").combine(in, ds, new Length[0]).getBytes()));
	}

	@Test
	public void lengthFieldAfterMoreColumnsThanItsDigits() throws Exception {
		// the text in column 4 is as long as column 3 says
		FieldGroupMap text = new FieldGroupMap(4, "TFT_VAR", 0, 0, null, null, null, null, null, null);
		assertEquals(3, new Maker().getVariableLength(new String[] { "AB", "CD", "EF", "3", "abc" }, text,
				new LengthFieldInfo(0, -1, 3, 0, -1, 4, 0)));
	}
}
