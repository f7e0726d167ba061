/*
 * Runs SQL against the database of one target system, borrowing a CommonDatabase from
 * ConnectionManager under systemId for each call and returning it through releaseResource. Besides
 * single updates, procedure calls and count or max lookups, it numbers rows whose sequence column
 * is unset. It also offers four collect loops (query, query_csv, queryLocal, queryLocal2File) that
 * read a result set row by row and join the key-column values into a row key. They stop at a
 * fetch-size boundary, an end-column value, an end sequence or a max sequence, and report the
 * range in a QueryResult. Each collect call overwrites integrationserviceId, which later log lines
 * of the same instance use. On a JDBC or I/O failure, handleException decides whether the
 * connection is broken and closes it, and the caller then nulls its reference so releaseResource
 * does not hand that connection back.
 */
package com.galtetia.deferred.action;

import au.com.bytecode.opencsv.CSVWriter;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.DeferredConstants;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.SourceException;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.ServiceMappingRule;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DBHandler {
	/**
	 * 조회할 때 한번에 가져 오는 데이터 개수
	 */
	protected static int DEFAULT_FETCH_SIZE = 1000;
	
	/**
	 * 데이터를 처리하는 단위
	 */
	private static int BATCH_SIZE = 1000;
	/**
	 * Shared by all instances of the class and only read and advanced inside getFileIndex, which
	 * holds the class lock.
	 */
	private static int fileIndex = 0;
	/**
	 * Returns a counter from 1 to 10001 that is appended to fetch and blob file names, so files
	 * created in the same millisecond still differ. Example: with fileIndex at 10000 the limit is
	 * not exceeded and 10001 is returned; the next call finds 10001, resets to 0 and returns 1.
	 */
	protected synchronized static int getFileIndex() {
		if (fileIndex > 10000) {
			fileIndex = 0;
		}
		return ++fileIndex;
	}
	/**
	 * full table name 으로 primary key 를 구할 때, column name 을 가져오기 위한 field name.
	 */
	private String column_name_field = "COLUMN_NAME";
	/**
	 * full table name 으로 primary key 를 구할 때, owner 를 가져오기 위한 field name.
	 */
	private String owner_field = "TABLE_SCHEM";
	/**
	 * full table name 으로 primary key 를 구할 때, table name 을 가져오기 위한 field name.
	 */
	private String tablename_field = "TABLE_NAME";
	
	
	/**
	 * systemId is the key under which every connection in this class is borrowed from and returned
	 * to ConnectionManager.
	 */
	public DBHandler(String systemId) {
		this.systemId = systemId;
	}
	protected boolean _reset = false;
	/**
	 * target 시스템의 데이터 수정 오류 발생 시 데이터 수정 재시도 회수.
	 */
	protected int _retryCount = 1;
	/**
	 * 데이버 베이스 연동 서비스의 timeout 값. 초단위.
	 */
	protected int _timeout = 600;
	/**
	 * Used only to tag log lines; query, query_csv, queryLocal and queryLocal2File overwrite it
	 * from the parameter's interface id, as does setIntegrationServiceId.
	 */
	protected String integrationserviceId;
	/**
	 * Gates DeferredUtil.validate in query_csv and queryLocal2File only; query and queryLocal
	 * validate each row regardless of this flag.
	 */
	protected boolean shouldValidate = false;
	protected String systemId;
	/**
	 * 예약 프로시져를 수행 한다.
	 * 
	 * @param procName
	 * @param timeout
	 * @return
	 * @throws ISMException
	 */
	public int callProcedure(String procName, int timeout) throws ISMException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.callProcedure(String, int)");
		}
		CallableStatement cstmt = null;
		ResultSet rs = null;
		int rc = 0;
		CommonDatabase conn = ConnectionManager.getInstance().getConnection(systemId);
		try {
			cstmt = conn.createCallableStatement(procName);
			cstmt.setQueryTimeout(timeout);
			cstmt.execute();
			
			// Only the first result set is examined; update counts or further result sets returned
			// by the procedure are not counted.
			rs = cstmt.getResultSet();
			if (rs == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("procedure call result is null");
				}
			} else {
				// Counts by stepping through every row; the row contents themselves are discarded.
				while (rs.next())
					rc++;
			}
		} catch (SQLException e) {
			throw new DeferredException(2000, "", e);
		} finally {
			ConnectionManager.getInstance().freeConnection(systemId, conn);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.callProcedure(String, int)");
		}
		return rc;
	}
	/**
	 * target db 에 정의된 일회성 query 를 수행한다.<br>
	 * 오류가 발생하면 _retryCount 만큼 재시도한다.
	 * 
	 * @param sql
	 *            수행 query.
	 * @param timeout
	 *            query timeout. 0 이하이면 설정하지 않는다.
	 * @exception HandleException
	 *                재시도 회수를 넘어서 오류가 발생한 경우.
	 */
	public int executeUpdate2(String sql, int timeout) throws HandleException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.executeUpdate2(String, int)");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("pre or post Task. sql [" + sql + "]");
		}
		int result = -1;

		Statement st = null;
		CommonDatabase conn = null;
		// result starts at -1, so the loop ends as soon as executeUpdate returns a count of zero
		// or more. Each attempt takes a fresh connection and statement and releases them in the
		// finally, so a retry never reuses a statement from a failed attempt.
		for (int i = 0; result < 0 && i < _retryCount; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(i + 1 + "th task retry");
			}
			st = null;
			conn = null;
			try {
				conn = ConnectionManager.getInstance().getConnection(systemId);
				st = conn.createStatement();
				// A timeout of zero or less leaves the statement's default timeout in place.
				if (timeout > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("set query timeout to " + timeout);
					}
					st.setQueryTimeout(timeout);
				}
				result = st.executeUpdate(sql);
			} catch (Exception e) {
				// Attempts before the last are logged and retried. If handleException closed a
				// broken connection, conn is nulled so the finally does not return that connection
				// to the pool.
				if (i < _retryCount - 1) {
					if (handleException(conn, e)) {
						conn = null;
					}
					DefaultLogger.logE(e, "exception during task[" + e.getMessage() + "].");
				} else {
					StringBuffer msg = new StringBuffer();
					msg.append("exception during task[").append(e.getMessage()).append("].");
					msg.append(" error count exceeds the retry count[").append(_retryCount).append("].");
					msg.append(" stop retry");
					DefaultLogger.logE(e, msg.toString());
					throw new HandleException(ErrorCode.DB_CONNECTION_RETRY_FAIL, msg.toString());
				}
			} finally {
				releaseResource(null, st, null, conn);
			}	
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.executeUpdate2(String, int)");
		}
		return result;
	}
	
	/**
	 * target table 에서 sequence 가 지정되지 않은 row 들에 대해 현재 max sequence 부터 순차적으로 sequence 를 부여한다.
	 * 
	 * @param newTable
	 *            sequence 를 부여할 table 의 name
	 * @param dateTimeColumn
	 * @param sequenceColumn
	 */
	public int generateSequence(String newTable, String dateTimeColumn, String sequenceColumn) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.generateSequence(String, String, String)");
		}
		// getPrimaryKeys and getMax each borrow and free their own connection, so the key list and
		// the starting maximum are fixed before the update connection is taken.
		String[] pk = getPrimaryKeys(newTable);
		String[] pkvalue = new String[pk.length];

		// today is formatted as yyyyMMdd and serves both as the filter for the per-day maximum and
		// as the value written into dateTimeColumn.
		String today = Utility.getFormattedDate("yyyyMMdd", new Date());
		CommonDatabase conn = null;
		Statement st = null;
		PreparedStatement psUpdate = null;
		ResultSet rs = null;
		int col = 1;
		int processed = 0;
		int local_processed = 0;
		long max = 0;
		// With a date column, numbering restarts each day: the maximum is taken only over rows
		// whose date column equals today.
		if (dateTimeColumn != null) {
			max = getMax(newTable, sequenceColumn, dateTimeColumn, today);
		} else {
			max = getMax(newTable, sequenceColumn);
		}

		StringBuffer tempBf = new StringBuffer();
		for (int i = 0; i < pk.length; i++) {
			tempBf.append(pk[i]);
			if (i < pk.length - 1) {
				tempBf.append(",");
			}
		}
		String query = null;
		if (dateTimeColumn != null) {
			query = "select " + tempBf.toString() + "  from " + newTable + " where " + sequenceColumn + "= 0 or " + sequenceColumn
					+ " is null order by ";
		} else {
			query = "select " + tempBf.toString() + "  from " + newTable + " where " + dateTimeColumn + " is null and " + sequenceColumn
					+ "= 0 or " + sequenceColumn + " is null order by ";
		}
		// Ordering by the primary key columns makes the numbers follow key order.
		for (int i = 0; i < pk.length; i++) {
			query += pk[i];
			if (i < pk.length - 1) {
				query += ", ";
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "]target select sql [" + query + "]");
		}
		// Placeholder order is fixed: the new sequence, then today's date if a date column is
		// given, then one placeholder per key column in pk order. The fill loop below binds in
		// exactly this order.
		String updateSql = "update " + newTable + " set " + sequenceColumn + " = ?";
		if (dateTimeColumn != null) {
			updateSql += ", " + dateTimeColumn + " = ? ";
		}
		if (pk != null && pk.length > 0) {
			updateSql += " where ";
		}
		for (int i = 0; i < pk.length; i++) {
			updateSql += pk[i] + " = ? ";
			if (i < pk.length - 1) {
				updateSql += " and ";
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "]sequence update query [" + updateSql + "]");
		}
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			psUpdate = conn.createPreparedStatement(updateSql);
			st = conn.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()) {
				local_processed++;
				max++;

				// max is advanced before binding, so the first row gets the old maximum plus one.
				// col is a running placeholder index that is reset to 1 after each row, so the
				// next row's parameters start again at the first placeholder.
				conn.setParameter(psUpdate, col++, max);
				if (dateTimeColumn != null) {
					conn.setParameter(psUpdate, col++, today);
				}
				for (int i = 0; i < pk.length; i++) {
					// Key values are read from the select as strings and passed to setParameter as
					// strings, whatever the key columns' SQL types.
					pkvalue[i] = rs.getString(pk[i]);
					conn.setParameter(psUpdate, col++, pkvalue[i]);
				}
				col = 1;

				psUpdate.addBatch();

				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					StringBuffer keySt = new StringBuffer();
					for (int i = 0; i < pk.length; i++) {
						keySt.append(pk[i]).append("=").append(pkvalue[i]).append(",");
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("[" + integrationserviceId + "][" + local_processed + "]update with key " + keySt.toString());
					}
				}
				processed++;
				// Every BATCH_SIZE rows the queued updates run and are committed, so rows numbered
				// in earlier batches stay committed if a later batch fails.
				if (processed == BATCH_SIZE) {
					psUpdate.executeBatch();
					psUpdate.clearParameters();
					processed = 0;
					conn.commit();

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "]processed " + local_processed, 3);
					}
				}
			}
			// Runs whatever remains queued and commits, even when no rows were selected and
			// nothing is queued.
			psUpdate.executeBatch();
			psUpdate.clearParameters();

			conn.commit();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "]processed : " + local_processed);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to generate sequence");
			throw e;
		} finally {
			releaseResource(rs, st, psUpdate, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.generateSequence(String, String, String)");
		}
		return local_processed;
	}

	/**
	 * oracle 의 rownum 을 이용하여 sequence 가 0 인 row 들에 max sequence 이후의 sequence 를 부여한다.
	 * 
	 * @param tableName
	 *            sequence 를 부여할 table 의 name
	 * @param dateTimeColumn
	 * @param seqColumn
	 */
	public int generateSequenceForOracle(String tableName, String dateTimeColumn, String seqColumn) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.generateSequenceForOracle(String, String, String)");
		}

		String todaystr = Utility.getFormattedDate("yyyyMMdd", new Date());
		StringBuffer sbuf = new StringBuffer();

		// With a date column, today's date is written into it and the maximum is limited to rows
		// dated today, so each day's numbers continue after that day's maximum. nvl turns a
		// missing maximum into 0, so the first row of a new day gets 1.
		if (dateTimeColumn != null && dateTimeColumn.trim().length() > 0) {
			sbuf.append("update " + tableName + " set " + dateTimeColumn + " = ? ");
			sbuf.append(", " + seqColumn + "  =  rownum + (select nvl(max(" + seqColumn + "), 0) from " + tableName + " where  "
					+ dateTimeColumn + " = ?)");
			sbuf.append(" where " + seqColumn + "  = 0");
		} else {
			sbuf.append("update " + tableName + " set  ");
			sbuf.append(" " + seqColumn + "  =  rownum + (select nvl(max(" + seqColumn + "), 0) from " + tableName + ")");
			sbuf.append(" where " + seqColumn + "  = 0");
		}
		String updateQuery = sbuf.toString();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "]update query [" + updateQuery + "]");
		}
		PreparedStatement psUpdate = null;
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			psUpdate = conn.createPreparedStatement(updateQuery);

			// The same yyyyMMdd string fills both placeholders: the value set into the date column
			// and the date filter of the max subquery.
			if (dateTimeColumn != null && dateTimeColumn.trim().length() > 0) {
				conn.setParameter(psUpdate, 1, todaystr);
				conn.setParameter(psUpdate, 2, todaystr);
			}
			int affected = psUpdate.executeUpdate();

			conn.commit();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "]processed : " + affected);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to generate sequence");
			throw e;
		} finally {
			releaseResource(null, null, psUpdate, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.generateSequenceForOracle(String, String, String)");
		}
		return 0;
	}

	/**
	 * target db 에 주어진 query 수행 시 return 되는 첫번째 column 의 값을 int 형으로 return 한다.<br>
	 * 
	 * @param sql
	 *            수행할 query
	 * @return int 조회된 값. 에러일 경우 0
	 */
	public int getCount(String sql) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.getCount(String)");
		}
		ResultSet rs = null;
		Statement st = null;
		int eqCnt = 0;
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			st = conn.createStatement();
			// A fixed 60-second timeout applies here and in the other count and max lookups,
			// independent of _timeout.
			st.setQueryTimeout(60);
			rs = st.executeQuery(sql);
			while (rs.next()) {
				eqCnt = rs.getInt(1);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get count..");
		} finally {
			releaseResource(rs, st, null, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.getCount(String)");
		}
		return eqCnt;
	}
	/**
	 * Same as getCount(String) but binds each NameValue value, cast to String, to placeholder i+1
	 * in array order; names are ignored. A null values array binds nothing, and a value that is
	 * not a String fails the cast and, like any error, yields 0.
	 */
	public int getCount(String sql, NameValue[] values) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.getCount(String, NameValue[])");
		}
		ResultSet rs = null;
		PreparedStatement st = null;
		int eqCnt = 0;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("count sql [" + sql + "]");
		}
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			st = conn.createPreparedStatement(sql);
			st.setQueryTimeout(60);
			for (int i = 0; values != null && i < values.length; i++) {
				DefaultLogger.logN("[" + integrationserviceId + "]set db parameter for count action [" + (i + 1) + "][" + (String)values[i].value + "]");
				conn.setParameter(st, i + 1, (String)values[i].value);
			}
			rs = st.executeQuery();
			while (rs.next()) {
				eqCnt = rs.getInt(1);
			}
			DefaultLogger.logN("[" + integrationserviceId + "]result count - " + eqCnt);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get count..");
		} finally {
			releaseResource(rs, null, st, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.getCount(String, NameValue[])");
		}
		return eqCnt;
	}
	/**
	 * target db 에 주어진 query 수행 시 return 되는 첫번째 column 의 값을 String 형으로 return 한다.<br>
	 * 
	 * @param sql
	 *            수행할 query
	 * @return String 조회된 값. 에러일 경우 "0"
	 */
	public String getMax(String sql, NameValue[] values) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.getMax(String, NameValue[])");
		}
		ResultSet rs = null;
		PreparedStatement st = null;
		String eqCnt = "0";

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("get max sql [" + sql + "] ");
		}
		
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			st = conn.createPreparedStatement(sql);
			st.setQueryTimeout(60);
			for (int i = 0; values != null && i < values.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("set db parameter for get max action [" + (i + 1) + "][" + (String)values[i].value + "]");
				}
				conn.setParameter(st, i + 1, (String)values[i].value);
			}
			rs = st.executeQuery();
			while (rs.next()) {
				eqCnt = rs.getString(1);
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("result max - " + eqCnt);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get max..");
		} finally {
			releaseResource(rs, null, st, conn);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.getMax(String, NameValue[])");
		}
		return eqCnt;
	}
	
	/**
	 * target table 의 sequence column 을 이용하여 max sequence number 를 구한다.
	 * 
	 * @param tablename
	 * @param columnname
	 * @return
	 * @throws Exception
	 */
	public long getMax(String tablename, String columnname) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.getMax(String, String)");
		}
		Statement st = null;
		ResultSet rs = null;
		long max = 0;
		String query = "select max(" + columnname + ") from " + tablename;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "]max query [" + query + "]");
		}
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			st = conn.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()) {
				max = rs.getLong(1);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + integrationserviceId + "]current max : " + max);
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get max sequence ");
			throw e;
		} finally {
			releaseResource(rs, st, null, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.getMax(String, String)");
		}
		return max;
	}
	
	/**
	 * Same as getMax(String, String) but limited to rows whose date column equals date, which is
	 * inserted as a quoted literal. With no matching rows the maximum is NULL and 0 is returned.
	 */
	public long getMax(String tablename, String sequence_column, String date_column, String date) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.getMax(String, String, String, String)");
		}
		Statement st = null;
		ResultSet rs = null;
		long max = 0;
		String query = "select max(" + sequence_column + ") from " + tablename + " where " + date_column + " = '" + date + "'";
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "]max query [" + query + "]");
		}
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			st = conn.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()) {
				max = rs.getLong(1);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + integrationserviceId + "]current max : " + max);
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get max sequence ");
			throw e;
		} finally {
			releaseResource(rs, st, null, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.getMax(String, String, String, String)");
		}
		return max;
	}

	/**
	 * target table 에 정의된 primary key column 의 name 을 return 한다. 테이블 owner.table
	 * name 이 option 으로 가능하다.
	 * 
	 * @param table
	 *            table
	 * @return String[] primary key column 의 name 에 대한 배열.
	 */
	public String[] getPrimaryKeys(String table) throws Exception {
		Vector<String> result = new Vector<String>();
		ResultSet rs = null;
		CommonDatabase conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			String owner = conn.getUser();
			int index = -1;
			if ((index = table.indexOf(".")) != -1) {
				owner = table.substring(0, index);
				table = table.substring(index + 1);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + integrationserviceId + "]table is owned by another user. change user and table name " + owner
							+ "," + table);
				}
			}
			Connection innerConn = conn.getConnection();
			DatabaseMetaData md = innerConn.getMetaData();
			// An empty catalog string is passed, which under JDBC matches only objects that have
			// no catalog.
			rs = md.getPrimaryKeys("", owner.toUpperCase(), table.toUpperCase());
			while (rs.next()) {
				String tmp = rs.getString(owner_field);
				// Metadata rows whose schema or table name differ, ignoring case, are skipped.
				// Only exact matches give key columns; TABLE_SCHEM may be null (a DB without
				// schemas, e.g. MySQL), which does not differ.
				if (tmp != null && !tmp.toUpperCase().equals(owner.toUpperCase())) {
					continue;
				}
				tmp = null;
				tmp = rs.getString(tablename_field);
				if (!tmp.toUpperCase().equals(table.toUpperCase())) {
					continue;
				}
				tmp = null;
				// Columns are added in the order the metadata returns them; JDBC orders
				// getPrimaryKeys rows by COLUMN_NAME, not by position within the key.
				result.add(rs.getString(column_name_field));
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get primary key information");
			throw e;
		} finally {
			releaseResource(rs, null, null, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < result.size(); i++) {
				buf.append(result.get(i)).append(",");
			}
			DefaultLogger.logT("[" + integrationserviceId + "]primary key fields : " + buf.toString());
		}
		return result.toArray(new String[0]);
	}

	/**
	 * fetchSize에 지정된 만큼 데이터를 가져 온다.
	 * 만일 더 이상 읽을 데이터가 없는 경우는 데이터를 가져 오지않고 데이터를 읽는 과정을 종료한다.
	 * 
	 * @param parameter
	 * 		collect action 의 전체 주요 parameter 를 가지고 있는 QueryParameter 객체.
	 * @return
	 * 		download 받은 데이터에 대한 정보를 가지고 있는 객체.
	 * @throws SourceException
	 */
	public QueryResult query(QueryParameter parameter) throws SourceException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.query(QueryParameter)");
		}
		String sql = parameter.getCollectSQL();
		String[] columns = parameter.getKeyColumns();
		integrationserviceId = parameter.getInterfaceID();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "] Start data collect. ");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + integrationserviceId + "] SQL[" + sql + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] FetchSize[" + parameter.getFetchSize() + "], isAll[" + parameter.isAll() + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] MaxSequence[" + parameter.getMaxSequence() + "], End Identifier["
					+ parameter.getColumnEndName() + "] , End Value[" + parameter.getColumnEndValue() + "]");
		}

		long max = -1;
		// Max-sequence stopping is switched on per interface by DeferredUtil.isSeqInitMaxValue. If
		// the parameter's max sequence does not parse as a long, max stays -1 and the error is
		// only logged.
		boolean checkMaxSequence = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
		if (checkMaxSequence) {
			try {
				max = Long.parseLong(parameter.getMaxSequence());
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}

		if (parameter.getFetchSize() <= 0) {
			parameter.setFetchSize(DEFAULT_FETCH_SIZE);
		}

		// A null SQL is rejected before any connection or file is opened.
		if (sql == null) {
			throw new SourceException(ErrorCode.DB_NO_QUERY, ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
		}
		
		if (sql.charAt(sql.length() - 1) == 0x0b) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] the last byte of SQL is Carriage Return(^M). remove it.");
			}
			sql = sql.substring(0, sql.length() - 2);
		}

		// fetchSize만큼 가져오면 메쏘드를 빠져 나간다.
		QueryResult result = new QueryResult();

		long start = System.currentTimeMillis();
		int currPoint = 0;
		String lastValue = null;
		int isColEnd = 0;
		if (parameter.getColumnEndName() != null && parameter.getColumnEndName().length() > 0) {
			isColEnd = 1;
		}
		Vector<QueryError> errorList = new Vector<QueryError>();
		int totalCount = 0;

		// keyIndics is sized from the key column names, so the parameter must supply an array,
		// empty when there are no keys, rather than null.
		int[] keyIndics = new int[columns.length];
		String currSeqNo = null;
		Statement st = null;
		ResultSet rs = null;

		// 조회 결과는 fetch path 아래의 파일에 저장한다.
		String fetchPath = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
		String fetchFileName = fetchPath + File.separator + parameter.getInterfaceID() + "." + Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());

		File file = new File(fetchFileName);
		PrintWriter writer = null;
		String firstRowSeqNo = "";
		boolean isFirstRow = true;

		CommonDatabase conn = null;
		String[] colNames = null;
		int[] colTypes = null;

		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			// The file is created before the query runs, so a query that fails still leaves the
			// created file in place.
			writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)));
			st = conn.createStatement();
			// A fixed 600-second query timeout applies here; query_csv instead derives its timeout
			// from the transaction timeout.
			st.setQueryTimeout(600);
			st.setFetchSize(parameter.getFetchSize());
			rs = st.executeQuery(sql);
			colNames = conn.getColumnNames(rs);
			colTypes = conn.getColumnTypes(rs);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] COLUMN count[" + colNames.length + "]");
			}

			// If no result column matches the end-column name, the loop leaves isColEnd at 0 and
			// end-value checks are skipped. A match at position 0 breaks before the reset, so
			// isColEnd stays 1 with currPoint 0.
			if (isColEnd != 0) {
				// 종료 컬럼이 정의되어 있는 경우 해당 컬럼의 위치를 찾는다. 없으면 종료 컬럼 검사를 하지 않는다.
				for (int col = 0; col < colNames.length; col++) {
					if (colNames[col].equalsIgnoreCase(parameter.getColumnEndName())) {
						currPoint = col;
						isColEnd = 1;
						break;
					}
					isColEnd = 0;
				}
			}

			// Each key name is matched case-insensitively against the result columns; a key name
			// with no match keeps the array's default index 0, the first column.
			if (columns != null) {
				// key column이 정의가 되어 있다면 해당 column의 index 정보를 담는다.
				for (int row = 0; row < colNames.length; row++) {
					for (int i = 0; i < columns.length; i++) {
						if (colNames[row].equalsIgnoreCase(columns[i])) {
							keyIndics[i] = row;
						}
					}
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					StringBuffer keySt = new StringBuffer();
					for (int i = 0; i < columns.length; i++) {
						keySt.append(columns[i]).append("[").append(keyIndics[i]).append("]");
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("[" + integrationserviceId + "]" + keySt.toString());
					}
				}
			}

			result.setFileName(fetchFileName);
			while (true) {
				try {
					// A failing next() is recorded and the loop tries again, until 100 errors
					// have been recorded.
					if (!rs.next()) {
						break;
					}
				} catch (Exception e) {
					QueryError error = new QueryError();
					error.setException(e);
					error.setErrorMessage(e.getMessage());
					DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] error occured in quering data : " + e.getMessage());
					if (columns != null) {
						error.setPreviousRowId(currSeqNo);
						DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] last processed ROW sequence number["
								+ columns + ":" + currSeqNo + "]");
					}
					errorList.add(error);
					if (errorList.size() >= 100) {
						DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] too many error occurred. stop collecting...");
						break;
					}
					continue;
				}
				String[] rowdata = new String[colNames.length];
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("[" + integrationserviceId + "] current row number[" + (totalCount + 1) + "]");
				}
				for (int col = 0; col < colNames.length; col++) {
					try {
						// LONGVARBINARY, CLOB, type code -1 and BLOB columns are read as streams
						// and converted through conn.getBinary; every other type is read with
						// getString.
						switch(colTypes[col]) {
							case Types.LONGVARBINARY:
								rowdata[col] = conn.getBinary(rs.getBinaryStream(col+1));
							break;
							case Types.CLOB:
							case -1:
								Clob data = rs.getClob(col + 1);
								rowdata[col] = conn.getBinary(data.getAsciiStream(), data.length());
								break;
							case Types.BLOB:
								Blob data2 = rs.getBlob(col + 1);
								rowdata[col] = conn.getBinary(data2.getBinaryStream(), data2.length());
								break;
							default:
								rowdata[col] = rs.getString(col + 1);
						}
					} catch (SQLException e) {
						DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] error occured in quering [" + (totalCount + 1)
								+ "]th Row and [" + (col + 1) + "]th column :" + e.getMessage());
						if (handleException(conn, e)) {
							conn = null;
						}
						QueryError error = new QueryError();
						error.setColumnName(colNames[col]);
						error.setException(e);
						if (columns != null) {
							if (col > keyIndics[0]) {
								StringBuffer errorKeySt = new StringBuffer();
								for (int idx = 0; idx < keyIndics.length; idx++) {
									if (keyIndics[idx] < col) {
										errorKeySt.append(rowdata[keyIndics[idx]]).append(",");
									}
								}
								DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] error ROW [" + errorKeySt.toString() + "]");
								error.setRowId(errorKeySt.toString());
							} else {
								DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] last queried ROW sequence number [" + currSeqNo
										+ "]");
								error.setRowId(currSeqNo);
							}
						}
						errorList.add(error);
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						if (rowdata[col] != null) {
							DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=" + rowdata[col].toString());
						} else {
							DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=NULL");
						}
					}

					// The key is rebuilt after every column, so only after the last column does
					// currSeqNo hold the full key of this row. Example: key columns ID and SEQ
					// with values 7 and 3 give "7,3".
					StringBuffer origKey = new StringBuffer();
					if (columns != null) {
						for (int idx = 0; idx < keyIndics.length; idx++) {
							origKey.append(rowdata[keyIndics[idx]]);
							if (idx != keyIndics.length - 1) {
								origKey.append(",");
							}
						}
						currSeqNo = origKey.toString();
					}
				}
				// The first row's key becomes the start sequence of the block.
				if (isFirstRow) {
					// 첫 row 의 key 값을 시작 sequence 로 기억한다.
					firstRowSeqNo = currSeqNo;
					isFirstRow = false;
				}

				// Null values are written as the <__NULL__> marker, which keeps them distinct from
				// empty strings in the file. Each value then passes through Utility.convertCRLF
				// before being joined with a fixed separator character.
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < rowdata.length; i++) {
					if (rowdata[i] == null)
						rowdata[i] = "<__NULL__>";
					rowdata[i] = Utility.convertCRLF(rowdata[i]);
					buf.append(rowdata[i]).append((char) 20);
				}
				// Here validation runs on every row regardless of shouldValidate.
				DeferredUtil.validate(null, parameter.getInterfaceID(), rowdata, true, 0);
				writer.println(buf.toString());

				if (columns != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] current ROW sequence number [" + currSeqNo + "]");
					}
				}
				totalCount++;
				// At each multiple of the fetch size the result is filled in: the first row's key,
				// this row's key, the running count and this row's end-column value. With isAll
				// false the result set, statement and file are closed and the method returns; the
				// finally still releases them and the connection.
				if ((totalCount % parameter.getFetchSize()) == 0) {
					// 지정된 FetchSize만큼 데이터를 가져 왔다면 결과 정보를 설정한다.
					String queryEnd = currSeqNo;

					long end = System.currentTimeMillis();
					long totalMem = Runtime.getRuntime().totalMemory();
					long freeMem = Runtime.getRuntime().freeMemory();

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] process time[" + (end - start) + "ms]" + ", collected row count [" + totalCount
								+ "]. Process reached to fetch Size. Memory : [T]" + totalMem / 1024.0 + "Kbytes [F]" + freeMem / 1024.0 + "Kbytes");
					}
					result.setStartSequence(firstRowSeqNo);
					result.setEndSequence(queryEnd);
					result.setTotalCount(totalCount);

					// currPoint stays 0 when no end column was found, so the reported end value
					// then comes from the first column.
					lastValue = rowdata[currPoint];
					result.setColumnEndValue(lastValue);

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] current block[0" + "], Row count in block [" + totalCount + "]");
					}
					result.setErrors(errorList.toArray(new QueryError[0]));

					if (!parameter.isAll()) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] size of returned ResultSet [" + result.getTotalCount() + "]");
						}
						rs.close();
						st.close();

						writer.flush();
						writer.close();

						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] close ResultSet and DB Statement.");
						}

						return result;
					}
				}

				// 마지막 조회 데이터가 column end value에 설정되어 있는 값이면 read를 중지한다.
				if (isColEnd != 0) {
					// The end-column test runs after the fetch-size test, so a row that both
					// completes a block and matches the end value returns through the block path
					// when isAll is false.
					lastValue = rowdata[currPoint];
					if (DeferredUtil.isColumnValue(lastValue, parameter.getColumnEndValue())) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] column [" + parameter.getColumnEndName()
									+ "] reached to end value [ " + parameter.getColumnEndValue() + "]. end of query");
						}
						break;
					}
				}

				// max sequence 에 도달하면 조회를 중지한다.
				try {
					// The row key must parse as a long; a composite key such as "7,3" fails to
					// parse, is logged and does not stop the read.
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							result.setEndReached(true);
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + integrationserviceId + "] reached max sequence [" + parameter.getMaxSequence()
										+ "]. stop querying");
							}
							break;
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed parse max sequence[" + currSeqNo + "]");
				}
			}
			// A final partial block is reported here. When the total is an exact multiple of the
			// fetch size, the values set at the last block stand, and with zero rows none of these
			// fields is set by this method.
			if ((totalCount % parameter.getFetchSize() != 0)) {
				String queryEnd = currSeqNo;
				result.setStartSequence(firstRowSeqNo);
				result.setEndSequence(queryEnd);
				result.setTotalCount(totalCount);
				result.setColumnEndValue(lastValue);

				result.setErrors(errorList.toArray(new QueryError[0]));
			}
			writer.flush();
			writer.close();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "] final collected count[" + totalCount + "]. end of query.");
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] data collect error :" + e.toString());
			if (handleException(conn, e)) {
				conn = null;
			}
			throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL, ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, parameter.getInterfaceID(), e.toString()), e);
		} finally {
			releaseResource(rs, st, null, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.query(QueryParameter)");
		}
		return result;
	}
	
	/**
	 * DB 에서 데이터를 가져와 fetch path 아래의 파일에 저장하는 API.
	 * 
	 * @param parameter
	 * 		collect action 의 전체 주요 parameter 를 가지고 있는 QueryParameter 객체.
	 * @return
	 * 		download 받은 데이터에 대한 정보를 가지고 있는 객체.
	 * @throws SourceException
	 */
	public QueryResult query_csv(QueryParameter parameter) throws SourceException {
		return query_csv(parameter , null);
	}

	/**
	 * DB 에서 데이터를 가져와 fetch path 아래의 파일에 저장하는 API.
	 * 
	 * @param parameter
	 * 		collect action 의 전체 주요 parameter 를 가지고 있는 QueryParameter 객체.
	 * @param schemaFields
	 * 		column 별 field 정의. null 이면 문자열로 가져온다.
	 * @return
	 * 		download 받은 데이터에 대한 정보를 가지고 있는 객체.
	 * @throws SourceException
	 */
	public QueryResult query_csv(QueryParameter parameter, Field[] schemaFields) throws SourceException {
		// Like query, but rows go through opencsv's CSVWriter or, when deferred.fetch.binary is
		// true, through ObjectReadWriter as object arrays with BLOB and BINARY values saved to
		// side files. It accepts prepared SQL with bound parameters and an end sequence that
		// closes a block. A row at the max sequence is written only when isSendMax is set. A
		// column read error abandons the row and ends collection.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.query_csv(QueryParameter, Field[])");
		}
		CSVWriter csvwriter = null;
		ObjectReadWriter objstore = null;
		integrationserviceId = parameter.getInterfaceID();
		
		// Example: a transaction timeout of 900 gives a 300-second query timeout. Integer division
		// truncates, so a value of 2 gives 0, which JDBC treats as no limit.
		int timeout = Common.getPropertyInt("deferred.transactiontimeout", DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT) / 3;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "] set query timeout as " + timeout+ " sec");
		}
		
		
		String sql = parameter.getCollectSQL();
		String[] columns = parameter.getKeyColumns();
		integrationserviceId = parameter.getInterfaceID();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "] start collect query. ");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + integrationserviceId + "] SQL[" + sql + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] FetchSize[" + parameter.getFetchSize() + "], isAll[" + parameter.isAll() + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] MaxSequence[" + parameter.getMaxSequence() + "], End Identifier["
					+ parameter.getColumnEndName() + "] , End Value[" + parameter.getColumnEndValue() + "]");
			
			DefaultLogger.logV("[" + integrationserviceId + "] end sequence[" + parameter.getEndSequence() +"]");
		}

		long max = -1;
		boolean checkMaxSequence = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
		if (checkMaxSequence) {
			try {
				max = Long.parseLong(parameter.getMaxSequence());
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}

		if (parameter.getFetchSize() <= 0) {
			parameter.setFetchSize(DEFAULT_FETCH_SIZE);
		}

		if (sql == null) {
			throw new SourceException(ErrorCode.DB_NO_QUERY, ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
		}
		
		if (sql.charAt(sql.length() - 1) == 0x0b) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] last byte of SQL query is Carriage Return(^M). trim the last byte");
			}
			sql = sql.substring(0, sql.length() - 2);
		}

		// fetchSize만큼 가져오면 메쏘드를 빠져 나간다.
		QueryResult result = new QueryResult();

		long start = System.currentTimeMillis();
		int currPoint = 0;
		String lastValue = null;
		int isColEnd = 0;
		if (parameter.getColumnEndName() != null && parameter.getColumnEndName().length() > 0) {
			isColEnd = 1;
		}
		Vector<QueryError> errorList = new Vector<QueryError>();
		int totalCount = 0;

		int[] keyIndics = new int[columns.length];
		String currSeqNo = null;
		String prevSeqNo = null;
		
		
		// 조회 결과는 fetch path 아래의 파일에 저장한다.
		String fetchPath = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
		// After the timestamp the name carries getFileIndex formatted by
		// Utility.createLengthAsString with length 5, so collections started in the same
		// millisecond get different files.
		String fetchFileName = fetchPath + File.separator + parameter.getInterfaceID() + "." + Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()) + "." + Utility.createLengthAsString(getFileIndex(), 5);

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "] collect result file will be saved to " + fetchFileName);
		}

		File file = new File(fetchFileName);
		PrintWriter writer = null;
		String firstRowSeqNo = "";
		boolean isFirstRow = true;

		CommonDatabase conn = null;
		PreparedStatement pst = null;
		Statement st = null;
		ResultSet rs = null;
		String[] colNames = null;
		int[] colTypes = null;

		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)));
			// In binary mode ObjectReadWriter is given the fetch file name and no CSVWriter is
			// created; otherwise CSVWriter wraps the PrintWriter.
			if (Common.getPropertyBoolean("deferred.fetch.binary")) {
				objstore = new ObjectReadWriter(integrationserviceId);
				objstore.setFileName(fetchFileName);
			} else {
				csvwriter = new CSVWriter(writer);
			}
			// In prepared mode each NameValue value is bound as a String to placeholder i+1 in
			// array order before the query runs.
			if (parameter.isPreparedQuery()) {
				pst = conn.createPreparedStatement(sql);
				pst.setQueryTimeout(timeout);
				
				NameValue[] values = parameter.getPreparedParameters();
				for (int i = 0; values != null && i < values.length; i++) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] set db parameter for collect action[" + i + "][" + values[i].value + "]");
					}
					conn.setParameter(pst, i + 1, (String)values[i].value);
				}
				
				pst.setFetchSize(parameter.getFetchSize());
				rs = pst.executeQuery();
			} else {
				st = conn.createStatement();
				st.setQueryTimeout(timeout);
				st.setFetchSize(parameter.getFetchSize());
				rs = st.executeQuery(sql);
			}
			colNames = conn.getColumnNames(rs);
			colTypes = conn.getColumnTypes(rs);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] column count [" + colNames.length + "]");
			}

			if (isColEnd != 0) {
				// 종료 컬럼이 정의되어 있는 경우 해당 컬럼의 위치를 찾는다. 없으면 종료 컬럼 검사를 하지 않는다.
				for (int col = 0; col < colNames.length; col++) {
					if (colNames[col].equalsIgnoreCase(parameter.getColumnEndName())) {
						currPoint = col;
						isColEnd = 1;
						break;
					}
					isColEnd = 0;
				}
			}

			// key index를 -1로 초기화 한다.
			for (int i = 0; i < keyIndics.length; i++) {
				keyIndics[i] = -1;
			}
			if (columns != null) {
				// key column이 정의가 되어 있다면 해당 column의 index 정보를 담는다.
				for (int i = 0; i < colNames.length; i++) {
					for (int j = 0; j < columns.length; j++) {
						if (colNames[i].equalsIgnoreCase(columns[j])) {
							keyIndics[j] = i;
						}
					}
				}
				
				// key index 정보가 정확한지 재확인한다.
				for (int i = 0; i < keyIndics.length; i++) {
					if (keyIndics[i] == -1) {
						DefaultLogger.logE("key column name and position is different");
						keyIndics = parameter.getKeyColumnIndices();
					}
				}
				
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					StringBuilder keySt = new StringBuilder();
					for (int i = 0; i < columns.length && i < keyIndics.length; i++) {
						keySt.append(columns[i]).append("[").append(keyIndics[i]).append("]");
					}
					DefaultLogger.logT("[" + integrationserviceId + "]" + keySt.toString());
				}
			}

			result.setFileName(fetchFileName);
			// buffKey is reused both for the error row id and for the row key.
			StringBuffer buffKey = new StringBuffer();
			while (true) {
				try {
					if (!rs.next()) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] no more data");
						}
						break;
					}
				} catch (Exception e) {
					QueryError error = new QueryError();
					error.setException(e);
					error.setErrorMessage(e.getMessage());
					DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "] error during get data: " + e.getMessage());
					if (columns != null) {
						error.setPreviousRowId(currSeqNo);
						DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "] previous row sequence no [" + columns + ":" + currSeqNo + "]");
					}
					errorList.add(error);
					if (errorList.size() >= 100) {
						DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "]too many error occurred. stop collecting...");
						break;
					}
					continue;
				}
				String[] rowdata = new String[colNames.length];
				Object[] rowdatabinary = new Object[colNames.length];
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("[" + integrationserviceId + "] current row number [" + (totalCount + 1) + "]");
				}
				// currColValid drops to false on the first column error; the column loop then
				// breaks and collection stops after this row.
				boolean currColValid = true;
				for (int col = 0; col < colNames.length; col++) {
					try {
						if (Common.getPropertyBoolean("deferred.fetch.binary")) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + integrationserviceId + "] column type is binary ? " + colNames[col] + " " + colTypes[col]);
							}
							// A BLOB or BINARY value is copied byte by byte into its own file,
							// named like the fetch file plus the current row count, and the file
							// path replaces the value; a NULL blob stays null. Each file takes a
							// fresh getFileIndex value, so two blobs in one row get distinct
							// names.
							if (colTypes[col] == java.sql.Types.BLOB || colTypes[col] == Types.BINARY) {
					    		Blob fieldval = rs.getBlob(col + 1);
					    		if (fieldval == null) {
					    			rowdatabinary[col] = null;
					    		} else {
					    			// binary 데이터는 별도 파일로 저장하고 파일 경로를 넘긴다.
						    		InputStream is = fieldval.getBinaryStream();
						    		String saveFile = fetchPath + File.separator + parameter.getInterfaceID() + "." + Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()) + "." + Utility.createLengthAsString(getFileIndex(), 5) + "." + totalCount;
						    		File saveFd = new File(saveFile);
						    		FileOutputStream os = new FileOutputStream(saveFd);
							        int b = 0;
							        while ((b = is.read()) != -1) {
							            os.write(b);
							        }
									fieldval.free();
							        is.close();
							        os.flush();
							        os.close();
									rowdatabinary[col] = saveFd.getPath();
									if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
										DefaultLogger.logV("[" + integrationserviceId + "] image file is saved as " + saveFd.getPath());
									}
					    		}
					    	} else if (colTypes[col] == java.sql.Types.DATE || colTypes[col] == java.sql.Types.TIMESTAMP) {
					    		try {
					    			Field field = schemaFields != null ? schemaFields[col] : null;
									if (field != null && field.getType() == 2) {
										String format = field.getFormat();
										if (format != null && format.length() > 0) {
											Date fieldval;
											try {
												fieldval = rs.getTimestamp(col + 1);
											} catch (Exception e) {
												fieldval = rs.getDate(col + 1);
											}
											if (fieldval != null) {
									    		rowdatabinary[col] = Utility.getFormattedDate(format, (fieldval));
											}
										} else {
											rowdatabinary[col] = rs.getObject(col + 1);
										}
									} else {
										rowdatabinary[col] = rs.getObject(col + 1);
									}
					    		} catch (Exception e) {
					    			rowdatabinary[col] = rs.getObject(col + 1);
								}
					    	} else if (colTypes[col] == Types.NCHAR || colTypes[col] == Types.NVARCHAR) {
					    		rowdatabinary[col] = rs.getNString(col + 1);
							} else {
					    		rowdatabinary[col] = rs.getObject(col + 1);
					    	}
						} else {
							// With deferred.varchar.encode set, VARCHAR columns chosen by
							// Utility.shouldEncode from the column name get the <!ENCODED!> prefix
							// followed by Encoder.encodeToString over their bytes; other VARCHAR
							// values pass through as read.
							if (Common.getPropertyBoolean("deferred.varchar.encode")) {
								if (colTypes[col] == java.sql.Types.VARCHAR) {
									rowdata[col] = rs.getString(col + 1);
									boolean encflag = false;
									
									if (encflag = Utility.shouldEncode(colNames[col])) {
										byte[] btarray = Utility.getBytes(rowdata[col]);
										rowdata[col] = "<!ENCODED!>" + Encoder.encodeToString(btarray, false);
									}
								} else {
									if (schemaFields != null) {
							    		rowdata[col] = getResultString(rs, col, schemaFields[col], colTypes);
							    	} else {
							    		rowdata[col] = rs.getString(col + 1);
							    	}
								}
							} else {
								if (schemaFields != null) {
						    		rowdata[col] = getResultString(rs, col, schemaFields[col], colTypes);
						    	} else {
						    		rowdata[col] = rs.getString(col + 1);
						    	}
							}
						}
					} catch (SQLException e) {
						DefaultLogger.logE(e, "[collect][" + parameter.getInterfaceID() + "] [" + (totalCount + 1) + "]th row  [" + (col + 1) + "]th column error :" + e.getMessage());
						if (handleException(conn, e)) {
							conn = null;
						}
						QueryError error = new QueryError();
						error.setColumnName(colNames[col]);
						error.setException(e);
						if (columns != null) {
							// Row id: the comma-joined key values read before the failing column,
							// skipping unmatched keys at -1, when the failure lies after the first
							// key column; otherwise the previous row's key.
							if (col > keyIndics[0]) {
								buffKey.setLength(0);
								for (int i = 0; i < keyIndics.length; i++) {
									if (keyIndics[i] < col && keyIndics[i] >= 0)
										buffKey.append(rowdata[keyIndics[i]]).append(",");
								}
								DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] error ROW [" + buffKey.toString() + "]");
								error.setRowId(buffKey.toString());
							} else {
								DefaultLogger.logE(e, "[Data Collect][" + parameter.getInterfaceID() + "] previouse row sequence number ["
										+ currSeqNo + "]");
								error.setRowId(currSeqNo);
							}
						}
						errorList.add(error);
						currColValid = false;
						break;
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						if (rowdata[col] != null) {
							DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=" + rowdata[col].toString());
						} else {
							DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=NULL");
						}
					}

					buffKey.setLength(0);
					if (columns != null) {
						// Unmatched keys add no value but keep their comma. Example: keys ID, an
						// unmatched name and SEQ with values 7 and 3 give "7,,3".
						for (int idx = 0; idx < keyIndics.length; idx++) {
							if (keyIndics[idx] >= 0)
								buffKey.append(rowdata[keyIndics[idx]]);
							if (idx != keyIndics.length - 1) {
								buffKey.append(",");
							}
						}
						currSeqNo = buffKey.toString();
					}
				}
				if (currColValid == false) {
					// column 조회 오류가 발생하면 수집을 중지한다.
					DefaultLogger.logW("[" + integrationserviceId + "] currentRowValid is false.");
					break;
				}
				if (isFirstRow) {
					// 첫 row 의 key 값을 시작 sequence 로 기억한다.
					firstRowSeqNo = currSeqNo;
					isFirstRow = false;
				}

				if (Common.getPropertyBoolean("deferred.fetch.binary")) {
					for (int i = 0; i < rowdata.length; i++) {
						if (rowdata[i] == null)
							rowdata[i] = "<__NULL__>";
					}
				} 

				// This first max-sequence test only decides whether the current row is written:
				// once endReached is set, the row is written only if isSendMax, and prevSeqNo
				// stays on the last written row.
				try {
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							result.setEndReached(true);
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + integrationserviceId + "] reached max sequence [" + max + "]. stop querying");
							}
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed parse max sequence[" + currSeqNo + "]");
				}

				if (result.endReached() == false || parameter.isSendMax()) {
					if (Common.getPropertyBoolean("deferred.fetch.binary")) {
						objstore.writeNextLine(rowdatabinary);
					} else {
						csvwriter.writeNext(rowdata);
					}
					// prevSeqNo tracks the last row actually written and becomes the block's end
					// sequence.
					prevSeqNo = currSeqNo;
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + integrationserviceId + "] matched end value reached and max value is not transferred.");
					}
				}

				// Validation here runs only when setValidate(true) was called.
				if (shouldValidate) {
					DeferredUtil.validate(null, parameter.getInterfaceID(), rowdata, true, 0);
				}

				if (columns != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] current row sequence [" + currSeqNo + "]");
					}
				}
				totalCount++;
				// A block closes when the row key equals the configured end sequence or the count
				// reaches a multiple of the fetch size. Example: an end sequence of "500" met as
				// the 120th row with fetch size 1000 closes the block with 120 rows. With isAll
				// false the writer is flushed and closed and the method returns.
				if ((currSeqNo != null && currSeqNo.equals(parameter.getEndSequence())) || ((totalCount % parameter.getFetchSize()) == 0)) {
					// 종료 sequence 에 도달했거나 지정된 FetchSize만큼 데이터를 가져 왔다면 결과 정보를 설정한다.
					String queryEnd = prevSeqNo;

					long end = System.currentTimeMillis();
					long totalMem = Runtime.getRuntime().totalMemory();
					long freeMem = Runtime.getRuntime().freeMemory();
					
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] elapsed time[" + (end - start) + "ms], row count[" + totalCount + "]. reached fetch Size. return. Memory : [T]" + totalMem / 1024.0 + "Kbytes [F]"+ freeMem / 1024.0 + "Kbytes");
					}
					result.setStartSequence(firstRowSeqNo);
					result.setEndSequence(queryEnd);
					result.setTotalCount(totalCount);

					lastValue = rowdata[currPoint];
					result.setColumnEndValue(lastValue);

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] current [0" + "], row count in this area[" + totalCount + "]");
					}

					result.setErrors(errorList.toArray(new QueryError[0]));
					if (!parameter.isAll()) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] size of return result set [" + result.getTotalCount() + "]");
						}

						writer.flush();
						writer.close();
						return result;
					}
				}

				// 마지막 조회 데이터가 column end value에 설정되어 있는 값이면 read를 중지한다.
				if (isColEnd != 0) {
					lastValue = rowdata[currPoint];
					if (DeferredUtil.isColumnValue(lastValue, parameter.getColumnEndValue())) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] reached end column [" + parameter.getColumnEndName()
									+ "] end value [" + parameter.getColumnEndValue() + "]. stop querying");
						}
						break;
					}
				}

				// max sequence 에 도달하면 조회를 중지한다.
				try {
					// This second max test stops the loop; endReached was already set by the first
					// test for the same row.
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + integrationserviceId + "] reached max sequence [" + max + "]. stop querying");
							}
							result.setEndReached(true);
							break;
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed parse max sequence[" + currSeqNo + "]");
				}
			}
			// For a partial last block the end sequence is the key of the last row read.
			if ((totalCount % parameter.getFetchSize() != 0)) {
				String queryEnd = currSeqNo;
				result.setStartSequence(firstRowSeqNo);
				result.setEndSequence(queryEnd);
				result.setTotalCount(totalCount);
				result.setColumnEndValue(lastValue);

				result.setErrors(errorList.toArray(new QueryError[0]));
			}
			// The object store or CSV writer is closed before the underlying PrintWriter.
			if (objstore != null) {
				objstore.closeOut();
			}
			if (csvwriter != null) {
				csvwriter.flush();
				csvwriter.close();
			}
			writer.flush();
			writer.close();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "] data count[" + totalCount + "]. return successfully");
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] query error :" + e.toString());
			if (handleException(conn, e)) {
				conn = null;
			}
			throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL, ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, parameter.getInterfaceID(), e.toString()), e);
		} finally {
			releaseResource(rs, st, pst, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.query_csv(QueryParameter, Field[])");
		}

		return result;
	}
	
	/**
	 * fetch size 만큼의 data를 모아 QueryResult 형태로 return 한다.
	 * 
	 * @param parameter
	 *            전체 설정 parameter 를 가지고 있는 QueryParameter 객체
	 * @return QueryResult
	 * @exception SourceException
	 */
	public QueryResult queryLocal(QueryParameter parameter) throws SourceException {
		// Delegates with no field definitions, so every column is read with getString.
		return queryLocal(parameter, null);
	}
	/**
	 * fetch size 만큼의 data를 모아 QueryResult 형태로 return 한다.
	 * 
	 * @param parameter
	 *            전체 설정 parameter 를 가지고 있는 QueryParameter 객체
	 * @return QueryResult
	 * @exception SourceException
	 */
	public QueryResult queryLocal(QueryParameter parameter, Field[] fields) throws SourceException {
		// Like query_csv in text mode but keeps rows in memory: each row array is added to the
		// list held by the QueryResult, and no file is written although a file name is still
		// recorded. A row whose key equals the end sequence is kept in the list but not counted. A
		// column error leaves that value null, later written as <__NULL__>, and reading goes on.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.queryLocal(QueryParameter, Field[])");
		}
		List<String[]> rows = new ArrayList<String[]>();
		String sql = parameter.getCollectSQL();
		String[] columns = parameter.getKeyColumns();
		integrationserviceId = parameter.getInterfaceID();
		DefaultLogger.logN("[" + integrationserviceId + "] start collect query. ");
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + integrationserviceId + "] SQL[" + sql + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] FetchSize[" + parameter.getFetchSize() + "], isAll[" + parameter.isAll() + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] MaxSequence[" + parameter.getMaxSequence() + "], End Identifier["
					+ parameter.getColumnEndName() + "] , End Value[" + parameter.getColumnEndValue() + "]");
			
			DefaultLogger.logV("[" + integrationserviceId + "] end sequence[" + parameter.getEndSequence() + "]");
		}

		long max = -1;
		boolean checkMaxSequence = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
		if (checkMaxSequence) {
			try {
				max = Long.parseLong(parameter.getMaxSequence());
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}

		if (parameter.getFetchSize() <= 0) {
			parameter.setFetchSize(DEFAULT_FETCH_SIZE);
		}

		if (sql == null) {
			throw new SourceException(ErrorCode.DB_NO_QUERY, ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
		}
		
		if (sql.charAt(sql.length() - 1) == 0x0b) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] last byte of SQL query is Carriage Return(^M). trim the last byte");
			}
			sql = sql.substring(0, sql.length() - 2);
		}

		// fetchSize만큼 가져오면 메쏘드를 빠져 나간다.
		QueryResult result = new QueryResult();
		result.setRows(rows);
		
		long start = System.currentTimeMillis();
		int currPoint = 0;
		String lastValue = null;
		int isColEnd = 0;
		if (parameter.getColumnEndName() != null && parameter.getColumnEndName().length() > 0) {
			isColEnd = 1;
		}
		Vector<QueryError> errorList = new Vector<QueryError>();
		int totalCount = 0;

		int[] keyIndics = new int[columns.length];
		String currSeqNo = null;
		String prevSeqNo = null;
		Statement st = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		String fetchPath = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
		String fetchFileName = fetchPath + File.separator + parameter.getInterfaceID() + "." + Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());

		String firstRowNo = "";
		boolean isFirstRow = true;
		CommonDatabase conn = null;
		String[] colNames = null;
		int[] colTypes = null;

		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			int fetchCount = parameter.getFetchSize();
			
			DefaultLogger.logN("[{}] deferred fetch size : {} ", integrationserviceId, fetchCount);
			
			// 설정된 최대 fetch size 가 있으면 fetch size 를 제한한다.
			int fetchMaxSize = Common.getPropertyInt("deferred.fetch.maxsize");
			if (fetchMaxSize > 0 && fetchCount > fetchMaxSize) {
				DefaultLogger.logN("[{}] deferred max fetch size : {} ", integrationserviceId, fetchMaxSize);
				fetchCount = fetchMaxSize;
			}
			
			if (parameter.isPreparedQuery()) {
				pst = conn.createPreparedStatement(sql);
				pst.setQueryTimeout(600);
				
				NameValue[] values = parameter.getPreparedParameters();
				for (int i = 0; values != null && i < values.length; i++) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "]set db parameter for collect action[" + i + "][" + values[i].value + "]");
					}
					conn.setParameter(pst, i + 1, (String)values[i].value);
				}
				
				pst.setFetchSize(fetchCount);
				rs = pst.executeQuery();
			} else {
				st = conn.createStatement();
				st.setQueryTimeout(600);
				st.setFetchSize(fetchCount);
				rs = st.executeQuery(sql);
			}
			
			colNames = conn.getColumnNames(rs);
			colTypes = conn.getColumnTypes(rs);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] column count[" + colNames.length + "]");
			}

			if (isColEnd != 0) {
				// 종료 컬럼이 정의되어 있는 경우 해당 컬럼의 위치를 찾는다. 없으면 종료 컬럼 검사를 하지 않는다.
				for (int col = 0; col < colNames.length; col++) {
					if (colNames[col].equalsIgnoreCase(parameter.getColumnEndName())) {
						currPoint = col;
						isColEnd = 1;
						break;
					}
					isColEnd = 0;
				}
			}

			// key index를 -1로 초기화 한다.
			for (int i = 0; i < keyIndics.length; i++) {
				keyIndics[i] = -1;
			}
			if (columns != null) {
				// key column이 정의가 되어 있다면 해당 column의 index 정보를 담는다.
				for (int i = 0; i < colNames.length; i++) {
					for (int j = 0; j < columns.length; j++) {
						if (colNames[i].equalsIgnoreCase(columns[j])) {
							keyIndics[j] = i;
						}
					}
				}
				
				// key index 정보가 정확한지 재확인한다.
				for (int i = 0; i < keyIndics.length; i++) {
					if (keyIndics[i] == -1) {
						DefaultLogger.logE("key column name and position is different");
						keyIndics = parameter.getKeyColumnIndices();
					}
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					StringBuffer keySt = new StringBuffer();
					for (int i = 0; i < columns.length && i < keyIndics.length; i++) {
						keySt.append(columns[i]).append("[").append(keyIndics[i]).append("]");
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("[" + integrationserviceId + "]" + keySt.toString());
					}
				}
			}

			result.setFileName(fetchFileName);
			while (true) {
				try {
					if (!rs.next()) {
						break;
					}
				} catch (Exception e) {
					QueryError error = new QueryError();
					error.setException(e);
					error.setErrorMessage(e.getMessage());
					DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "] error during get data: " + e.getMessage());
					if (columns != null) {
						error.setPreviousRowId(currSeqNo);
						DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "] previous row number [" + columns + ":" + currSeqNo + "]");
					}
					errorList.add(error);
					if (errorList.size() >= 100) {
						DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "]too many error occurred. stop collecting...");
						break;
					}
					continue;
				}
				String[] rowdata = new String[colNames.length];
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("[" + integrationserviceId + "] current row number[" + (totalCount + 1) + "]");
				}
				for (int col = 0; col < colNames.length; col++) {
					try {
						// With field definitions, getResultString formats dates with the field's
						// format and reads numbers through BigDecimal; without them every value is
						// read with getString.
						if (fields != null) {
				    		rowdata[col] = getResultString(rs, col, fields[col], colTypes);
				    	} else {
				    		rowdata[col] = rs.getString(col + 1);
				    	}
					} catch (SQLException e) {
						DefaultLogger.logE(e, "[collect][" + parameter.getInterfaceID() + "] [" + (totalCount + 1) + "]th row  [" + (col + 1) + "]th column. query error:" + e.getMessage());
						if (handleException(conn, e)) {
							conn = null;
						}
						QueryError error = new QueryError();
						error.setColumnName(colNames[col]);
						error.setException(e);
						if (columns != null) {
							if (col > keyIndics[0]) {
								StringBuffer errorKeySt = new StringBuffer();
								for (int idx = 0; idx < keyIndics.length; idx++) {
									if (keyIndics[idx] < col) {
										errorKeySt.append(rowdata[keyIndics[idx]]).append(",");
									}
								}
								DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] error row data [" + errorKeySt.toString() + "]");
								error.setRowId(errorKeySt.toString());
							} else {
								DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] previous row sequence number [" + currSeqNo + "]");
								error.setRowId(currSeqNo);
							}
						}
						errorList.add(error);
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						if (rowdata[col] != null) {
							DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=" + rowdata[col].toString());
						} else {
							DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=NULL");
						}
					}

					StringBuffer origKey = new StringBuffer();
					if (columns != null) {
						for (int idx = 0; idx < keyIndics.length; idx++) {
							// The key is rebuilt after every column, so only its value after the
							// last column is the row's key.
							origKey.append(rowdata[keyIndics[idx]]);
							if (idx != keyIndics.length - 1) {
								origKey.append(",");
							}
						}
						currSeqNo = origKey.toString();
					}
				}
				if (isFirstRow) {
					// 첫 row 의 key 값을 시작 sequence 로 기억한다.
					firstRowNo = currSeqNo;
					isFirstRow = false;
				}

				for (int i = 0; i < rowdata.length; i++) {
					if (rowdata[i] == null)
						rowdata[i] = "<__NULL__>";
				}
				
				try {
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							result.setEndReached(true);
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + integrationserviceId + "] reached max sequence [" + max + "]. stop querying");
							}
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed parse max sequence[" + currSeqNo + "]");
				}

				if (result.endReached() == false || parameter.isSendMax()) {
					rows.add(rowdata);
					prevSeqNo = currSeqNo;
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + integrationserviceId + "] matched end value reached and max value is not transferred.");
					}
				}

				DeferredUtil.validate(null, parameter.getInterfaceID(), rowdata, true, 0);

				if (columns != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("[" + integrationserviceId + "] current row no[" + currSeqNo + "]");
					}
				}
				// 종료 sequence 에 해당하는 row 는 count 를 증가시키지 않는다.
				if (currSeqNo == null || !currSeqNo.equals(parameter.getEndSequence())) {
					totalCount++;
				}
				// Example: with an end sequence of "10" met as the fifth row and no max reached,
				// the block closes with a count of 4 while the list holds 5 rows.
				if ((currSeqNo != null && currSeqNo.equals(parameter.getEndSequence())) || (totalCount % parameter.getFetchSize()) == 0) {
					// 종료 sequence 에 도달했거나 지정된 FetchSize만큼 데이터를 가져 왔다면 결과 정보를 설정한다.
					String queryEnd = prevSeqNo;
					long end = System.currentTimeMillis();
					long totalMem = Runtime.getRuntime().totalMemory();
					long freeMem = Runtime.getRuntime().freeMemory();
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] elapsed time[" + (end - start) + "ms], current data count[" + totalCount
								+ "]. reached fetch count. Memory : [T]" + totalMem / 1024.0 + "Kbytes [F]" + freeMem / 1024.0 + "Kbytes");
					}
					result.setStartSequence(firstRowNo);
					result.setEndSequence(queryEnd);
					result.setTotalCount(totalCount);

					lastValue = rowdata[currPoint];
					result.setColumnEndValue(lastValue);

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] current area[0" + "], row count in this area[" + totalCount + "]");
					}

					result.setErrors(errorList.toArray(new QueryError[0]));

					if (!parameter.isAll()) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] return result data count [" + result.getTotalCount() + "]");
						}
						return result;
					}
				}

				// 마지막 조회 데이터가 column end value에 설정되어 있는 값이면 read를 중지한다.
				if (isColEnd != 0) {
					lastValue = rowdata[currPoint];
					if (DeferredUtil.isColumnValue(lastValue, parameter.getColumnEndValue())) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + integrationserviceId + "] reached end column [" + parameter.getColumnEndName()
									+ "] end value [" + parameter.getColumnEndValue() + "]. stop querying");
						}
						break;
					}
				}

				// max sequence 에 도달하면 조회를 중지한다.
				try {
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							result.setEndReached(true);
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + integrationserviceId + "] reached max sequence [" + max + "]. stop querying");
							}
							break;
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed parse max sequence[" + currSeqNo + "]");
				}
			}
			if ((totalCount % parameter.getFetchSize() != 0)) {
				String queryEnd = currSeqNo;
				result.setStartSequence(firstRowNo);
				result.setEndSequence(queryEnd);
				result.setTotalCount(totalCount);
				result.setColumnEndValue(lastValue);
				
				result.setErrors(errorList.toArray(new QueryError[0]));
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "] final query count[" + totalCount + "]. return collected data.");
			}
		} catch (Exception e) {
			// An ISMException keeps its own error code and message and skips handleException; any
			// other failure has its connection checked and becomes DB_FETCH_DATA_FAIL.
			if (e instanceof ISMException) {
				throw new SourceException(((ISMException)e).getErrorCode(), e.getMessage(), e); 
			} else {
				DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] failed to collect data");
				if (handleException(conn, e)) {
					conn = null;
				}
				throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL, ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, parameter.getInterfaceID(), e.toString()), e);
			}
		} finally {
			releaseResource(rs, st, pst, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.queryLocal(QueryParameter, Field[])");
		}
		return result;
	}

	/**
	 * fetch size 만큼의 data를 조회하여 transformer 로 변환한 결과를 파일에 저장하고 QueryResult 형태로 return 한다.
	 * 
	 * @param parameter
	 * 			전체 설정 parameter 를 가지고 있는 QueryParameter 객체
	 * @param saveFileName
	 * 			저장 파일.
	 * @param transformClassName
	 * @param sourceStructure
	 * @param mappingRule
	 * @param destinationStructure
	 * @return
	 * @throws SourceException
	 */
	public QueryResult queryLocal2File(QueryParameter parameter, String saveFileName, String transformClassName
			, DataStructure sourceStructure, ServiceMappingRule mappingRule, DataStructure destinationStructure
			)
			throws SourceException {
		// Like queryLocal, but each row is handed to a CustomStringArrayTransformer, created from
		// transformClassName, which writes its output to a buffered stream over a file under the
		// fetch path. Setting deferred.query.local.logperf turns on performance logging of query
		// and transform times. Once the main query block is entered, the stream is closed in its
		// finally on every path, including the early return at a block boundary.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.queryLocal2File(QueryParameter, String, String, DataStructure, ServiceMappingRule, DataStructure)");
		}
		String sql = parameter.getCollectSQL();
		String[] columns = parameter.getKeyColumns();
		integrationserviceId = parameter.getInterfaceID();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + integrationserviceId + "] start collect query.");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + integrationserviceId + "] SQL[" + sql + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] FetchSize[" + parameter.getFetchSize() + "], isAll[" + parameter.isAll() + "]");
			DefaultLogger.logV("[" + integrationserviceId + "] MaxSequence[" + parameter.getMaxSequence() + "], End Identifier["
					+ parameter.getColumnEndName() + "] , End Value[" + parameter.getColumnEndValue() + "]",
					3);
			
			DefaultLogger.logV("[" + integrationserviceId + "] end sequence[" + parameter.getEndSequence() + "]");
		}

		boolean checkMaxSequence = DeferredUtil.isSeqInitMaxValue(integrationserviceId);
		long max = -1;
		if (checkMaxSequence) {
			try {
				max = Long.parseLong(parameter.getMaxSequence());
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}

		if (parameter.getFetchSize() <= 0) {
			parameter.setFetchSize(DEFAULT_FETCH_SIZE);
		}

		if (sql == null) {
			throw new SourceException(ErrorCode.DB_NO_QUERY, ErrorMessage.getMessage(ErrorCode.DB_NO_QUERY));
		}
		
		if (sql.charAt(sql.length() - 1) == 0x0b) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "][query][" + parameter.getInterfaceID() + "] last byte of SQL query is Carriage Return(^M). trim the last byte");
			}
			sql = sql.substring(0, sql.length() - 2);
		}

		String fetchFileName = null;
		FileOutputStream fos = null; 
		BufferedOutputStream bos = null;
		CustomStringArrayTransformer transformer = null;
		
		try {
			// Creating the transformer and opening the output file fail together as
			// DB_FETCH_DATA_FAIL before any connection is taken.
			transformer = (CustomStringArrayTransformer)ISMClassLoader.newInstance(transformClassName);
			String fetchPath = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home")));
			// saveFileName is appended to the fetch path without a separator, so it must carry its
			// own leading separator when one is needed.
			fetchFileName = fetchPath + saveFileName;
			fos = new FileOutputStream(fetchFileName);
			bos = new BufferedOutputStream(fos);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "]fetch result data will be saved into " + fetchFileName);
			}
		} catch (Exception e) {
			throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL, e);
		}

		QueryResult result = new QueryResult();
		
		long start = System.currentTimeMillis();
		
		// 성능 로그용 구간 시작 시각과 transform 누적 시간
		long tmp10 = System.currentTimeMillis();
		long perfTrnsform = 0;
		
		boolean perfLog = Common.getPropertyBoolean("deferred.query.local.logperf");
		if (perfLog) {
			DefaultLogger.logN("_D_ 20101220 log performance option for query local is on");
		}

		int currPoint = 0;
		String lastValue = null;
		int isColEnd = 0;
		if (parameter.getColumnEndName() != null && parameter.getColumnEndName().length() > 0) {
			isColEnd = 1;
		}
		Vector<QueryError> errorList = new Vector<QueryError>();
		int totalCount = 0;

		int[] keyIndics = new int[columns.length];
		String currSeqNo = null;
		String prevSeqNo = null;

		String firstRowSeqNo = "";
		boolean isFirstRow = true;

		CommonDatabase conn = null;
		String[] colNames = null;
		Statement st = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			conn = ConnectionManager.getInstance().getConnection(systemId);
			// With perf logging on, tmp10 restarts after the connection is taken, so the first
			// figure covers query execution only.
			if (perfLog) tmp10 = System.currentTimeMillis();
			int fetchCount = parameter.getFetchSize();
			DefaultLogger.logN("[{}] deferred fetch size : {} ", integrationserviceId, fetchCount);
			
			// 설정된 최대 fetch size 가 있으면 fetch size 를 제한한다.
			int fetchMaxSize = Common.getPropertyInt("deferred.fetch.maxsize");
			if (fetchMaxSize > 0 && fetchCount > fetchMaxSize) {
				DefaultLogger.logN("[{}] deferred max fetch size : {} ", integrationserviceId, fetchMaxSize);
				fetchCount = fetchMaxSize;
			}
			
			if (parameter.isPreparedQuery()) {
				pst = conn.createPreparedStatement(sql);
				pst.setQueryTimeout(600);
				
				NameValue[] values = parameter.getPreparedParameters();
				for (int i = 0; values != null && i < values.length; i++) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + integrationserviceId + "] set db parameter for collect action[" + i + "][" + values[i].value + "]");
					}
					conn.setParameter(pst, i + 1, (String)values[i].value);
				}
				
				pst.setFetchSize(fetchCount);
				rs = pst.executeQuery();
			} else {
				st = conn.createStatement();
				st.setQueryTimeout(600);
				st.setFetchSize(fetchCount);
				rs = st.executeQuery(sql);
			}

			if (perfLog) {
				DefaultLogger.logN("[" + integrationserviceId + "]_D_ perflog execute query [" + (System.currentTimeMillis() - tmp10) + "]ms");
				tmp10 = System.currentTimeMillis();
			}
			// Column types are not fetched because every value is read with getString.
			colNames = conn.getColumnNames(rs);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + integrationserviceId + "] column count[" + colNames.length + "]");
			}

			if (isColEnd != 0) {
				// 종료 컬럼이 정의되어 있는 경우 해당 컬럼의 위치를 찾는다. 없으면 종료 컬럼 검사를 하지 않는다.
				for (int col = 0; col < colNames.length; col++) {
					if (colNames[col].equalsIgnoreCase(parameter.getColumnEndName())) {
						currPoint = col;
						isColEnd = 1;
						break;
					}
					isColEnd = 0;
				}
			}

			// key index를 -1로 초기화 한다.
			for (int i = 0; i < keyIndics.length; i++) {
				keyIndics[i] = -1;
			}
			if (columns != null) {
				// key column이 정의가 되어 있다면 해당 column의 index 정보를 담는다.
				for (int i = 0; i < colNames.length; i++) {
					for (int j = 0; j < columns.length; j++) {
						if (colNames[i].equalsIgnoreCase(columns[j])) {
							keyIndics[j] = i;
						}
					}
				}
				// key index 정보가 정확한지 재확인한다.
				for (int i = 0; i < keyIndics.length; i++) {
					if (keyIndics[i] == -1) {
						DefaultLogger.logW("key column name and position is different");
						keyIndics = parameter.getKeyColumnIndices();
					}
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					StringBuffer keySt = new StringBuffer();
					for (int i = 0; i < columns.length && i < keyIndics.length; i++) {
						keySt.append(columns[i]).append("[").append(keyIndics[i]).append("]");
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("[" + integrationserviceId + "]" + keySt.toString());
					}
				}
			}

			result.setFileName(fetchFileName);
			if (perfLog) {
				DefaultLogger.log("[" + integrationserviceId + "]_D_ perflog get column name, type [" + (System.currentTimeMillis() - tmp10) + "]ms");
				tmp10 = System.currentTimeMillis();
			}
			
			StringBuffer utilityBuff = new StringBuffer();

			int nColCnt = colNames.length;
			// The log level is read once per call and compared with plain numbers inside the loop.
			int lvl = DefaultLogger.getLevel();
			
			while (true) {
				try {
					if (!rs.next()) {
						break;
					}
				} catch (Exception e) {
					QueryError error = new QueryError();
					error.setException(e);
					error.setErrorMessage(e.getMessage());
					DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "] error during get data: " + e.getMessage());
					if (columns != null) {
						error.setPreviousRowId(currSeqNo);
						DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "] previous row number [" + columns + ":" + currSeqNo + "]");
					}
					errorList.add(error);
					if (errorList.size() >= 100) {
						DefaultLogger.logE(e, "[" + parameter.getInterfaceID() + "]too many error occurred. stop collecting...");
						break;
					}
					continue;
				}
				String[] rowdata = new String[nColCnt];
				if (lvl >= 4) {
					DefaultLogger.logT("[" + integrationserviceId + "] current row number[" + (totalCount + 1) + "]");
				}
				for (int col = 0; col < nColCnt; col++) {
					try {
						// SQL NULL becomes the <__NULL__> marker at once, so a successfully read
						// column never hands null to the transformer.
						rowdata[col] = rs.getString(col + 1);
						if (rowdata[col] == null) {
							rowdata[col] = "<__NULL__>";
						}
					} catch (SQLException e) {
						DefaultLogger.logE(e, "[collect][" + parameter.getInterfaceID() + "] [" + (totalCount + 1) + "]th row  [" + (col + 1) + "]th column. query error:" + e.getMessage());
						if (handleException(conn, e)) {
							conn = null;
						}
						QueryError error = new QueryError();
						error.setColumnName(colNames[col]);
						error.setException(e);
						if (columns != null) {
							if (col > keyIndics[0]) {
								utilityBuff.setLength(0);
								for (int idx = 0; idx < keyIndics.length; idx++) {
									if (keyIndics[idx] < col) {
										utilityBuff.append(rowdata[keyIndics[idx]]).append(",");
									}
								}
								DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] error row data [" + utilityBuff.toString() + "]");
								error.setRowId(utilityBuff.toString());
							} else {
								DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] previous row sequence number [" + currSeqNo + "]");
								error.setRowId(currSeqNo);
							}
						}
						errorList.add(error);
					}
					if (lvl >= 4) {
						DefaultLogger.logT("[" + integrationserviceId + "] COLUMN[" + col + "]" + colNames[col] + "=" + rowdata[col].toString());
					}

					if (columns != null) {
						utilityBuff.setLength(0);
						for (int idx = 0; idx < keyIndics.length; idx++) {
							utilityBuff.append(rowdata[keyIndics[idx]]);
							if (idx != keyIndics.length - 1) {
								utilityBuff.append(",");
							}
						}
						currSeqNo = utilityBuff.toString();
					}
				}
				if (isFirstRow) {
					// 첫 row 의 key 값을 시작 sequence 로 기억한다.
					firstRowSeqNo = currSeqNo;
					isFirstRow = false;
				}

				// A key that does not parse as a long, such as a composite key, is logged with its
				// message and ignored.
				try {
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							result.setEndReached(true);
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
				}
				
				// Rows at the max sequence go to the transformer only when isSendMax is set; the
				// time spent in transform accumulates in perfTrnsform.
				if (result.endReached() == false || parameter.isSendMax()) {
					long transformStart = System.currentTimeMillis();
					transformer.transform(sourceStructure, mappingRule, destinationStructure, "", rowdata, bos);
					perfTrnsform += System.currentTimeMillis() - transformStart;
					
					prevSeqNo = currSeqNo;
				} else {
					if (lvl >= 2) {
						DefaultLogger.logN("[" + integrationserviceId + "] matched end value reached and max value is not transferred.");
					}
				}

				if (shouldValidate) {
					DeferredUtil.validate(null, parameter.getInterfaceID(), rowdata, true, 0);
				}
				
				// Unlike queryLocal, the row matching the end sequence is counted here.
				totalCount++;
				if (lvl >= 4 && columns != null) {
					DefaultLogger.logT("[" + integrationserviceId + "] current row no[" + currSeqNo + "]");
				}
				// A block closes at a fetch-size multiple or at the end sequence; its end key is
				// the key of the last transformed row.
				if ((totalCount % parameter.getFetchSize()) == 0 || (currSeqNo != null && currSeqNo.equals(parameter.getEndSequence()))) {
					// 지정된 FetchSize만큼 데이터를 가져 왔거나 종료 sequence 에 도달했다면 결과 정보를 설정한다.
					String queryEnd = prevSeqNo;
					if (lvl >= 3) {
						long end = System.currentTimeMillis();
						long totalMem = Runtime.getRuntime().totalMemory();
						long freeMem = Runtime.getRuntime().freeMemory();
						DefaultLogger.logV("[" + integrationserviceId + "] elapsed time[" + (end - start) + "ms], current data count[" + totalCount
								+ "]. reached fetch count. Memory : [T]" + totalMem / 1024.0 + "Kbytes [F]" + freeMem / 1024.0 + "Kbytes");
					}
					result.setStartSequence(firstRowSeqNo);
					result.setEndSequence(queryEnd);
					result.setTotalCount(totalCount);

					lastValue = rowdata[currPoint];
					result.setColumnEndValue(lastValue);

					if (lvl >= 3) {
						DefaultLogger.logV("[" + integrationserviceId + "] current area[0" + "], row count in this area[" + totalCount + "]",
								3);
					}

					result.setErrors(errorList.toArray(new QueryError[0]));
					if (!parameter.isAll()) {
						if (lvl >= 3) {
							DefaultLogger.logV("[" + integrationserviceId + "] return result data count [" + result.getTotalCount() + "]");
						}
						
						if (perfLog) {
							DefaultLogger.log("[" + integrationserviceId + "]_D_ perflog fetch query 2[" + (System.currentTimeMillis() - tmp10) + "]ms");
							DefaultLogger.log("[" + integrationserviceId + "]_D_ perflog transform   2[" + perfTrnsform + "]ms");
						}
						return result;
					}
				}

				// 마지막 조회 데이터가 column end value에 설정되어 있는 값이면 read를 중지한다.
				if (isColEnd != 0) {
					lastValue = rowdata[currPoint];
					if (DeferredUtil.isColumnValue(lastValue, parameter.getColumnEndValue())) {
						if (lvl >= 3) {
							DefaultLogger.logV("[" + integrationserviceId + "] reached end column [" + parameter.getColumnEndName()
									+ "] end value [ " + parameter.getColumnEndValue() + "]. stop querying");
						}
						break;
					}
				}

				// max sequence 에 도달하면 조회를 중지한다.
				try {
					if (checkMaxSequence) {
						long currSeq = Long.parseLong(currSeqNo);
						if (DeferredUtil.isMaxSequence(currSeq, max)) {
							DefaultLogger.logN("[" + integrationserviceId + "] reached max sequence [" + max + "]. stop querying");
							result.setEndReached(true);
							break;
						}
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
				}
			}

			if ((totalCount % parameter.getFetchSize() != 0)) {
				String queryEnd = currSeqNo;
				result.setStartSequence(firstRowSeqNo);
				result.setEndSequence(queryEnd);
				result.setTotalCount(totalCount);
				result.setColumnEndValue(lastValue);
				
				result.setErrors(errorList.toArray(new QueryError[0]));
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + integrationserviceId + "]final query count[" + totalCount + "]. return collected data.");
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "[query][" + parameter.getInterfaceID() + "] failed to collect data");
			if (handleException(conn, e)) {
				// The connection is already closed, so it is not freed to the manager.
				conn = null;
			}
			throw new SourceException(ErrorCode.DB_FETCH_DATA_FAIL, ErrorMessage.getMessage(ErrorCode.DB_FETCH_DATA_FAIL, parameter.getInterfaceID(), e.toString()), e);
		} finally {
			releaseResource(rs, st, pst, conn);
			try {
				// The stream is closed after the connection is released; an error while closing is
				// logged and not rethrown.
				bos.close();
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to close file output stream");
			}
		}
		if (perfLog) {
			DefaultLogger.log("[" + integrationserviceId + "]_D_ perflog fetch query [" + (System.currentTimeMillis() - tmp10) + "]ms");
			DefaultLogger.log("[" + integrationserviceId + "]_D_ perflog transform   [" + perfTrnsform + "]ms");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.queryLocal2File(QueryParameter, String, String, DataStructure, ServiceMappingRule, DataStructure)");
		}

		return result;
	}
	/**
	 * 클래스가 가지고 있는 integration serive id 를 설정한다.
	 * 
	 * @param id
	 */
	public void setIntegrationServiceId(String id) {
		integrationserviceId = id;
	}

	/**
	 * 수행할 query 의 timeout value 를 설정한다.
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	/**
	 * 기록을 validation 할 것인지 여부를 설정한다. 
	 * 
	 * @param validate
	 *			기록을 validation 을 할 것인지 여부
	 */
	public void setValidate(boolean validate) {
		shouldValidate = validate;
	}
	
	/**
	 * Runs one statement and returns its update count. Any failure is logged and 0 is returned, so
	 * 0 stands for both no rows changed and an error. The statement and connection are released in
	 * the finally on both paths; a null statement fails inside the close block and is ignored.
	 */
	public int update(String sql) throws ISMException {
		Statement st = null;
		int eqCnt = 0;
		CommonDatabase conn = ConnectionManager.getInstance().getConnection(systemId);
		try {
			st = conn.createStatement();
			eqCnt = st.executeUpdate(sql);
			return eqCnt;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get count..");
		} finally {
			try {
				st.close();
			} catch (Exception ignore) {
			}
			ConnectionManager.getInstance().freeConnection(systemId, conn);
		}
		return eqCnt;
	}

	/**
	 * Converts one column to text by its SQL type: DATE and TIMESTAMP use the field's format when
	 * the field has type 2 and a format, NCHAR and NVARCHAR use getNString, NUMERIC goes through
	 * getBigDecimal, and everything else uses getString. idx is zero-based and shifted by one for
	 * JDBC.
	 */
	private String getResultString(ResultSet rs, int idx, Field field, int[] colTypes) throws SQLException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.getResultString(ResultSet, int, Field)");
		}
		String result = null;
		
		if (colTypes[idx] == java.sql.Types.TIMESTAMP || colTypes[idx] == java.sql.Types.DATE) {
			// date field 에 format 이 지정되어 있으면 해당 format 의 문자열로 변환한다.
			if (field != null && field.getType() == 2) {
				String format = field.getFormat();
				if (format != null && format.length() > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("_D_ field [" + field.getName() + "] type is date and contains format. so convert to string with the format[" + format + "]");
					}
					Date fieldval = null;
					try {
						fieldval = (Date) rs.getTimestamp(idx + 1);
					} catch (Exception e) {
						DefaultLogger.logW(field.getName() + " ResultSet.getTimestamp() Exception. - " + e.getMessage());
						fieldval = (Date) rs.getDate(idx + 1);
					}
					// A NULL date falls back to getString, which also returns null.
					if (fieldval != null) {
						result = Utility.getFormattedDate(format, (fieldval));
					} else {
						result = rs.getString(idx + 1);
					}
				} else {
					result = rs.getString(idx + 1);
				}
			} else {
				result = rs.getString(idx + 1);
			}
		} else if (colTypes[idx] == Types.NCHAR || colTypes[idx] == Types.NVARCHAR) {
			result = rs.getNString(idx + 1);
		} else if (colTypes[idx] == Types.NUMERIC) {
			// For a SQL NULL number getBigDecimal returns null, toString throws, and the fallback
			// getString returns null, so NULL stays null.
			try {
				BigDecimal bigDecimal = rs.getBigDecimal(idx + 1);
				result = bigDecimal.toString();
			} catch (Exception e) {
				result = rs.getString(idx + 1);
			}
		} else {
			result = rs.getString(idx + 1);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.getResultString(ResultSet, int, Field)");
		}
		return result;
	}
	/**
	 * Closes whichever of the result set, statement and prepared statement are non-null, in that
	 * order, ignoring close errors, then returns conn to ConnectionManager under systemId. Callers
	 * pass null for a connection that handleException already closed, so that connection is not
	 * freed back to the pool.
	 */
	protected void releaseResource(ResultSet rs, Statement st, PreparedStatement pst, CommonDatabase conn) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.releaseResource(ResultSet, Statement)");
		}
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
			}
		}
		if (pst != null) {
			try {
				pst.close();
			} catch (SQLException e) {
			}
		}
		if (conn != null) {
			ConnectionManager.getInstance().freeConnection(systemId, conn);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.releaseResource(ResultSet, Statement)");
		}
	}
	/**
	 * Decides whether e means the connection is unusable and, if so and conn is present, closes it
	 * and returns true; the caller must then drop its reference. The decision starts from
	 * Utility.isDBConnectionError and is forced true for socket and I/O exceptions, for a
	 * SQLException whose next chained exception is one of those, and when conn.getErrorType
	 * returns 2. With conn null it still logs but always returns false.
	 */
	protected boolean handleException(CommonDatabase conn, Exception e) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.handleException(Exception)");
		}
		boolean shouldFree = Utility.isDBConnectionError(e);

		// check connection
		if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof IOException || e instanceof EOFException) {
			DefaultLogger.logE(e, "[SocketException]DB connection failure. close connection.");
			shouldFree = true;
		} else if (e instanceof SQLException) {
			DefaultLogger.logE(e, "SQLException occurred.");
			SQLException sqle = (SQLException) e;
			// Logs every exception in the getNextException chain together with its vendor error
			// code.
			while (sqle != null) {
				DefaultLogger.logE(e, "Error code is [" + sqle.getErrorCode() + "] : " + sqle.getMessage());
				sqle = sqle.getNextException();
			}
			Exception next = ((SQLException) e).getNextException();
			if (next != null && shouldFree == false) {
				// Only the first chained exception is tested for the socket and I/O types.
				shouldFree = Utility.isDBConnectionError(e);
				if ((next instanceof SocketException || next instanceof SocketTimeoutException || next instanceof IOException || next instanceof EOFException)) {
					DefaultLogger.logE(e, "DB connection failure [" + next.getClass().getName() + "]. close connection.");
					shouldFree = true;
				}
			}
		} else {
			DefaultLogger.logE(e, "Undefined error occured.");
		}
		if (e instanceof SQLException && conn != null) {
			SQLException sqle = (SQLException) e;
			if (conn.getErrorType(sqle) == 2) {
				DefaultLogger.logE(e, "[SQLException]DB connection failure. Close connection.");
				shouldFree = true;
			}
		}
		boolean shouldEnd = false;
		if (conn != null) {
			if (shouldFree) {
				// close runs only while the connection still reports itself connected, but true is
				// returned either way so the caller stops using it.
				if (conn.isConnected()) {
					conn.close();
				}
				shouldEnd = true;
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.handleException(Exception)");
		}
		return shouldEnd;
	}
}
