/*
 * Loads, per system code, the mapping from ErrorCode to AppErrorCode out of the ErrorCodeMap
 * table, and lists the distinct system codes present.
 */
package com.galtetia.rule.loader.dao;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.ErrorCodeMap;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ErrorCodeDAO extends AbstractDAO {
	private static String tname = "ErrorCodeMap";
	private static String sql = " select "
			+ "ErrorCode, AppErrorCode  from "
			+ tname
			+ " where SystemCode = ? ";
	
	private static String listSql = " select distinct SystemCode from " + tname;
	
	/**
	 * Returns each distinct SystemCode, or null if the inherited getList hits an error.
	 */
	public String[] getList() throws SQLException {
		return getList(listSql);
	}

	public ErrorCodeDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the error code mapping of the given system code from the rule DB.
	 * @param systemCode
	 * @return
	 * @throws SQLException
	 */
	public ErrorCodeMap getErrorCode(String systemCode) throws SQLException {
		ResultSet rs = null;
		ErrorCodeMap errorCodeMap = null;
		try {
			rs = getData(systemCode);
			// The map is created before rows are read, so a code with no rows yields an empty map
			// rather than null.
			errorCodeMap = new ErrorCodeMap(systemCode);
			while (rs.next()) {
				// AppErrorCode is trimmed, so a padded value such as "E01  " is stored as "E01".
				errorCodeMap.setErrorCode(rs.getInt(1), rs.getString(2)
						.trim());
			}
		} finally {
			closeStmt(rs);
		}
		// An empty map is only logged, and only at VERBOSE level or above.
		if (errorCodeMap.getSize() <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logN("[" + systemCode + "] " + tname
						+ " does not exist");
			}
		}
		return errorCodeMap;
	}
}
