package com.galtetia.batch.handler.db;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * DbTaskUtil.buildXml writes the table XML that SchemaLoader loads (ExcelImporter): the entity's
 * SCHEMA column definitions and one value row per entity, under the table name and again under
 * the name with "_H".
 */
public class DbTaskUtilTest {

	/** an entity as buildXml takes it: the SCHEMA column definitions and one field per column */
	static class Code {
		static final String SCHEMA = "\t<column name='code' type = 'string' length = '10' practal = '0' nullable = 'false' key = 'true' />\n"
				+ "\t<column name='remark' type = 'string' length = '20' practal = '0' nullable = 'true' key = 'false' />\n";
		String code = "R&D";
		String remark;
	}

	@Test
	public void buildXmlWritesNullAndEscapedValues() throws Exception {
		String xml = DbTaskUtil.buildXml(new Object[] { new Code() });
		// SchemaLoader loads the text "null" as SQL NULL and reads &amp; back as &
		assertTrue(xml, xml.contains("<column name='CODE'>R&amp;D</column>\n\t\t\t<column name='REMARK'>null</column>"));
	}
}
