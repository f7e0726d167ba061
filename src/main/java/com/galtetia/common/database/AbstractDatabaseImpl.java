/*
 * Wraps one JDBC connection, and optionally an XA connection, with helpers that run SQL, bind
 * parameters, read result and schema metadata, and copy input streams to files. init copies
 * settings from DBCommon, and the subclass's connect() opens the link; several helpers call
 * connect() lazily when the connected flag is false. Most helpers catch failures and pass them to
 * handleException instead of throwing. It logs the error, reconnects on connection errors, resets
 * on the error codes listed in checkSQLError, and stores the exception for getException. The xa_*
 * methods share the resource and xid fields, so getXAResource and xa_start must run before xa_end,
 * xa_prepare, xa_commit or xa_rollback.
 */
package com.galtetia.common.database;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.jdbc.xa.OracleXid;

/************************************************

 File Name     : AbstractDatabaseImpl.java 
 Description   : this class wraps several database call statements 
 
 ******************************************************/
public abstract class AbstractDatabaseImpl implements CommonDatabase,
		ConnectionEventListener {

	/*
	 * get user
	 */
	public String getUser() {
		return user;
	}

	/*
	 * initialize here db connection
	 */
	public void init(DBCommon common) {
		// Clearing the stored exception here means getException reports only errors after this
		// init. Nothing is opened here; connect() must run before statements can be created.
		_ex = null; // clear old exception
		MAX_RETRY_COUNT = common._RETRY_COUNT;
		dbUrl = getConnectionString(common);
		user = common._USER;
		password = common._PASSWORD;
		sid = common._SID;
	}

	/**
	 * Subclasses open the connection here; reset, handleException and the lazy checks in
	 * createPreparedStatement, query and the long and Date setParameter overloads all call it.
	 */
	public abstract void connect();

	/*
	 * database error check function caller can call this function to check
	 * database error when sqlexception happened. then caller can do other
	 * operation such as reconnection rollback. or retry operation
	 */
	public void checkSQLError(int status) {
		// Each listed code, and any code above 17000, is logged and followed by reset, which
		// closes, reconnects and notifies the listener; all other codes are ignored. For example,
		// 17002 matches its own case, 17010 falls to default and still resets, and 942 does
		// nothing.
		switch (status) {
		case 1033: // database initialization or shutdown in progress
			DefaultLogger
					.logE("database initialization or shutdown in progress - "
							+ status);
			reset();
			break;

		case 3113: // IO exception happened
		case 3114: // IO exception happened
		case 17002: // IO exception happened
			DefaultLogger.logE("IO exception happened. try again - " + status);
			reset();
			break;

		case 1653:
		case 1654: // table space is full
			DefaultLogger.logE("table space is full - " + status);
			reset();
			break;

		// maximum cursor open exceeded
		case 1000:
			DefaultLogger.logE("Maximum Cursor Open exceeded - " + status);
			reset();
			break;
		default:
			// connection error
			if (status > 17000) {
				DefaultLogger
						.logE("connection error happened. try again - " + status);
				reset();
			}
		}
	};

	// get last exception happened
	public Exception getException() {
		// Holds the last exception recorded by handleException, which only init clears, so a value
		// here may come from an earlier call.
		return _ex;
	}

	/*
	 * get XA resource of the XA connection
	 */
	public XAResource getXAResource() throws SQLException {
		// The xa_* methods read the resource field set here, so this must be called before
		// xa_start.
		resource = xaConn.getXAResource();
		return resource;
	}

	/*
	 * start XA transaction
	 */
	public void xa_start() throws XAException {
		// Each start makes a new xid and overwrites the field, so xa_end, xa_prepare, xa_commit
		// and xa_rollback always act on the most recently started branch, which is branch 1.
		xid = createXid(1);
		resource.start(xid, XAResource.TMNOFLAGS);
	}

	/*
	 * end XA transaction
	 */
	public void xa_end() throws XAException {
		// TMSUCCESS marks the branch's work as complete; this must use the same xid that xa_start
		// began.
		resource.end(xid, XAResource.TMSUCCESS);
	}

	/*
	 * commit XA transaction (two phase)
	 */
	public void xa_commit() throws XAException {
		// Passing false requests the second phase of a two-phase commit, so xa_prepare is expected
		// to have run on this xid first.
		resource.commit(xid, false);
	}

	/*
	 * rollback XA transaction
	 */
	public void xa_rollback() throws XAException {
		resource.rollback(xid);
	}

	/*
	 * prepare XA transaction
	 */
	public void xa_prepare() throws XAException {
		resource.prepare(xid);
	}

	/*
	 * create oracle xid with fixed global id and given branch id
	 */
	private static Xid createXid(int branch) throws XAException {
		// The global id is 64 random bytes with the first byte set, so each transaction gets its
		// own global id. The branch id is zero-filled with only the first byte set.
		byte[] globalId = new byte[64];
		byte[] branchId = new byte[64];
		new SecureRandom().nextBytes(globalId);
		globalId[0] = 9;
		branchId[0] = (byte) branch;
		// The format id and the first global byte are fixed constants; only the remaining 63
		// global bytes vary between transactions.
		return new OracleXid(4660, globalId, branchId);
	}

	// get connection
	public Connection getConnection() {
		return conn;
	}

	/*
	 * close database connection
	 */
	public void close() {
		try {
			if (conn != null) {
				// close and reset both reach this line; a failure here is only logged.
				conn.close();
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			// The finally block clears conn and connected even if close threw, so the next lazy
			// check reconnects.
			conn = null;
			connected = false;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("disconnect");
			}
		}
	}

	/**
	 * Returns the executeUpdate row count, or -1 after handleException records a failure; nothing
	 * is thrown to the caller.
	 */
	public int execute(String sqlStatement) {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();

			if (Common.getPropertyBoolean("common.sql.query.show")
					&& DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("execute query[" + sqlStatement + "]");
			}

			return stmt.executeUpdate(sqlStatement);
		} catch (Exception e) {
			handleException(e);
		} finally {
			try {
				// Any error while closing the statement is swallowed.
				stmt.close();
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * Unlike execute(String), SQLExceptions reach the caller directly, so there is no reconnect
	 * and no stored exception.
	 */
	public void executeNoReturn(String sqlStatement) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();

			if (Common.getPropertyBoolean("common.sql.query.show")
					&& DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("executeNoReturn query[" + sqlStatement
						+ "]");
			}

			stmt.executeUpdate(sqlStatement);
		} catch (SQLException e) {
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/*
	 * set query string to create prepared statement
	 */
	public PreparedStatement createPreparedStatement(String query) {
		// Connects lazily if the flag is false. On any failure handleException runs and null is
		// returned, so callers must check for null.
		try {
			if (!connected)
				connect();
			// This only logs. If conn is null, the prepareStatement call below fails, and that
			// failure is routed through handleException.
			if (conn == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("connection is null");

			if (Common.getPropertyBoolean("common.sql.query.show")
					&& DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("createPreparedStatement query[" + query
						+ "]");
			}

			return conn.prepareStatement(query);
		} catch (Exception e) {
			handleException(e);
		}
		return null;
	}

	/*
	 * set query string to create callable statement
	 */
	public CallableStatement createCallableStatement(String query)
			throws SQLException {
		if (Common.getPropertyBoolean("common.sql.query.show")
				&& DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("createCallableStatement query[" + query + "]");
		}
		// Unlike createPreparedStatement, there is no lazy connect and no handling, so SQL errors
		// propagate to the caller.
		return conn.prepareCall(query);
	}

	/*
	 * execute prepared statement
	 */
	public int execute(PreparedStatement pstmt) {
		int status = 0;
		try {
			// On failure 0 is returned, the same count as a statement that matched no rows. Use
			// getException to tell the two apart.
			status = pstmt.executeUpdate();
		} catch (SQLException e) {
			handleException(e);
		}
		return status;
	}

	/*
	 * commit
	 */
	public void commit() {
		try {
			// Commit and rollback failures are only recorded through handleException; the caller
			// is not told directly.
			conn.commit();
		} catch (SQLException e) {
			handleException(e);
		}
	}

	/*
	 * rollback
	 */
	public void rollback() {
		try {
			conn.rollback();
		} catch (SQLException e) {
			handleException(e);
		}
	}

	/*
	 * bulk Q execute
	 */
	public int[] executeBatch(PreparedStatement pstmt) {
		try {
			// Returns the per-statement update counts, or null after a failure.
			return pstmt.executeBatch();
		} catch (SQLException e) {
			handleException(e);
		}
		return null;
	}

	/*
	 * get column information
	 */
	public int getColumnType(ResultSet res, int index) throws SQLException {
		ResultSetMetaData rsmd = res.getMetaData();
		// The index is 1-based as in JDBC; the result is a java.sql.Types code.
		return rsmd.getColumnType(index);
	}

	/*
	 * get column information
	 */
	public String[] getColumnNames(ResultSet res) {
		ResultSetMetaData rsmd;
		String[] colname = null;
		try {
			rsmd = res.getMetaData();
			// Entry 0 holds column 1. If the metadata call fails, null is returned after logging,
			// without reconnecting.
			int count = rsmd.getColumnCount();
			colname = new String[count];

			for (int i = 0; i < count; i++) {
				colname[i] = rsmd.getColumnName(i + 1);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		return colname;
	}

	/*
	 * get column information
	 */
	public int[] getColumnTypes(ResultSet res) {
		ResultSetMetaData rsmd;
		int[] type = null;
		try {
			rsmd = res.getMetaData();
			int count = rsmd.getColumnCount();
			type = new int[count];

			for (int i = 0; i < count; i++) {
				// Codes are java.sql.Types values in column order. Any failure returns null rather
				// than a partial array.
				type[i] = rsmd.getColumnType(i + 1);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return null;
		}
		return type;
	}

	/*
	 * get column information
	 */
	public ResultSetMetaData getColumnInfo(ResultSet res) {
		try {
			return res.getMetaData();
		} catch (Exception e) {
			handleException(e);
		}
		return null;
	}

	/*
	 * execute query
	 */
	public ResultSet query(PreparedStatement pstmt) {

		// Connects lazily, but the statement passed in still belongs to whichever connection
		// created it.
		if (!connected)
		{
			connect();
		}

		ResultSet res = null;
		try
		{
			// Returns null when execution fails, so callers must check for null before iterating.
			res = pstmt.executeQuery();
		}
		catch (Exception e)
		{
			handleException(e);
		}

		return res;
	}

	/*
	 * Hangul processing
	 */
	protected String[] convertHangul(byte[] hangul) throws Exception {
		// Cuts input to at most 3999 bytes, decodes it with the platform default charset, and
		// splits the text into four pieces, the last taking any remainder.
		String[] returnStr = new String[4];
		int howmuch;

		// ----------------------------------------
		// 4000 bytes or more, truncate to 3999 bytes
		// ----------------------------------------
		if (hangul.length >= 4000) {
			byte[] source = hangul;
			hangul = new byte[3999];
			System.arraycopy(source, 0, hangul, 0, 3999);
		}
		// ----------------------------------------

		if (hangul.length < 4000) {
			String str = bytes2String(hangul);
			// A 10-character string gives howmuch 2 and pieces [0,2), [2,4), [4,6) and [6,10). A
			// string under four characters gives three empty pieces and the whole text last.
			howmuch = str.length() / 4;
			for (int i = 0; i < 4; i++)
				if (i == 3)
					returnStr[i] = str.substring(howmuch * (i));
				else
					returnStr[i] = str.substring(howmuch * (i), howmuch
							* (i + 1));
		}
		return returnStr;
	}

	/**
	 * Produces exactly maxlen characters, truncating or right-padding with spaces. ("ab", 4) gives
	 * "ab  ", ("abcdef", 3) gives "abc", and maxlen 0 gives an empty string.
	 */
	protected String formatString(String from, int maxlen) {
		char[] to = null;
		to = new char[maxlen];

		for (int i = 0; i < maxlen; i++) {

			if (i < from.length())
				to[i] = from.charAt(i);
			else
				to[i] = ' ';
		}

		return new String(to);
	}

	private String bytes2String(byte[] value) {
		StringBuffer sb = new StringBuffer(30);
		// new String(byte[]) decodes with the platform default charset, so the result depends on
		// the JVM's encoding setting.
		sb.append(new String(value));

		return sb.toString();
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, long data) {
		// Returns false after handleException on failure. Primitive overloads cannot bind SQL
		// NULL; this one also connects lazily.
		try {
			if (!connected)
				connect();
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index + "]long type["
						+ data + "]");

			pstmt.setLong(index, data);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, Date data) {
		try {
			if (!connected)
				connect();

			// A null date is bound as SQL NULL typed DATE, and true is still returned.
			if (data == null) {
				pstmt.setNull(index, Types.DATE);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("input value of " + index
							+ " is null. set null to parameter");
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("set parameter[" + index + "]date type["
							+ data + "]");
				}
				// All dates are bound as timestamps, so the time of day is kept. A Timestamp
				// passes through with its nanoseconds, and a plain Date is rebuilt from its
				// milliseconds.
				if (data instanceof Timestamp) {
					pstmt.setTimestamp(index, (Timestamp) data);
				} else {
					pstmt.setTimestamp(index, new Timestamp(data.getTime()));
				}
			}
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, double data) {
		try {
			// Unlike the long and Date overloads, this one and the overloads below do not connect
			// lazily.
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index + "]double type["
						+ data + "]");

			pstmt.setDouble(index, data);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index,
			BigDecimal data) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index
						+ "]bigdecimal type as double [" + data + "]");

			// The value is bound as a double via doubleValue. A null BigDecimal makes this call
			// throw, which is caught and returns false after handleException.
			pstmt.setDouble(index, data.doubleValue());
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, int data) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index + "]int type["
						+ data + "]");

			pstmt.setInt(index, data);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, String data) {
		try {
			// A null string is bound as SQL NULL typed VARCHAR.
			if (data == null) {
				pstmt.setNull(index, Types.VARCHAR);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("input value of " + index
							+ " is null. set null to parameter");
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("set parameter[" + index
							+ "] string type[" + data + "]");
				}
				pstmt.setString(index, data);
			}
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index,
			CacheKey data) {
		try {
			if (data == null) {

				// A null key object is bound as NVARCHAR NULL; otherwise its getKey text is bound
				// as a national-character string.
				pstmt.setNull(index, Types.NVARCHAR);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("input value of " + index
							+ " is null. set null to parameter");
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("set parameter[" + index
							+ "] nstring type[" + data.getKey() + "]");
				}
				pstmt.setNString(index, data.getKey());
			}

		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, char data) {
		try {
			// The char is bound as a one-character string, not as a number.
			char[] carr = { data };
			String str = new String(carr, 0, 1);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index + "]char type["
						+ data + "]");
			pstmt.setString(index, str);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, float data) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index + "]float type["
						+ data + "]");

			pstmt.setFloat(index, data);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * set param
	 */
	public boolean setParameter(PreparedStatement pstmt, int index, byte[] data) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set parameter[" + index + "]binary type["
						+ data + "]");

			// The whole array is streamed with its length. A null array fails here, and the
			// failure is caught and returns false.
			pstmt.setBinaryStream(index, new ByteArrayInputStream(data),
					data.length);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
		return true;
	}

	/*
	 * check connection is alive
	 */
	public boolean isConnected() {
		// Returns only the flag kept by connect and close; no round trip to the database is made.
		return connected;
	}

	/*
	 * private fuction exception handling
	 */
	private void handleException(Exception e) {
		// The order matters: log first, then reconnect if Utility reports a connection error, then
		// let checkSQLError act on the vendor code, which may reset again, and finally store the
		// exception.
		DefaultLogger.logE(e, e.getMessage());
		if (Utility.isDBConnectionError(e)) {
			close();
			connect();
		}

		/*
		 * check the error code of a sqlexception
		 */
		if (e instanceof SQLException) {
			int status = ((SQLException) e).getErrorCode();
			checkSQLError(status);
		}

		_ex = e;
	}

	/**
	 * create statement
	 * 
	 * @return Statement object
	 */
	public Statement createStatement() {
		// Forward-only and read-only. On failure it returns null after logging only, without
		// handleException or a reconnect.
		Statement stmt = null;
		try {
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed create statement.");
		}

		return stmt;
	}

	/**
	 * create statement with resultset type
	 * 
	 * @param rsType
	 *            TYPE_FORWARD_ONLY: 1003, TYPE_SCROLL_INSENSITIVE: 1004,
	 *            TYPE_SCROLL_SENSITIVE: 1005
	 * @return Statement object, or null on failure
	 */
	public Statement createStatement(int rsType) {
		Statement stmt = null;
		try {
			// rsType must be one of the ResultSet TYPE_* constants; concurrency is always
			// read-only.
			stmt = conn.createStatement(rsType, ResultSet.CONCUR_READ_ONLY);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

		return stmt;
	}

	/**
	 * get table names
	 */
	public String[] viewTables() {
		// A null schema pattern means the tables of every schema are listed.
		return viewTables(null);
	}

	/**
	 * get table names of a schema
	 */
	public String[] viewTables(String user) {
		Vector<String> tableNames = new Vector<String>();
		ResultSet rset = null;
		try {

			DatabaseMetaData dm = conn.getMetaData();
			// Null catalog, name pattern and types leave those filters off. If iteration fails
			// midway, the names gathered so far are still returned.
			rset = dm.getTables(null, user, null, null);
			while (rset.next()) {

				tableNames.add(rset.getString("TABLE_NAME"));
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, "db error.");
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
		}
		return tableNames.toArray(new String[] {});
	}

	/**
	 * get column names of a table
	 */
	public String[] viewColumns(String table) {
		// A null schema means columns of any schema whose table matches this name are listed.
		return viewColumns(null, table);
	}

	/**
	 * get column names of a table
	 */
	public String[] viewColumns(String user, String table) {
		Vector<String> columnNames = new Vector<String>();
		ResultSet rset = null;
		try {

			DatabaseMetaData dm = conn.getMetaData();
			// The table argument is a JDBC name pattern, so _ and % act as wildcards.
			rset = dm.getColumns(null, user, table, null);
			while (rset.next()) {

				columnNames.add(rset.getString("COLUMN_NAME"));
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
		}
		return columnNames.toArray(new String[] {});
	}

	/**
	 * get a size of a row
	 * 
	 * @param owner
	 *            schema name
	 * @param table
	 *            table name
	 * @return sum of the column sizes
	 */
	public int getRowSize(String owner, String table) {
		// Sums COLUMN_SIZE over every column; per JDBC this is the declared length for character
		// columns and the precision for numbers. It returns 0 for no match or a failure before the
		// first row.
		int size = 0;
		ResultSet rset = null;
		try {

			DatabaseMetaData dm = conn.getMetaData();
			rset = dm.getColumns(null, owner, table, null);
			while (rset.next()) {
				size += rset.getInt("COLUMN_SIZE");
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			Utility.close(rset);
		}

		return size;
	}

	/**
	 * get a size of a row
	 * 
	 * @param owner
	 *            schema name
	 * @param table
	 *            table name
	 * @param columns
	 *            names of the columns to count
	 * @return sum of the sizes of the given columns
	 */
	public int getRowSize(String owner, String table, String[] columns) {
		int size = 0;
		ResultSet rset = null;
		try {

			DatabaseMetaData dm = conn.getMetaData();
			rset = dm.getColumns(null, owner, table, null);
			while (rset.next()) {
				String key = rset.getString("COLUMN_NAME");
				boolean found = false;

				// Names compare case-insensitively, and the break stops each table column from
				// being counted twice. For columns {"ID","name"} over ID 10, NAME 50 and AGE 3,
				// the result is 60.
				for (int j = 0; j < columns.length; j++) {
					if (key.equalsIgnoreCase(columns[j])) {
						found = true;
						break;
					}
				}

				if (found) {
					size += rset.getInt("COLUMN_SIZE");
				}
			}

			rset.close();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			try {
				rset.close();
			} catch (Exception ex) {
			}
		}

		return size;
	}

	@Override
	public String toString() {
		// Joins product name, product version, driver name and driver version, each followed by a
		// space. A null connection or a metadata failure yields the empty string or a partial one.
		StringBuffer str = new StringBuffer();
		try {
			DatabaseMetaData meta = this.getConnection().getMetaData();
			str.append(meta.getDatabaseProductName()).append(" ");
			str.append(meta.getDatabaseProductVersion()).append(" ");
			str.append(meta.getDriverName()).append(" ");
			str.append(meta.getDriverVersion()).append(" ");
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get database meta information");
		}
		return str.toString();
	}

	/**
	 * add a status listener
	 * 
	 * @param csl
	 *            listener notified on reset
	 */
	public void addStatusListener(ConnectionStatusListener csl) {
		// Only one listener is kept; a later call replaces the earlier one.
		_csl = csl;
	}

	/**
	 * notify reset to client
	 */
	public void notifyReset() throws SQLException {
		// Called from reset after reconnecting; any SQLException from the listener propagates to
		// reset, which logs it.
		if (_csl != null)
			_csl.reset();
	}

	/**
	 * get empty blob object
	 */
	public Blob createEmptyBlob() throws SQLException {
		// This base class always throws; a subclass must override it to support blobs.
		throw new SQLException("not supported in ISM except oracle");
	}

	/**
	 * Chunk size for the getBinary copies: 10,485,760 bytes.
	 */
	public static int MAX_LENGTH = 10 * 1024 * 1024;

	/**
	 * Copies the stream to a file whose name is the current millisecond count, in the directory
	 * from batch.fetch.path after replaceEnv. It returns that path, and only the output stream is
	 * closed here.
	 */
	public String getBinary(InputStream is) throws SQLException, IOException,
			FileNotFoundException {
		long start = System.currentTimeMillis();

		StringBuffer fileName = new StringBuffer();
		fileName.append(System.currentTimeMillis());

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("clob file name : " + fileName.toString());

		String dir_path = Common.replaceEnv(Common.getProperty("batch.fetch.path"));

		File file = new File(dir_path + "/" + fileName.toString());
		FileOutputStream fos = new FileOutputStream(file);

		int readcount;
		int total = 0;

		while (true) {

			// A fresh MAX_LENGTH buffer is allocated on every pass, and read may fill only part of
			// it; writing just readcount bytes keeps the file exact.
			byte b[] = new byte[MAX_LENGTH];

			readcount = is.read(b);

			if (readcount < 0)
				break;

			fos.write(b, 0, readcount);
			fos.flush();

			if (readcount == -1)
				break;
		}
		// close write stream. stream will be closed by caller
		fos.close();

		long end = System.currentTimeMillis();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger
					.logV("[" + (end - start) + "]" + file.getPath());
		// Returns the path of the written file; the file name is the millisecond timestamp.
		return file.getPath();
	}

	/**
	 * Copies at most len bytes in chunks no larger than MAX_LENGTH, and stops early if the stream
	 * ends first. The actual count, not the requested one, advances total.
	 */
	public String getBinary(InputStream is, long len) throws SQLException, IOException,
			FileNotFoundException {
		long start = System.currentTimeMillis();

		StringBuffer fileName = new StringBuffer();
		fileName.append(System.currentTimeMillis());

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("clob file name : " + fileName.toString());

		String dir_path = Common.replaceEnv(Common.getProperty("batch.fetch.path"));

		File file = new File(dir_path + "/" + fileName.toString());
		FileOutputStream fos = new FileOutputStream(file);

		int readcount;
		long total = 0; // total read

		while (len > total) {

			// For len 26,214,400, the first two passes see left > 0 and request 10,485,760 each.
			// The third sees left = -5,242,880 and requests the 5,242,880 bytes still due.
			long left = len - (total + MAX_LENGTH);

			int iLen = 0;

			if (left > 0) {
				iLen = MAX_LENGTH;
			} else {
				// Reached only when len - total is at most MAX_LENGTH, so the cast to int keeps
				// the value.
				iLen = (int) (len - total);
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("read length : " + iLen
						+ " integer max : " + MAX_LENGTH);

			byte b[] = new byte[iLen];
			readcount = is.read(b);

			if (readcount < 0)
				break;
			else
				total += readcount;

			fos.write(b, 0, readcount);
			fos.flush();
		}
		// close write stream. stream will be closed by caller
		fos.close();

		long end = System.currentTimeMillis();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger
					.logV("[" + (end - start) + "]" + file.getPath());
		return file.getPath();
	}

	public String getSID() {
		return sid;
	}

	/**
	 * close clears the connection state and connect reopens it before the listener is told. A
	 * listener failure is logged, not thrown.
	 */
	protected void reset() {
		close();
		connect();
		try {
			notifyReset();
		} catch (SQLException e) {
			DefaultLogger.logE("failed to notify reset[" + e.toString()
					+ "]");
		}
	}

	/**
	 * init overwrites this default with the configured retry count.
	 */
	public int MAX_RETRY_COUNT = 2;
	public static final int THIN_DRIVER = 1;
	public static final int OCI_DRIVER = 2;
	public static final int THIN_FAILOVER_DRIVER = 3;
	public static final int THIN_XA_DRIVER = 4;
	public static final int THIN_USER_DEFINED = 5;
	public static final int JDBC_ODBC_DRIVER = 6;

	/**
	 * The driver-type constants above are the values meant for this field; it is not assigned in
	 * this class.
	 */
	protected int jdbcDriverType;
	protected String _className;
	public int RETRY_INTERVAL = 5000;
	/**
	 * Null until a subclass's connect sets it; close sets it back to null.
	 */
	protected Connection conn = null;
	protected XAConnection xaConn = null;
	protected Xid xid;
	protected XAResource resource;
	protected String dbUrl, user, password;
	/**
	 * Read by the lazy-connect checks and isConnected; close clears it.
	 */
	protected boolean connected = false;
	protected Exception _ex;
	protected int loginTimeout = 20;
	protected String sid;
	private ConnectionStatusListener _csl;

	/**
	 * Both pool events trigger a full reset, including the listener notification.
	 */
	public void connectionClosed(ConnectionEvent ce) {
		DefaultLogger
				.logW("connectionClosed event received. db connection closed...["
						+ ce.getSQLException() + "]");
		reset();
	}

	public void connectionErrorOccurred(ConnectionEvent ce) {
		DefaultLogger
				.logE("connectionErrorOccurred event received. db connection error occurred...["
						+ ce.getSQLException() + "]");
		reset();
	}

	/**
	 * set auto commit property
	 */
	public void setAutoCommit(boolean autocommit) {

		// A failure is only logged; it is not passed to handleException, so no reconnect happens.
		try {
			conn.setAutoCommit(autocommit);
		} catch (Exception e) {
			DefaultLogger.logE(e,
					"failed to set autocommit property to " + autocommit);

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("commit mode is not supported");
		}

	}

	/**
	 * checking ORA code: classifies a sql error as db error (2) or other
	 * error (1)
	 */
	public short getErrorType(SQLException e) {
		// Codes 1 and 1400, and any unlisted code, give 1; the eight listed codes give 2. 12505
		// counts as a db error here but is not reset by checkSQLError. Codes above 17000 other
		// than 17002 give 1 here, though checkSQLError resets on them.
		int errornum = e.getErrorCode();
		DefaultLogger.logE("SQL ERROR CODE[{}]", errornum);

		switch (errornum) {
		case 1:
		case 1400:
			return 1;
		case 1000:
		case 1033:
		case 1653:
		case 1654:
		case 3113:
		case 3114:
		case 17002:
		case 12505:
			return 2;
		default:
		}
		return 1;
	}
}
