package com.galtetia.common.util;

import static org.junit.Assert.assertEquals;

import com.galtetia.common.TestSupport;
import com.galtetia.common.exception.ErrorCodeMapper;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;

import org.junit.Test;

/** An error-code XML file is loaded into errorcodemap; ErrorCodeMapper looks the codes up through the rule cache. */
public class ErrorCodeLoaderTest {

	@Test
	public void loadsErrorCodesIntoTable() throws Exception {
		RuleDBAdminTest.derbyLib();
		TestSupport.runDdl("config/schema-rule.sql");
		File dir = new File(System.getProperty("java.io.tmpdir"), "ut-errcode-" + System.nanoTime());
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "ism_error_code_utc1.xml"))) {
			out.write(("<FISSMESSAGE>\n <ERROR CODE=\"101\">APP-101</ERROR>\n"
					+ " <ERROR CODE=\"x\">skipped</ERROR>\n <ERROR CODE=\" 102 \">APP-102</ERROR>\n</FISSMESSAGE>\n").getBytes("UTF-8"));
		}
		try (Connection c = TestSupport.connect()) {
			c.createStatement().execute("delete from errorcodemap where systemcode = 'UTC1'");

			ErrorCodeLoader loader = new ErrorCodeLoader();
			ErrorCodeEntry[] entries = loader.loadErrorCode(dir.getPath(), "utc1");
			assertEquals(2, entries.length);
			loader.insertDB(entries, "utc1");

			// the rule cache hands the loaded codes to ErrorCodeMapper
			RuleDBAdmin admin = RuleDBAdmin.getInstance();
			admin.startAll();
			try {
				ErrorCodeMapper mapper = ErrorCodeMapper.getInstance("");
				assertEquals("APP-101", mapper.getErrorCode("UTC1", 101));
				assertEquals("APP-102", mapper.getErrorCode("UTC1", 102));
			} finally {
				admin.shutdownAll();
			}
		}
	}
}
