/*
 * Holds one SQL statement and table name per DAO and runs that statement through CommonDatabase,
 * binding zero, one, two or an array of parameters by position. Each getData variant prepares a
 * fresh statement, keeps it in the shared stmt field and returns the open ResultSet. The subclass
 * reads that ResultSet and then calls closeStmt, which closes both. Because stmt holds only the
 * latest statement, each getData call needs its closeStmt before the next getData on the same
 * instance. getList runs a separate one-column query and closes its own resources.
 */
package com.galtetia.rule.loader.dao;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AbstractDAO {
	private String tableName = null;
	protected CommonDatabase db = null;
	/**
	 * Set by each getData overload and released only in closeStmt.
	 */
	protected PreparedStatement stmt;
	protected String sql = null;

	public AbstractDAO(CommonDatabase db, String sql, String tableName) {
		this.db = db;
		this.sql = sql;
		this.tableName = tableName;
	}

	/**
	 * Collects column 1 of every row as a string, in result order. No rows gives an empty array.
	 * Any exception is logged and yields null after the finally block closes the statement and
	 * result set.
	 */
	public String[] getList(String listSql) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = db.createPreparedStatement(listSql);
			rs = db.query(pstmt);
			ArrayList<String> arl = new ArrayList<String>();
			while (rs.next()) {
				String id = rs.getString(1);
				arl.add(id);
			}
			return arl.toArray(new String[0]);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception en) {
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	protected ResultSet getData() {
		try {
			// The level is checked first so the trace string is built only when it will be
			// written.
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("rule loader[" + sql + "]");
			}
			stmt = db.createPreparedStatement(sql);
			return db.query(stmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return null;
		}
	}

	protected ResultSet getData(String param1) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("rule loader[" + sql + "]");
			}
			stmt = db.createPreparedStatement(sql);
			// Positions are 1-based as in JDBC.
			db.setParameter(stmt, 1, param1);
			return db.query(stmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return null;
		}
	}

	protected ResultSet getData(String param1, String param2) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("rule loader[" + sql + "]");
			}
			stmt = db.createPreparedStatement(sql);
			db.setParameter(stmt, 1, param1);
			db.setParameter(stmt, 2, param2);
			return db.query(stmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return null;
		}
	}

	protected ResultSet getData(String param1, int param2) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("rule loader[" + sql + "]");
			}
			stmt = db.createPreparedStatement(sql);
			db.setParameter(stmt, 1, param1);
			db.setParameter(stmt, 2, param2);
			return db.query(stmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return null;
		}
	}

	/**
	 * Binds param[i] to position i+1, so {"A","B"} fills the first two placeholders. A failure on
	 * one slot is logged and the loop moves on, so the query still runs.
	 */
	protected ResultSet getData(String[] param) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("rule loader[" + sql + "]");
			}
			stmt = db.createPreparedStatement(sql);
			for (int i = 0; i < param.length; i++) {
				try {
					db.setParameter(stmt, (i + 1), param[i]);
				} catch (Exception ex) {
					DefaultLogger.logE(ex, ex.getMessage());
				}
			}
			return db.query(stmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return null;
		}
	}

	/**
	 * Closes the given result set, which may be null, and then the statement left in stmt by the
	 * last getData; close errors are logged, not thrown.
	 */
	protected void closeStmt(ResultSet rs) {
		if(rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}
		
		if(stmt != null){
			try {
				stmt.close();
		    } catch (SQLException e) {
		    	DefaultLogger.logE(e, e.getMessage());
		    }
		}
	}

	public String getTableName() {
		return tableName;
	}

}
