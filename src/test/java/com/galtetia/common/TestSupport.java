package com.galtetia.common;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Starts a test behind the licence check: loads config/ism.xml through ConfigLoader and marks
 * Common initialised, as Common.init() does after a valid licence.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static synchronized void init() throws Exception {
		if (Common._initialized)
			return;
		System.setProperty("ism.conf", "config/ism.xml");
		new ConfigLoader().loadConfig(null);
		Common._initialized = true;
	}

	/** A connection to the MariaDB database of the `repository` resource. */
	public static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "ism", "ism");
	}

	/** Runs the statements of a DDL file in config/ (separated by ';'). */
	public static void runDdl(String file) throws Exception {
		String sql = new String(Files.readAllBytes(Paths.get(file)), "UTF-8").replaceAll("(?m)^--.*$", "");
		try (Connection c = connect(); Statement st = c.createStatement()) {
			for (String s : sql.split(";"))
				if (s.trim().length() > 0)
					st.execute(s);
		}
	}
}
