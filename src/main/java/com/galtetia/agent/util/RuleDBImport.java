/*
 * Imports rule rows from an XML document, read from a file or from a string, into the rule
 * database. The root's child elements each name a table, and their child elements each name a
 * column. For each row, insert2 builds one insert and one update statement, first for the base
 * table and then for its "_H" table. insert runs the insert and, on a duplicate key, either logs
 * and skips or runs the update. main fills the static settings (file, owner, skip mode) that the
 * import path reads, so they must be set before importSchema runs.
 */
package com.galtetia.agent.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleDBImport {

	/**
	 * Used by getObjectValue for both date types; it is public and static, so a change affects
	 * every parse in the process.
	 */
	public static String dateFormat = "yyyyMMddHHmmss.SSS";

	private Connection _conn;

	private Statement statement;
	private CommonDatabase db;
	private DBCommon ruleDB;
	/**
	 * Set only by main and shared by all instances: importDB reads _filename, createTableName
	 * reads _owner, and a null _owner leaves table names unqualified.
	 */
	private static String _filename, _ruleId, _owner;
	/**
	 * True unless main receives "-m u"; while true, every duplicate row is only logged.
	 */
	private static boolean _skip;
	private static float _version;

	public RuleDBImport() {

	}

	private boolean succeeded = false;

	/**
	 * Opens the rule database named by the "rule.db.resource" property and imports the XML at
	 * _filename. Exceptions are printed and passed to the caller as SQLException.
	 * The statement and the connection are always closed.
	 */
	public void importSchema() throws SQLException {
		try {
			ruleDB = Common.getResourceDB(Common.getProperty("rule.db.resource"));
			db = DatabaseFactory.getDatabase(ruleDB._DB_TYPE, ruleDB, false);
			db.init(ruleDB);
			db.connect();
			// A failed connect is raised here only when the database object recorded an exception.
			if (!db.isConnected()) {
				if (db.getException() != null) {

					throw db.getException();
				}
			}
			statement = db.createStatement();
			importDB();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SQLException)
				throw (SQLException) e;
			throw new SQLException(e.getMessage(), e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
				}
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Works like importSchema(), but parses the given XML text instead of the file named by
	 * _filename.
	 */
	public void importSchema(String xml) throws SQLException {
		try {
			ruleDB = Common.getResourceDB(Common.getProperty("rule.db.resource"));
			db = DatabaseFactory.getDatabase(ruleDB._DB_TYPE, ruleDB, false);
			db.init(ruleDB);
			db.connect();
			if (!db.isConnected()) {
				if (db.getException() != null) {
					throw db.getException();
				}
			}
			statement = db.createStatement();
			importDB(xml);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SQLException)
				throw (SQLException) e;
			throw new SQLException(e.getMessage(), e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
				}
			}
			if (db != null) {
				db.close();
			}
		}

	}

	private void importDB(String xml) throws Exception {
		Node node;
		Document doc;
		Element el;
		// getBytes() encodes with the platform default charset before parsing.
		doc = XMLUtil.getDocument(xml.getBytes());
		el = doc.getDocumentElement();
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			node = nl.item(i);
			// Whitespace between elements arrives as text nodes and is skipped, so only the
			// remaining children of the root are imported, each named after a table.
			if (node.getNodeType() != Node.TEXT_NODE) {
				System.out.println(node.getNodeName());
				importData(node);
			}
		}
	}

	private void importDB() throws Exception {
		Node node;
		Document doc;
		Element el;
		System.out.println("read data from " + _filename);
		doc = XMLUtil.getDocument(_filename);
		el = doc.getDocumentElement();
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			node = nl.item(i);
			if (node.getNodeType() != Node.TEXT_NODE) {
				System.out.println(node.getNodeName());
				importData(node);
			}
		}
	}

	/**
	 * create statement for import
	 * 
	 * @param node
	 */
	private void importData(Node node) throws Exception {

		NodeList nl = node.getChildNodes();
		// import data to two tables
		for (int i = 0; i < 2; i++) {
			// Mode 0 writes to the base table and mode 1 to its history table, so each row goes to
			// both tables in that order.
			insert2(node, nl, i);
		}

	}

	/**
	 * For example, <RULE><ruleid iskey="true" type="java.lang.String">R1</ruleid><name
	 * type="java.lang.String">A</name></RULE> yields "insert into RULE(ruleid,name) values(?,?)"
	 * with [R1, A], and "update RULE set name = ? where ruleid = ?" with [A, R1].
	 */
	private void insert2(Node node, NodeList nl, int mode) throws Exception {
		Node _node;
		// parameters for insert statement
		Vector<Object> pv1 = new Vector<Object>();
		// parameters for update statement
		Vector<Object> pv2 = new Vector<Object>();
		// key conditions for where clause
		Vector<String> pkCond = new Vector<String>();
		// set clauses for update statement
		Vector<String> pv3 = new Vector<String>();
		String sql1 = null, sql2 = null;
		String predSql1 = null;// part of insert sql(only columns)
		String predSql2 = null;// part of insert sql( only values)
		Vector<Object> pk = new Vector<Object>();

		sql1 = "insert into " + createTableName(node.getNodeName(), mode);
		sql2 = "update " + createTableName(node.getNodeName(), mode) + " set ";

		predSql1 = "(";
		predSql2 = "values(";
		for (int j = 0; j < nl.getLength(); j++) {
			_node = nl.item(j);
			if (_node.getNodeType() != Node.TEXT_NODE) {
				String colName = _node.getNodeName();
				// The "type" attribute is a class name that getObjectValue maps to a value.
				// Columns flagged by "iskey" go to the where clause only and never to the set
				// list.
				String colKey = XMLUtil.getAttributeValue(_node, "type");
				String isKey = XMLUtil.getAttributeValue(_node, "iskey");
				String val = XMLUtil.getNodeValueNoTrim(_node);
				predSql1 += colName;
				predSql2 += "?";
				if (Utility.getBooleanValue(isKey)) {
					pk.add(getObjectValue(colKey, val.trim()));
					pkCond.add(colName + " = ?");
				} else {
					if ("lastupdatetime".equalsIgnoreCase(colName)) {
						// The XML value is ignored here: lastupdatetime takes the current time and
						// rulestatus is forced to "P" in both statements.
						pv2.add(new Date());
					} else if ("rulestatus".equalsIgnoreCase(colName)) {
						pv2.add("P");
					} else if ("defaultvalue".equalsIgnoreCase(colName)) {
						// Only defaultvalue keeps its untrimmed text in the update; other non-key
						// values are trimmed.
						pv2.add(getObjectValue(colKey, val));
					} else {
						pv2.add(getObjectValue(colKey, val.trim()));
					}
					pv3.add(colName + " = ?");
				}
				// The check counts every child, text nodes included, so a comma may follow the
				// last column; that trailing comma is stripped before the statement is built.
				if (j < nl.getLength() - 1) {
					predSql1 += ",";
					predSql2 += ",";
				}
				if ("lastupdatetime".equalsIgnoreCase(colName)) {
					pv1.add(new Date());
				} else if ("rulestatus".equalsIgnoreCase(colName)) {
					pv1.add("P");
				}else{
					// Insert parameters follow document order, key columns included, so they line
					// up with the column list; these values are not trimmed.
					pv1.add(getObjectValue(colKey, val));
				}
			}
		}

		for (int i = 0; i < pv3.size(); i++) {
			sql2 += pv3.get(i);
			if (i < pv3.size() - 1) {
				sql2 += ",";
			}
		}
		// add where clause
		sql2 += " where ";
		for (int i = 0; i < pk.size(); i++) {
			sql2 += pkCond.get(i);
			if (i < pkCond.size() - 1) {
				sql2 += " and ";
			}
		}
		// add parameter
		for (int i = 0; i < pk.size(); i++) {
			// Key values go after the set values because the where placeholders come after the set
			// placeholders.
			pv2.add(pk.get(i));
		}
		Object[] o1 = pv1.toArray(new Object[0]);
		Object[] o2 = pv2.toArray(new Object[0]);
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("parameter count : " + o1.length + ", " + o2.length);
		}

		// build insert code
		String s1 = predSql1.endsWith(",") ? predSql1.substring(0, predSql1.length() - 1) : predSql1;// remove last
																	// comma
		String s2 = predSql2.endsWith(",") ? predSql2.substring(0, predSql2.length() - 1) : predSql2;// remove last
																	// comma
		String s3 = s1 + ")";
		String s4 = s2 + ")";
		// Joins the parts into a statement such as "insert into RULE(ruleid,name) values(?,?)".
		sql1 = sql1 + s3 + " " + s4;
		insert(node.getNodeName(), sql1, sql2, o1, o2);
	}

	/**
	 * Any mode above zero appends "_H"; with _owner "S", the name RULE and mode 1 become
	 * "S.RULE_H".
	 */
	private String createTableName(String rawName, final int mode) {
		// 0->normal table
		// 1->history table
		String tableName = rawName;
		if (mode > 0) {
			tableName = rawName + "_H";
		}
		if (_owner != null) {
			return _owner + "." + tableName;
		} else {
			return tableName;
		}
	}

	/**
	 * Converts the raw text according to the class named in the "type" attribute. Both date types
	 * are parsed with dateFormat; integer columns (java.lang.Integer on MySQL) are bound as numbers.
	 * Any other class name, or empty number text, yields null, which is then bound as a NULL string.
	 */
	private Object getObjectValue(String classKey, String rawVal){
		Object val = null;
		if(classKey.equals("java.lang.String")){
			val = rawVal;
		}else if(classKey.equals("java.sql.Date")){
			val = Utility.getDate(dateFormat, rawVal);
		}else if(classKey.equals("java.util.Date")){
			val = Utility.getDate(dateFormat, rawVal);
		}else if((classKey.equals("java.math.BigDecimal") || classKey.equals("java.lang.Integer")) && rawVal.trim().length() > 0){
			val = new BigDecimal(rawVal);
		}
		return val;
	}
	
	/**
	 * import query parameter to database table; on a duplicate row the update
	 * statement is run instead unless the table is skipped
	 */
	private int insert(String tableName, String insertSql, String updateSql, Object[] p, Object[] p2)
			throws Exception {
		PreparedStatement ps = null;

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("sql #1 [" + insertSql + "]");
			DefaultLogger.logV("sql #2 [" + updateSql + "]");
		}
		try {
			ps = db.createPreparedStatement(insertSql);
			// JDBC parameter indexes start at 1, hence k + 1.
			for (int k = 0; k < p.length; k++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("parameter [" + k + "][" + insertSql + "]");
				}
				if (p[k] instanceof java.lang.Float) {
					db.setParameter(ps, k + 1, ((Float) p[k]).floatValue());
				} else if (p[k] instanceof java.lang.Long) {
					db.setParameter(ps, k + 1, ((Long) p[k]).longValue());
				} else if (p[k] instanceof Date) {
					db.setParameter(ps, k + 1, (Date) p[k]);
				} else if (p[k] instanceof java.lang.Double) {
					db.setParameter(ps, k + 1, ((Double) p[k]).doubleValue());
				} else if (p[k] instanceof BigDecimal) {
					// BigDecimal values are bound as double, so digits beyond double precision are
					// lost.
					db.setParameter(ps, k + 1, ((BigDecimal) p[k]).doubleValue());
				} else {
					String val = (String) p[k];
					// An empty or null string is bound as a NULL string.
					if (val == null || val.length() == 0) {
						db.setParameter(ps, k + 1, (String) null);
					} else {
						db.setParameter(ps, k + 1, (String) p[k]);
					}
				}
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			// tableName here is the element name without the owner prefix. Duplicates are only
			// logged when skip mode is on, and for APPLICATION, names ending in APPLICATION, and
			// SERVER; any other table is updated.
			if (Utility.isSQLDuplicated(e)) {
				if (_skip) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(tableName + " item already exists, skip");
					}
				} else if ("APPLICATION".equalsIgnoreCase(tableName)) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(tableName + " item already exists, skip");
					}
				} else if (tableName.endsWith("APPLICATION")) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(tableName + " item already exists, skip");
					}
				} else if ("SERVER".equalsIgnoreCase(tableName)) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(tableName + " item already exists, skip");
					}
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(tableName + " item already exists, try to update");
					}
					// Runs the update through the same binding code, passing updateSql for both
					// statements; its row count is discarded and 0 is returned.
					insert(tableName, updateSql, updateSql, p2, p2);
				}
				return 0;
			} else {
				DefaultLogger.logE(e, "failed to insert data to " + tableName);
				if (e instanceof SQLException) {
					DefaultLogger.logE("error code : " + ((SQLException) e).getErrorCode() + ", state = "
							+ ((SQLException) e).getSQLState());
				}
				// Other failures are logged, with the SQL error code and state when available, and
				// rethrown; this ends the whole import through importSchema.
				throw e;
			}
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	static private String description = "Rule import/export Utility V2.4";
	/**
	 * options and values pair by index for the usage text.
	 */
	static private String[] options = new String[] { "-f", "-o", "-m" };
	static private String[] values = new String[] { "file name", "table owner or schema name",
			"mode u - update if exists. Default is skip" };

	/**
	 * Requires -f. -o prefixes table names with a schema. Exits with 1 on a startup or import
	 * failure and with 0 otherwise.
	 */
	public static void main(String[] args) {
		// Returns a table keyed by flag, such as "-f", with each flag's argument as the value.
		Hashtable h = Utility.parseArguments(args);

		if (!h.containsKey("-f")) {
			System.out.println("file name doesn't exist...");
			Utility.printUsage(description, options, values);
			System.exit(1);
		}

		h.get("-c");
		_filename = (String) h.get("-f");
		_ruleId = (String) h.get("-i");
		_owner = (String) h.get("-o");
		String mode = (String) h.get("-m");
		// Any -m value other than "u", in either case, keeps skip mode.
		if (mode == null || !mode.equalsIgnoreCase("u")) {
			_skip = true;
		} else {
			_skip = false;
		}
		try {
			RuleDBImport rdbi = new RuleDBImport();
			// Must run before importSchema, which reads the "rule.db.resource" property.
			Common.init();
			rdbi.importSchema();

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to import rule");
			System.exit(1);
		}
		System.exit(0);
	}
}
