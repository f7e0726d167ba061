package com.galtetia.transformer.cparser;

import static org.junit.Assert.assertEquals;

import com.galtetia.common.TestSupport;
import com.galtetia.rule.cache.RuleCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The fixed-length input of rule-fixture.sql (id, count, repeated names) read into a tree and written back. */
public class CParserTest {

	private CParser parser;

	@Before
	public void rules() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		parser = new CParser();
		parser.init();
		parser.parseTree(RuleCacheManager.getInstance("TFT").getDataStructure("TFT_DS_IN"));
	}

	@After
	public void cacheMode() {
		System.clearProperty("RULEDIRECT");
	}

	@Test
	public void repeatedRecordsKeepTheirOwnValues() {
		parser.setValue("ABC02JOHNMARY".getBytes());
		assertEquals("ABC02JOHNMARY", new String(parser.getValue()));
	}

	@Test
	public void blankNumberFieldIsWritten() {
		parser.setValue("ABC  JOHN".getBytes());
		assertEquals("ABC  JOHN", new String(parser.getValue()));
	}
}
