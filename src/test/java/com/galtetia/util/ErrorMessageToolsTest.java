package com.galtetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.galtetia.common.TestSupport;

/**
 * T8: ErrorMessageLoader stores the English error texts in ERRORMESSAGE, and ErrorCodeView -c
 * prints the same text for a code.
 */
public class ErrorMessageToolsTest {

	@Test
	public void loadsAndShowsErrorMessages() throws Exception {
		TestSupport.init();
		System.setProperty("user.language", "en");

		TestSupport.runDdl("config/schema-rule.sql");
		Connection c = TestSupport.connect();
		Statement st = c.createStatement();
		st.execute("delete from ERRORMESSAGE");

		ErrorMessageLoader.main(new String[0]);
		ResultSet rs = st.executeQuery("select ERRORMESSAGE from ERRORMESSAGE where ERRORCODE = 104");
		assertTrue(rs.next());
		assertEquals("failed to connect repository.", rs.getString(1));
		c.close();

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			ErrorCodeView.main(new String[] { "-c", "104" });
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString(), captured.toString().contains("message : failed to connect repository."));
	}
}
