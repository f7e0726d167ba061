/*
 * Reads the LengthFieldInfo rows of one data structure, sorted by dataIndex, detailIndex and
 * fieldIndex. Each row carries the lengthDataIndex, lengthDetailIndex and lengthFieldIndex triple,
 * the dataIndex, detailIndex and fieldIndex triple, and a diffvalue. All seven values are read as
 * integers.
 */
package com.galtetia.rule.loader.dao.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.LengthFieldInfo;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class LengthFieldInfoDAO extends AbstractDAO {
	private static String tname = "LengthFieldInfo";
	private static String sql = " select "
			+ "lengthDataIndex, lengthDetailIndex, lengthFieldIndex, dataIndex, detailIndex, fieldIndex, diffvalue from "
			+ tname
			+ " where DatastructureId = ? order by dataIndex, detailIndex, fieldIndex ";

	public LengthFieldInfoDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the length field information of the given data structure from
	 * the rule DB.
	 * 
	 * @param dataStructureId
	 * @return
	 * @throws SQLException
	 */
	public LengthFieldInfo[] getLengthFieldInfo(String dataStructureId)
			throws SQLException {
		ResultSet rs = null;
		ArrayList<LengthFieldInfo> arl = new ArrayList<LengthFieldInfo>();
		try {
			rs = getData(dataStructureId);
			while (rs.next()) {
				// Arguments follow select-list order: the three length columns first, then
				// dataIndex, detailIndex, fieldIndex and diffvalue.
				arl.add(new LengthFieldInfo(rs.getInt(1), rs.getInt(2), rs
						.getInt(3), rs.getInt(4), rs.getInt(5), rs.getInt(6),
						rs.getInt(7)));
			}
		} finally {
			closeStmt(rs);
		}
		// An empty result returns an empty array and logs a notice at NORMAL level or above.
		if (arl.size() == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + dataStructureId + "] " + tname
						+ "  does not exist");
			}
		}
		return arl.toArray(new LengthFieldInfo[0]);
	}
}
