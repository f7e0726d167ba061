package com.galtetia.transformer;

import static org.junit.Assert.assertEquals;

import com.galtetia.common.TestSupport;
import com.galtetia.common.message.Message;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A fixed-length message mapped to another layout by a mapping rule stored in MariaDB. */
public class MessageTransformerTest {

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
	public void mapsAndFillsTotalLength() throws Exception {
		RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
		Message out = new MessageTransformer().transform(
				new Message[] { new Message("ABC02JOHNMARY".getBytes(), "TFT") },
				new DataStructure[] { rules.getDataStructure("TFT_DS_IN") },
				rules.getServiceMappingRule("TFT_MAP"), rules.getDataStructure("TFT_DS_OUT"), "TFT",
				new boolean[] { true }, rules);
		// total length, id, then each name lower-cased by the rule and padded to 6
		assertEquals("0019ABCjohn  mary  ", new String(out.getMessage()));
	}

	@Test
	public void byteArrayTransformFillsTotalLength() throws Exception {
		RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
		byte[] out = new MessageTransformer().transform(new byte[][] { "ABC02JOHNMARY".getBytes() },
				new DataStructure[] { rules.getDataStructure("TFT_DS_IN") },
				rules.getServiceMappingRule("TFT_MAP"), rules.getDataStructure("TFT_DS_OUT"), "TFT",
				new boolean[] { true });
		// no cache manager is passed here; the length field is filled all the same
		assertEquals("0019ABCjohn  mary  ", new String(out));
	}

	@Test
	public void detailSourceWithoutMessageIndexUsesLastInput() throws Exception {
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.executeUpdate("UPDATE SourceColumns SET sourcemessageindex = -1 WHERE MAPPINGID = 'TFT_MAP' AND DETAILINDEX = 0");
		}
		mapsAndFillsTotalLength();
	}

	@Test
	public void rowsToFixedLengthCutWholeCharacters() throws Exception {
		RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
		byte[] out = new DBToByteTransformer().transform(rules.getDataStructure("TFT_DS_IN"),
				rules.getServiceMappingRule("TFT_MAP"), rules.getDataStructure("TFT_DS_OUT"), "TFT",
				new String[][] { { "A\uD55C", "02" } });
		// a character that does not fit in the 3-byte id is dropped whole: the layout keeps 7 bytes
		assertEquals(7, out.length);
	}
}
