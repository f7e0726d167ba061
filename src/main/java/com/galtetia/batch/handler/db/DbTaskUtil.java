/*
 * Database helpers for batch tasks. getDriverClass and configureDialect turn a numeric database
 * type into a JDBC driver class or into Hibernate settings. replaceMarkers and expandConverters
 * rewrite message text. expandConverters passes each section between the characters <! and !> to
 * invokeConverter, which loads the named class from the jar set by the transformer.converter
 * property and calls its _execute method. buildXml renders entity objects as table XML, using
 * appendColumns to write fields read by reflection.
 */
package com.galtetia.batch.handler.db;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.excel.model.ModelBase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.CharBuffer;
import java.util.regex.Matcher;

import org.hibernate.cfg.Configuration;

public class DbTaskUtil {
	public int sectionCount;

	public SectionInfo sectionInfo;

	/**
	 * Returns the JDBC driver class name for the given database type, or an
	 * empty string if the type is not known.
	 * 
	 * @param sourceType
	 *            database type
	 * @param dbMode
	 *            DB2 connection mode (2 selects the app driver)
	 * @return driver class name
	 */
	public static String getDriverClass(int sourceType, int dbMode) {
		// Starting from an empty string means a type with no branch, such as 8, returns it.
		String driverClass = "";

		if (sourceType == 6) {
			driverClass = "com.mysql.jdbc.Driver";
		} else if (sourceType == 0) {
			driverClass = "oracle.jdbc.OracleDriver";
		} else if (sourceType == 2) {
			driverClass = "com.informix.jdbc.IfxDriver";
		} else if (sourceType == 3) {
			driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		} else if (sourceType == 1) {
			if (dbMode == 2) {
				driverClass = "COM.ibm.db2.jdbc.app.DB2Driver";
			} else {
				driverClass = "COM.ibm.db2.jdbc.net.DB2Driver";
			}
		} else if (sourceType == 10) {

			driverClass = "com.ibm.db2.jcc.DB2Driver";

		} else if (sourceType == 7) {
			driverClass = "com.ibm.as400.access.AS400JDBCDriver";
		} else if (sourceType == 4) {
			driverClass = "com.sybase.jdbc2.jdbc.SybDriver";
		} else if (sourceType == 5) {

			driverClass = "com.ncr.teradata.TeraDriver";
		} else if (sourceType == 9) {
			driverClass = "com.tmax.tibero.jdbc.TbDriver";
		}
		return driverClass;
	}

	/**
	 * Sets the Hibernate dialect, the driver class and the c3p0 test query for
	 * the given database type.
	 * 
	 * @param sourceType
	 *            database type
	 * @param conf
	 *            configuration to update
	 */
	public static void configureDialect(int sourceType, Configuration conf) {
		// Only types 0, 3, 6, 9 and 10 are handled here; types that getDriverClass also knows,
		// such as 1, 2, 4, 5 and 7, reach the final else and throw.
		if (sourceType == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("db type is oracle");
			}
			conf.setProperty("hibernate.dialect",
					"org.hibernate.dialect.Oracle9iDialect");
			conf.setProperty("hibernate.connection.driver_class",
					"oracle.jdbc.driver.OracleDriver");
			// The test query is set as a JVM-wide system property, not on conf, so each call
			// overwrites the value left by the previous one.
			System.setProperty("c3p0.preferredTestQuery",
					"select 11 from dual");

		} else if (sourceType == 6) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("db type is mysql");
			}

			conf.setProperty("hibernate.dialect",
					"org.hibernate.dialect.MySQLDialect");
			conf.setProperty("hibernate.connection.driver_class",
					"com.mysql.jdbc.Driver");
			System.setProperty("c3p0.preferredTestQuery",
					"select 11 from dual");
		} else if (sourceType == 3) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("db type is mssql");
			}

			conf.setProperty("hibernate.dialect",
					"org.hibernate.dialect.SQLServerDialect");
			conf.setProperty("hibernate.connection.driver_class",
					"com.microsoft.sqlserver.jdbc.SQLServerDriver");
			System.setProperty("c3p0.preferredTestQuery", "select 11");
		} else if (sourceType == 9) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("db type is tibero");
			}

			conf.setProperty("hibernate.dialect",
					"org.hibernate.dialect.OracleDialect");
			conf.setProperty("hibernate.connection.driver_class",
					"com.tmax.tibero.jdbc.TbDriver");
			System.setProperty("c3p0.preferredTestQuery",
					"select 11 from dual");

		} else if (sourceType == 10) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("db type is db2 universal");
			}

			conf.setProperty("hibernate.dialect",
					"org.hibernate.dialect.DB2Dialect");
			conf.setProperty("hibernate.connection.driver_class",
					"com.ibm.db2.jcc.DB2Driver");
			System.setProperty("c3p0.preferredTestQuery",
					"select 11 from sysibm.sysdummy1");

		} else {
			throw new IllegalStateException("not yet immplemented.");
		}
	}

	/**
	 * Replaces every #marker# in the message with the given value (null is
	 * treated as an empty string).
	 * 
	 * @param msg
	 *            message
	 * @param marker
	 *            marker name
	 * @param param
	 *            replacement value
	 * @return converted message
	 */
	public static String replaceMarkers(String msg, String marker, String param) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> TaskUtil.convert(String, String, String)");
		}
		// Null, empty and whitespace-only messages are returned as given, so marker is not used in
		// that case.
		if (msg == null || msg.trim().length() <= 0) {
			return msg;
		}

		// A null replacement becomes empty, so each marker is simply removed.
		if (param == null)
			param = "";
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("convert #" + marker + "# to [" + param + "]");
		}
		// The marker is spliced into a regular expression, so regex metacharacters in it keep
		// their meaning, while quoteReplacement makes $ and backslash in param literal: 'a #ID# b
		// #ID#' with param '$1' gives 'a $1 b $1'.
		String converted = msg.replaceAll("#" + marker + "#",
				Matcher.quoteReplacement(param));
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("converted[" + converted + "]");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< TaskUtil.convert(String, String, String)");
		}
		return converted;
	}

	/**
	 * Replaces each &lt;!Class(arg,...)!&gt; section of the message with the
	 * result of the converter class.
	 * 
	 * @param msg
	 *            message
	 * @return converted message
	 */
	public static String expandConverters(String msg) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> TaskUtil.convert3(String)");
		}
		if (msg == null || msg.trim().length() <= 0) {
			return msg;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("conversion method execution. input message ["
					+ msg + "]");
		}
		CharBuffer buf = CharBuffer.allocate(msg.length());
		char[] chars = msg.toCharArray();
		// tmpStart is the index just past an open <!, or -1; start is the first input index not
		// yet copied to buf.
		int tmpStart = -1;
		int start = 0;
		for (int i = 0; i < chars.length; i++) {
			int tmpEnd = -1;
			// Reads chars[i + 1] only when it exists, so a message ending in '<' is copied as is.
			if (chars[i] == '<' && i + 1 < chars.length && chars[i + 1] == '!') {
				tmpStart = i + 2;
			}
			// Trace for 'ab<!C(x)!>cd': at i=2 tmpStart becomes 4 and the first scan stops on the
			// '!' at index 3, which has no '>' after it; on the next pass the scan stops at index
			// 8, and tmpEnd is 8.
			if (tmpStart != -1) {
				// Scans to the next '!'; with no '!' after "<!" the scan stops at the array end.
				do {
					i++;
				} while (i < chars.length && chars[i] != '!');

				// A '!' not followed by '>' leaves tmpEnd at -1 but keeps tmpStart, so the next
				// iteration resumes the scan and the rule may itself contain '!'.
				if (i + 1 < chars.length && chars[i + 1] == '>') {
					tmpEnd = i;
				}
			}
			if (tmpStart != -1 && tmpEnd != -1) {

				// The text from start up to the '<' of the opening pair, tmpStart - start - 2
				// chars, is copied first; in the trace that is 4 - 0 - 2 = 2 chars, 'ab'.
				char[] tmp = new char[tmpStart - start - 2];
				System.arraycopy(chars, start, tmp, 0, (tmpStart - start) - 2);
				buf = Utility.put2(buf, tmp);

				String rule = msg.substring(tmpStart, tmpEnd);
				// On a failed conversion the rule text comes back, so the section becomes its
				// inner text without delimiters, such as C(x).
				String converted = invokeConverter(rule);
				buf = Utility.put2(buf, converted.toCharArray());
				// Skipping past '!>' and clearing tmpStart lets the loop look for the next
				// section; in the trace start becomes 10.
				start = tmpEnd + 2;

				tmpStart = -1;

			}
		}
		// The tail after the last section, or the whole message when no section was complete, is
		// copied unchanged, so an unclosed <! stays as text.
		if (start < chars.length) {	
			char[] tmp = new char[chars.length - start];
			System.arraycopy(chars, start, tmp, 0, chars.length - start);
			buf = Utility.put2(buf, tmp);
		}
		int size=buf.position();
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< TaskUtil.convert3(String)");
		}
		return new String(buf.array(), 0, size);
	}

	/**
	 * Loads the converter class named in the rule from the converter jar and
	 * calls its _execute method with the comma-separated arguments.
	 * 
	 * @param rule
	 *            converter rule, Class(arg,...)
	 * @return converted value, or the rule itself on failure
	 */
	private static String invokeConverter(String rule) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> TaskUtil.convert2(String)");
		}
		String methodName = null;
		Object obj = null;
		// ret starts as the rule, so every failure path below returns the rule text.
		String ret = rule;

		try {
			// The class name runs up to the first '(' and the arguments up to the last ')'; a rule
			// missing either bracket throws here and lands in the catch.
			String clsName = rule.substring(0, rule.indexOf('('));
			String paramStr = rule.substring(rule.indexOf('(') + 1, rule
					.lastIndexOf(')'));
			// Arguments are split on every comma with no trimming: 'F(a, b)' gives 'a' and ' b',
			// and 'F()' gives one empty argument.
			String[] params = paramStr.split(",");

			String convertJar = Common.getProperty("transformer.converter");
			URL url = new File(Common.replaceEnv(convertJar)).toURL();
			// A new class loader is built on each call over the configured path after
			// Common.replaceEnv; newInstance needs a public no-argument constructor.
			URLClassLoader classLoader = new URLClassLoader(new URL[] { url });
			Class cls = classLoader.loadClass(clsName);
			obj = cls.newInstance();

			methodName = "_execute";

			Method method = null;
			Method[] methods = cls.getMethods();
			// The loop does not stop at a match, so the last _execute in getMethods order wins;
			// with none, method stays null and invoke fails into the catch.
			for (int i = 0; i < methods.length; i++) {

				if (methods[i].getName().equals(methodName)) {
					method = methods[i];
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("converter method found["
								+ method.getName() + "]");
					}
				}
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("converter class name[" + clsName + "]");
			}
			// Each split argument becomes one invoke argument, so _execute must accept that many
			// String-compatible parameters and return a String, or the catch handles it.
			ret = (String) method.invoke(obj, (Object[]) params);

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Convert result : [" + ret + "]");
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to transform/rule=" + rule);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< TaskUtil.convert2(String)");
		}
		return ret;
	}

	/**
	 * Builds table XML for the given entities, once under the entity name and
	 * once under the entity name with "_H" appended.
	 */
	public static String buildXml(Object[] obj) throws Exception {
		// Null or empty input yields an empty string rather than empty tables.
		if (obj == null || obj.length == 0) {
			return "";
		}

		// The first element's class drives every element; the table name is its simple name
		// upper-cased, so com.x.Rule gives RULE and RULE_H.
		Class entityClass = obj[0].getClass();
		Class entityParentClass = obj[0].getClass().getSuperclass();
		StringBuffer buf = new StringBuffer();
		String fullEntityClassName = entityClass.getName();
		String entityName = fullEntityClassName.substring(fullEntityClassName
				.lastIndexOf(".") + 1);

		buf
				.append(
						"<table name='")
				.append(entityName.toUpperCase())
				.append("'>\n");

		// Only entities whose direct superclass is ModelBase get the five fixed column definitions
		// and the parent's own fields; deeper subclasses get neither.
		if (entityParentClass == ModelBase.class) {
			buf
					.append(
							"\t<column name='version' type = 'number' length = '5' practal = '3' nullable = 'false' key = 'true' />\n")
					.append(
							"\t<column name='lastupdatetime' type = 'date' length = '7' practal = '0' nullable = 'true' key = 'false' />\n")
					.append(
							"\t<column name='lastupdateip' type = 'string' length = '20' practal = '0' nullable = 'true' key = 'false' />\n")
					.append(
							"\t<column name='lastupdateuser' type = 'string' length = '20' practal = '0' nullable = 'true' key = 'false' />\n")
					.append(
							"\t<column name='rulestatus' type = 'string' length = '1' practal = '0' nullable = 'true' key = 'false' />\n");
		}

		// The entity class must declare SCHEMA itself, readable without setAccessible; its text is
		// appended as the remaining column definitions.
		Field schemaField = entityClass.getDeclaredField("SCHEMA");
		Object schema = schemaField.get(obj[0]);
		buf.append(schema);
		buf
				.append("\t<data name='")
				.append(entityName.toUpperCase()).append(
						"'>\n");
		for (int i = 0; i < obj.length; i++) {
			buf.append("\t\t").append("<value>\n");

			if (entityParentClass == ModelBase.class) {
				Field[] parentFields = entityParentClass.getDeclaredFields();
				appendColumns(buf, parentFields, obj[i]);
			}
			Field[] fields = entityClass.getDeclaredFields();
			appendColumns(buf, fields, obj[i]);
			buf.append("\t\t").append("</value>\n");
		}
		buf.append("\t</data>").append("\n");
		buf.append("</table>\n");

		// The second block repeats the first exactly, with _H appended to the table and data
		// names.
		buf
				.append(
						"<table name='")
				.append(entityName.toUpperCase())
				.append("_H")
				.append(
						"'>\n");

		if (entityParentClass == ModelBase.class) {
			buf
					.append(
							"\t<column name='version' type = 'number' length = '5' practal = '3' nullable = 'false' key = 'true' />\n")
					.append(
							"\t<column name='lastupdatetime' type = 'date' length = '7' practal = '0' nullable = 'true' key = 'false' />\n")
					.append(
							"\t<column name='lastupdateip' type = 'string' length = '20' practal = '0' nullable = 'true' key = 'false' />\n")
					.append(
							"\t<column name='lastupdateuser' type = 'string' length = '20' practal = '0' nullable = 'true' key = 'false' />\n")
					.append(
							"\t<column name='rulestatus' type = 'string' length = '1' practal = '0' nullable = 'true' key = 'false' />\n");
		}

		buf.append(schema);
		buf
				.append("\t<data name='")
				.append(entityName.toUpperCase()).append(
						"_H")
				.append(
						"'>\n");
		for (int i = 0; i < obj.length; i++) {
			buf.append("\t\t").append("<value>\n");

			if (entityParentClass == ModelBase.class) {
				Field[] parentFields = entityParentClass.getDeclaredFields();
				appendColumns(buf, parentFields, obj[i]);
			}
			Field[] fields = entityClass.getDeclaredFields();
			appendColumns(buf, fields, obj[i]);
			buf.append("\t\t").append("</value>\n");
		}
		buf.append("\t</data>").append("\n");
		buf.append("</table>\n");

		return buf.toString();
	}

	/**
	 * Appends one column element per non-static, non-private field of the object; a null field
	 * value is written as the text "null", which SchemaLoader loads as SQL NULL. '&' and '<' are
	 * escaped so that a value holding them keeps the XML well formed.
	 */
	private static void appendColumns(StringBuffer buf, Field[] fields,
			Object obj) throws Exception {
		for (int i = 0; i < fields.length; i++) {
			// Static fields are skipped, so a static SCHEMA constant is not written as data.
			if (Modifier.isStatic(fields[i].getModifiers())) {
				continue;
			}
			if (Modifier.isPrivate(fields[i].getModifiers())) {
				continue;
			}
			// setAccessible lets protected and package-private fields be read from this class.
			fields[i].setAccessible(true);
			buf.append("\t\t").append("\t<column name='")
					.append(fields[i].getName().toUpperCase()).append(
							"'>").append(String.valueOf(fields[i].get(obj)).replace("&", "&amp;").replace("<", "&lt;")).append(
							"</column>\n");
		}
	}

}
