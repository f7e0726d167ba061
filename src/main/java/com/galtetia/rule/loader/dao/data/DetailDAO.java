/*
 * Reads the Detail rows for one data structure and data index, ordered by detailIndex. Each Detail
 * is built from a field group id and four integers: repeat count, repeatcountdataindex,
 * repeatcountfieldindex and group type.
 */
package com.galtetia.rule.loader.dao.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DetailDAO extends AbstractDAO {
	private static String tname = "Detail";
	private static String sql = " select "
			+ "fieldgroupid, repeatcount, repeatcountdataindex, repeatcountfieldindex, grouptype  from "
			+ tname
			+ " where DataStructureID = ? and dataIndex = ?  order by detailIndex ";

	public DetailDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the Detail rows of the given data structure and data index
	 * from the rule DB.
	 * 
	 * @param dataStructureId
	 * @param dataIndex
	 * @return
	 * @throws SQLException
	 */
	public Detail[] getDetail(String dataStructureId, int dataIndex)
			throws SQLException {
		ResultSet rs = null;
		ArrayList<Detail> arl = new ArrayList<Detail>();
		try {
			// The int index is bound through the two-string overload, so dataIndex 3 is sent as
			// "3".
			rs = getData(dataStructureId, dataIndex + "");
			while (rs.next()) {
				arl.add(new Detail(rs.getString(1), rs.getInt(2), rs
						.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
		} finally {
			closeStmt(rs);
		}
		// Here an empty result is logged as a warning at any level above zero, while several other
		// loaders log a notice at NORMAL.
		if (arl.size() == 0) {
			if (DefaultLogger.getLevel() > 0) {
				DefaultLogger.logW("[" + dataStructureId + "] " + tname
						+ " does not exist");
			}
		}
		return arl.toArray(new Detail[0]);
	}
}
