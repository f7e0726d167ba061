/*
 * Wraps one prepared SQL statement built from the constructor's SQL through CommonDatabase.
 * setParams binds values by position starting at 1, getData runs the query and closeStmt releases
 * the statement. Subclasses supply primary-key and delete-key columns, which isPk and the
 * protected helpers match names against. Failures are logged, not thrown: getData then returns
 * null, and stmt stays null if it could not be created.
 */
package com.galtetia.rule.util.xmldao;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public abstract class AbstractEntity {
	private String tableName = null;
	protected CommonDatabase db = null;
	protected PreparedStatement stmt;

	public AbstractEntity(CommonDatabase db, String sql, String tableName) {
		this.db = db;

		if (this.stmt == null) {
			try {
				this.stmt = this.db.createPreparedStatement(sql);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}
		this.tableName = tableName;
	}

	public void closeStmt() {
		try {
			this.stmt.close();
		} catch (SQLException e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	public ResultSet getData() {
		try {
			return db.query(this.stmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

		return null;
	}

	public abstract String getDeleteKeys();

	public abstract String[] getPKs();

	public String getTableName() {
		return tableName;
	}

	public abstract boolean isDeleteKey(String colName);

	/**
	 * Matching uses exact, case-sensitive String.equals against each name from getPKs.
	 */
	public boolean isPk(String key) {
		String[] pkArr = this.getPKs();

		for (int i=0; i<pkArr.length; i++) {
			if (pkArr[i].equals(key)) {
				return true;
			}
		}

		return false;
	}

	public abstract String[] returnFKeyNames();

	/**
	 * This base version ignores both arguments and returns null.
	 */
	public Hashtable setKeyValues(ResultSet rs, Hashtable keyValues)
		throws SQLException {
		return null;
	}

	public void setParams(String param) {
		try {
			this.db.setParameter(stmt, 1, param);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

	}

	/**
	 * Both binds share one try, so if binding sysCd fails, bizCd is not bound.
	 */
	public void setParams(String sysCd, String bizCd) {
		try {
			this.db.setParameter(stmt, 1, sysCd);

			this.db.setParameter(stmt, 2, bizCd);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

	}

	/**
	 * Each bind has its own try, so a failing element is logged and later elements are still
	 * bound; params[i] goes to position i + 1.
	 */
	public void setParams(String[] params) {
		for (int i=0; i<params.length; i++) {
			try {
				this.db.setParameter(stmt, i + 1, params[i]);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}
	}

	/**
	 * Joins the given column names, each followed by ':'.
	 */
	protected String getDeleteKeys(String[] cols) {
		// For example {"A","B"} yields "A:B:", keeping the trailing colon.
		String deleteKeys = "";

		for(int i=0; i<cols.length; i++) {
				deleteKeys+= cols[i] + ":";
		}

		return deleteKeys;
	}

	/**
	 * colName must be non-null, since equals is called on it.
	 */
	protected boolean isDeleteKey(String colName, String[] cols) {

		for(int i=0; i<cols.length; i++) {
			if (colName.equals(cols[i])) {
				return true;
			}
		}

		return false;
	}
}
