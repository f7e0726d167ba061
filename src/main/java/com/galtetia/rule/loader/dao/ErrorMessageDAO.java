/*
 * Reads every row of the ErrorMessage table into one ErrMessage keyed by error code, and lists the
 * distinct error codes present.
 */
package com.galtetia.rule.loader.dao;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.ErrMessage;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ErrorMessageDAO extends AbstractDAO {
	private static String tname = "ErrorMessage";
	private static String sql = " select "
			+ "ErrorCode, ErrorMessage  from "
			+ tname;
	
	private static String listSql = " select distinct ErrorCode from " + tname;
	
	public String[] getList() throws SQLException {
		return getList(listSql);
	}

	public ErrorMessageDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads all error messages from the rule DB.
	 * @return
	 * @throws SQLException
	 */
	public ErrMessage getErrorMessage() throws SQLException {
		ResultSet rs = null;
		ErrMessage em = null;
		try {
			// The query has no placeholder, so the parameterless getData runs it across the whole
			// table.
			rs = getData();
			em = new ErrMessage();

			while (rs.next()) {
				int errorCode = rs.getInt(1);
				String message = rs.getString(2);
				// Each message is echoed at VERBOSE level, once per row.
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("_D_ \ud55c\uae00 \ud655\uc778 message [" + message + "]");
				}
				em.addMessage(errorCode, message);
			}
		} finally {
			closeStmt(rs);
		}
		// An empty table still returns an empty ErrMessage; the warning is written at any log
		// level above zero.
		if (em.getSize() <= 0) {
			if (DefaultLogger.getLevel() > 0) {
				DefaultLogger.logW("No ErrorMessages exist!");
			}
		}
		return em;
	}
}
