package com.galtetia.transformer.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtetia.common.TestSupport;
import com.galtetia.common.util.ByteArray;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.exception.TransformerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A fixed-length, a delimited and an XML message, their structures stored in MariaDB, parsed into ArrayInput;
 * a file of records whose text length is held in the same record.
 */
public class ParserTest {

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
	public void fixedLengthAndXml() throws Exception {
		RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
		Parser parser = new Parser("TFT", rules);

		ArrayInput in = parser.parse("ABC02JOHNMARY".getBytes(), rules.getDataStructure("TFT_DS_IN"));
		assertEquals("ABC", new String(in.getData()[0][0]));
		assertEquals("02", new String(in.getData()[0][1]));
		assertEquals(2, in.getRepeatCountInfo()[0][0]);
		assertEquals("JOHN", new String(in.getDetail()[0][0][0][0]));
		assertEquals("MARY", new String(in.getDetail()[0][0][1][0]));

		ArrayInput csv = parser.parse("AB,JO".getBytes(), rules.getDataStructure("TFT_DS_CSV"));
		assertEquals("AB", new String(csv.getData()[0][0]));
		assertEquals("JO", new String(csv.getData()[0][1]));

		ArrayInput xml = parser.parse("<order><id>A1</id><item><name>x</name></item><item><name>y</name></item></order>".getBytes(),
				rules.getDataStructure("TFT_DS_XML"));
		assertEquals("A1", new String(xml.getXmlValue("/order/id")));
		assertEquals(2, xml.getXmlRepeatCount("/order/item/name#"));
		assertEquals("y", new String(xml.getXmlValue("/order/item/name", 1)));

		// three names announced, two given
		try {
			parser.parse("ABC03JOHNMARY".getBytes(), rules.getDataStructure("TFT_DS_IN"));
			fail();
		} catch (TransformerException e) {
			assertEquals(334, e.getErrorCode());
		}
	}

	@Test
	public void fileRecordsWithVariableLength() throws Exception {
		RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
		MultiDataInput in = new MultiDataParser("TFT").parse(new ByteArray("03abc|05hello".getBytes()),
				rules.getDataStructure("TFT_DS_VAR"));
		assertEquals("abc", new String(in.getData()[0][0][1]));
		assertEquals("hello", new String(in.getData()[0][1][1]));
	}

	@Test
	public void recordDelimiterBetweenRecords() throws Exception {
		RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
		ArrayInput in = new OPMParser("TFT").parse("03abc|XYZ07".getBytes(), rules.getDataStructure("TFT_DS_VAR"));
		assertEquals("abc", new String(in.getData()[0][1]));
		assertEquals("XYZ", new String(in.getData()[1][0]));
		assertEquals("07", new String(in.getData()[1][1]));
	}

	@Test
	public void lengthFieldInHeader() throws Exception {
		DataStructure ds = RuleCacheManager.getInstance("TFT").getDataStructure("TFT_DS_VAR");
		// the text length is taken from header field 0, and the message has no header
		ds.setLengths(new LengthFieldInfo[] { new LengthFieldInfo(-1, -1, 0, 0, -1, 1, 0) });
		try {
			new OPMParser("TFT").parse("03abc|XYZ07".getBytes(), ds);
			fail();
		} catch (TransformerException e) {
			assertEquals(311, e.getErrorCode());
		}
		try {
			new MultiDataParser("TFT").parse(new ByteArray("03abc|05hello".getBytes()), ds);
			fail();
		} catch (TransformerException e) {
			assertEquals(308, e.getErrorCode());
		}
	}
}
