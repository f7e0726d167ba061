package com.galtetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.galtetia.common.TestSupport;

/**
 * SQLPlus runs a batch file (-f) against the repository DB on MariaDB; desc lists a table's columns.
 */
public class SQLPlusTest {

	@Test
	public void runsBatchFile() throws Exception {
		TestSupport.init();

		File batch = File.createTempFile("sqlplus", ".sql");
		batch.deleteOnExit();
		FileWriter w = new FileWriter(batch);
		w.write("-- T2 batch\n"
				+ "drop table UT_SQLPLUS;\n"
				+ "create table UT_SQLPLUS (ID varchar(10), AMOUNT numeric(10,0));\n"
				+ "desc UT_SQLPLUS;\n"
				+ "insert into UT_SQLPLUS values ('a', 1);\n"
				+ "insert into UT_SQLPLUS\n values ('b', 2);\n"
				+ "update UT_SQLPLUS set AMOUNT = 5 where ID = 'b';\n"
				+ "commit;\n"
				+ "select ID, AMOUNT from UT_SQLPLUS order by ID;\n"
				+ "commit;\n");
		w.close();

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			SQLPlus.main(new String[] { "-f", batch.getPath() });
		} finally {
			System.setOut(out);
		}
		String printed = captured.toString();
		assertTrue(printed, printed.contains("total count : 2"));
		assertTrue(printed, printed.contains("ID:10,0:1:VARCHAR\nAMOUNT:10,0:1:DECIMAL\n"));

		Connection c = TestSupport.connect();
		ResultSet rs = c.createStatement().executeQuery("select AMOUNT from UT_SQLPLUS where ID = 'b'");
		assertTrue(rs.next());
		assertEquals(5, rs.getInt(1));
		c.createStatement().execute("drop table UT_SQLPLUS");
		c.close();
	}

	/** At the console, desc without a table is refused, the next line still runs, and end of input ends the session. */
	@Test(timeout = 60000)
	public void consoleRunsUntilEndOfInput() throws Exception {
		TestSupport.init();
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("desc;\nselect 1 from dual;\n".getBytes()));
		System.setOut(new PrintStream(captured, true));
		System.setErr(new PrintStream(captured, true));
		try {
			SQLPlus.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		String printed = captured.toString();
		assertTrue(printed, printed.contains("desc requires a table name"));
		assertTrue(printed, printed.contains("total count : 1"));
	}
}
