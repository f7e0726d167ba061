/*
 * Static JDBC helpers for the admin tool: closing statements and result sets without errors,
 * mapping java.sql.Types codes to coarse type labels, and looking up tables, indexes and primary
 * keys through DatabaseMetaData. Each metadata lookup opens its own ResultSet against the
 * connection's current catalog and closes it in a finally block, so callers manage only the
 * Connection. The string constants serve two roles: they are the column labels read from those
 * result sets, and they are the keys of the maps that the four-argument getIndexList builds.
 */
package com.galtetia.util.ismadmin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class DBUtility {
	/**
	 * Private constructor keeps this a static-only holder.
	 */
	private DBUtility() {
	}

	/**
	 * These values are the standard DatabaseMetaData result column labels, read by name in the
	 * lookups below.
	 */
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String COLUMN_NAME = "COLUMN_NAME";
	public static final String ORDINAL_POSITION = "ORDINAL_POSITION";
	public static final String PK_NAME = "PK_NAME";
	public static final String NON_UNIQUE = "NON_UNIQUE";
	public static final String INDEX_NAME = "INDEX_NAME";

	/**
	 * Ignores null and swallows any close failure, so cleanup in finally blocks never throws.
	 */
	public static void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		}
	}

	public static void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The result set is closed before the statement that produced it.
	 */
	public static void close(Statement stmt, ResultSet rs) {
		close(rs);
		close(stmt);
	}

	/**
	 * Maps a java.sql.Types code to number, string, clob, blob, date or timestamp, with TIME
	 * grouped under date. Any other code, for example Types.BOOLEAN, is logged as an error and
	 * falls back to string rather than failing.
	 */
	public static String convertJavaDataType(int sqlType) {
		String ret = null;
		switch (sqlType) {
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.SMALLINT:
		case Types.TINYINT:
			ret = "number";
			break;

		case Types.CHAR:
		case Types.VARCHAR:
			ret = "string";
			break;

		case Types.CLOB:
		case Types.LONGVARCHAR:
		case Types.NCLOB:
		case Types.LONGNVARCHAR:
			ret = "clob";
			break;

		case Types.BLOB:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			ret = "blob";
			break;

		case Types.DATE:
		case Types.TIME:
			ret = "date";
			break;
		case Types.TIMESTAMP:
			ret = "timestamp";
			break;

		default:
			ISMAdmin.error("unsupport sql data type[" + sqlType + "] default - string.");
			ret = "string";
			break;
		}
		return ret;
	}

	/**
	 * Requests only objects of type TABLE that match the name as a pattern, then requires an
	 * exact, case-sensitive name match, because the pattern can also return wildcard hits.
	 */
	public static boolean existsTable(Connection con, String schema, String table_name) throws SQLException {
		if (table_name == null) {
			throw new IllegalArgumentException("input parameter 'table_name' is null.");
		}
		boolean flag = false;

		ResultSet rs = null;
		try {
			DatabaseMetaData dmd = con.getMetaData();
			rs = dmd.getTables(con.getCatalog(), schema, table_name, new String[] { "TABLE" });
			while (rs.next()) {
				String tmp_name = rs.getString(TABLE_NAME);
				if (tmp_name.equals(table_name)) {
					flag = true;
					break;
				}
			}
		} finally {
			DBUtility.close(rs);
		}
		return flag;
	}

	/**
	 * Fills the array from JDBC's 1-based column indexes. On a metadata error it logs and returns
	 * null, or a partly filled array if the failure happens inside the loop.
	 */
	public static String[] getColumnNames(ResultSet rs) {
		String[] ret = null;
		try {
			ResultSetMetaData metaData = rs.getMetaData();
			int column_count = metaData.getColumnCount();
			ret = new String[column_count];
			for (int i = 0; i < column_count; i++) {
				ret[i] = metaData.getColumnName(i + 1);
			}
		} catch (Exception e) {
			ISMAdmin.error(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Collects the column names of the named index in the order the metadata rows arrive, skipping
	 * rows whose INDEX_NAME is null. An unknown index gives an empty list. The two false flags
	 * request all indexes, not only unique ones, with exact statistics.
	 */
	public static List getIndexFields(Connection con, String schema, String table_name, String index_name) throws SQLException {
		List ret = new ArrayList();
		ResultSet rs = null;
		try {

			DatabaseMetaData dmd = con.getMetaData();
			rs = dmd.getIndexInfo(con.getCatalog(), schema, table_name, false, false);
			while (rs.next()) {
				String name = rs.getString(INDEX_NAME);
				if (name != null && name.equals(index_name)) {
					ret.add(rs.getString(COLUMN_NAME));
				}
			}
		} finally {
			DBUtility.close(rs);
		}
		return ret;
	}

	/**
	 * Lists each index name once, in first-seen order. The contains check drops the repeated names
	 * that multi-column indexes produce, because metadata reports one row per column.
	 */
	public static List getIndexList(Connection con, String schema, String table_name) throws SQLException {
		List ret = new ArrayList();
		ResultSet rs = null;
		try {

			DatabaseMetaData dmd = con.getMetaData();
			rs = dmd.getIndexInfo(con.getCatalog(), schema, table_name, false, false);
			while (rs.next()) {
				String name = rs.getString(INDEX_NAME);
				if (name != null && !ret.contains(name)) {
					ret.add(name);
				}
			}
		} finally {
			DBUtility.close(rs);
		}
		return ret;
	}

	/**
	 * Builds one Hashtable per index-column row whose TABLE_NAME equals table_name exactly, keyed
	 * by the constants above. indexTable goes in the schema position of getIndexInfo, and
	 * approximate statistics are allowed here.
	 */
	public static List getIndexList(Connection con, String schema, String indexTable, String table_name) throws SQLException {
		if (table_name == null) {
			throw new IllegalArgumentException("input parameter 'table_name' is null.");
		}
		List ret = new ArrayList();
		ResultSet rs = null;
		try {
			DatabaseMetaData dmd = con.getMetaData();
			rs = dmd.getIndexInfo(con.getCatalog(), indexTable, table_name, false, true);
			while (rs.next()) {
				String tableName = rs.getString(TABLE_NAME);
				String indexName = rs.getString(INDEX_NAME);
				// The raw NON_UNIQUE flag is stored under the NON_UNIQUE key unchanged.
				boolean unique = rs.getBoolean(NON_UNIQUE);
				short position = rs.getShort(ORDINAL_POSITION);
				String columnName = rs.getString(COLUMN_NAME);

				if (table_name.equals(tableName) && indexName != null) {
					Hashtable curIndex = new Hashtable();
					curIndex.put(INDEX_NAME, indexName);
					curIndex.put(NON_UNIQUE, unique);
					curIndex.put(ORDINAL_POSITION, position);
					curIndex.put(COLUMN_NAME, columnName);
					ret.add(curIndex);
				}
			}
		} finally {
			DBUtility.close(rs);
		}
		return ret;
	}

	/**
	 * Returns the primary key column names, matching TABLE_NAME case-insensitively. The list is
	 * empty when the table has no primary key.
	 */
	public static List getPrimaryKeyFields(Connection con, String schema, String table_name) throws SQLException {
		if (table_name == null) {
			throw new IllegalArgumentException("input parameter 'table name' is null.");
		}

		List ret = new ArrayList();
		ResultSet rs = null;
		try {
			DatabaseMetaData dmd = con.getMetaData();
			rs = dmd.getPrimaryKeys(con.getCatalog(), schema, table_name);

			while (rs.next()) {
				String name = rs.getString(TABLE_NAME);
				if (name.equalsIgnoreCase(table_name)) {
					ret.add(rs.getString(COLUMN_NAME));
				}
			}
		} finally {
			DBUtility.close(rs);
		}
		return ret;
	}

	/**
	 * Takes PK_NAME from the first row whose table name matches exactly. Returns null when no row
	 * matches or when the driver reports no constraint name.
	 */
	public static String getPrimaryKeyName(Connection con, String schema, String table_name) throws SQLException {
		if (table_name == null) {
			throw new IllegalArgumentException("input parameter 'table name' is null.");
		}
		String ret = null;
		ResultSet rs = null;
		try {
			DatabaseMetaData dmd = con.getMetaData();
			rs = dmd.getPrimaryKeys(con.getCatalog(), schema, table_name);

			while (rs.next()) {
				String tmp_name = rs.getString(TABLE_NAME);
				if (tmp_name.equals(table_name)) {
					ret = rs.getString(PK_NAME);
					break;
				}
			}
		} finally {
			DBUtility.close(rs);
		}
		return ret;
	}
}
