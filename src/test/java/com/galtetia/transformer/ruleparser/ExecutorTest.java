package com.galtetia.transformer.ruleparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtetia.common.TestSupport;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.mapper.Mapper;

import org.junit.Test;

/** Mapping rules parsed by the generated RuleLexer/RuleParser and run by RuleTreeParser. */
public class ExecutorTest {

	@Test
	public void rulesThroughMapper() throws Exception {
		TestSupport.init();
		Mapper mapper = new Mapper("TFT");
		assertEquals("16", String.valueOf(mapper.convert(new Object[] { "10", "3" }, "$1 + $2 * 2")));
		assertEquals("0", String.valueOf(mapper.convert(new Object[] { "10" }, "($1 + 2) % 4;")));
		assertEquals("BC", mapper.convert(new Object[] { "abcdef".getBytes() }, "x = substring($1, 1, 3); toupper($x)"));
		assertEquals("def", mapper.convert(new Object[] { "" }, "nvl($1, 'def')"));
		try {
			mapper.convert(new Object[] { "1" }, "$1 +");
			fail();
		} catch (TransformerException e) {
			assertEquals(320, e.getErrorCode());
		}
	}
}
