/*
 * Reads the ISO message field definitions of one data structure in field_index order. Each row
 * becomes an ISOMessage built from four integer columns (index, length, type, length type) and the
 * field name.
 */
package com.galtetia.rule.loader.dao.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.ISOMessage;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ISOMessageDAO extends AbstractDAO {
	private static String tname = "ISOMessage";
	private static String sql = " select "
			+ "field_index, field_length, field_type, field_length_type, field_name  from "
			+ tname
			+ " where DatastructureId = ? order by field_index ";

	public ISOMessageDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the ISO message fields of the given data structure from the rule DB.
	 * 
	 * @param dataStructureId
	 * @return
	 * @throws SQLException
	 */
	public ISOMessage[] getISOMessages(String dataStructureId)
			throws SQLException {
		ResultSet rs = null;
		ArrayList<ISOMessage> arl = new ArrayList<ISOMessage>();
		try {
			rs = getData(dataStructureId);
			while (rs.next()) {
				// Argument order follows the select list: four ints, then the name from column 5.
				arl.add(new ISOMessage(rs.getInt(1), rs.getInt(2), rs.getInt(3),
						rs.getInt(4), rs.getString(5)));
			}
		} finally {
			closeStmt(rs);
		}
		// No rows yields an empty array and a notice at NORMAL level or above.
		if (arl.size() == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + dataStructureId + "] " + tname
						+ "  does not exist");
			}
		}
		return arl.toArray(new ISOMessage[0]);
	}

}
