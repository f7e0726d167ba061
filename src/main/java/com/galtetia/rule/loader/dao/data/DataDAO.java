/*
 * Reads the Data rows belonging to one data structure, in dataIndex order, and turns each into a
 * Data object. Each object carries that structure id, its index, the record delimiter and the
 * field group id.
 */
package com.galtetia.rule.loader.dao.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DataDAO extends AbstractDAO {
	private static String tname = "Data";

	private static String sql = " select "
			+ "dataindex, recorddelimeter, fieldgroupid from "
			+ tname
			+ " where datastructureid = ?  order by dataIndex ";

	public DataDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the Data rows of the given data structure from the rule DB.
	 * 
	 * @param dataStructureId
	 * @return
	 * @throws SQLException
	 */
	public Data[] getDatas(String dataStructureId) throws SQLException {
		ResultSet rs = null;
		ArrayList<Data> arl = new ArrayList<Data>();
		try {
			// The single placeholder is the data structure id.
			rs = getData(dataStructureId);
			while (rs.next()) {
				arl.add(new Data(dataStructureId, rs.getInt(1), rs.getString(2),
						rs.getString(3)));
			}
		} finally {
			closeStmt(rs);
		}
		// No rows gives an empty array, never null, and logs a notice at NORMAL level or above.
		if (arl.size() == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + dataStructureId + "] " + tname
						+ " does not exist");
			}
		}

		return arl.toArray(new Data[0]);
	}

}
