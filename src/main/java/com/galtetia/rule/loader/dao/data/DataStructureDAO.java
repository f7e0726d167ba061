/*
 * Looks up one data structure's name and type by id, matching only rows whose ruleStatus is 'R'.
 * It also lists every distinct DataStructureId in the table, whatever its status.
 */
package com.galtetia.rule.loader.dao.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DataStructureDAO extends AbstractDAO {
	private static String tname = "DataStructure";
	private static String sql = " select "
			+ "datastructurename, datastructuretype from " + tname
			+ " where DataStructureId = ? and ruleStatus = 'R' ";

	private static String listSql = " select distinct DataStructureId from "
			+ tname;

	public String[] getList() throws SQLException {
		return getList(listSql);
	}

	public DataStructureDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the data structure with the given id from the rule DB.
	 * 
	 * @param dataStructureId
	 * @return
	 * @throws SQLException
	 */
	public DataStructure getDataStructure(String dataStructureId)
			throws SQLException {
		ResultSet rs = null;
		DataStructure dataStructure = null;
		try {
			rs = getData(dataStructureId);
			// Each row replaces the previous object, so if two rows match, the second one is
			// returned.
			while (rs.next()) {
				dataStructure = new DataStructure(dataStructureId, rs
						.getString(1), rs.getString(2));
			}
		} finally {
			closeStmt(rs);
		}
		// Null is returned when no row matched, including an id whose rows all have another
		// ruleStatus; a notice is logged at NORMAL level or above.
		if (dataStructure == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + dataStructureId + "] " + tname
						+ " does not exist");
			}
		}
		return dataStructure;
	}
}
