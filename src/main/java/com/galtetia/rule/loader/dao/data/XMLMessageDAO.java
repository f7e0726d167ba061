/*
 * Reads the XML field definitions of one data structure, ordered by fieldindex. Each row becomes
 * an XMLMessage built from the integer index and the field type, path and field format strings.
 */
package com.galtetia.rule.loader.dao.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.XMLMessage;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class XMLMessageDAO extends AbstractDAO {
	private static String tname = "XMLMessage";
	private static String sql = " select "
			+ "fieldindex, fieldtype, path, fieldformat  from " + tname
			+ " where DatastructureId = ? order by fieldindex ";

	public XMLMessageDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	/**
	 * Loads the XML message fields of the given data structure from the rule DB.
	 * 
	 * @param dataStructureId
	 * @return
	 * @throws SQLException
	 */
	public XMLMessage[] getXMLMessages(String dataStructureId)
			throws SQLException {
		ResultSet rs = null;
		ArrayList<XMLMessage> arl = new ArrayList<XMLMessage>();
		try {
			rs = getData(dataStructureId);
			while (rs.next()) {
				// Column 1 is read as an int and columns 2 to 4 as strings, matching the select
				// list.
				arl.add(new XMLMessage(rs.getInt(1), rs.getString(2), rs
						.getString(3), rs.getString(4)));
			}
		} finally {
			closeStmt(rs);
		}
		// An empty result is logged as a warning at any level above zero, and an empty array is
		// returned.
		if (arl.size() == 0) {
			if (DefaultLogger.getLevel() > 0) {
				DefaultLogger.logW("[" + dataStructureId + "] " + tname
						+ "  does not exist");
			}
		}
		return arl.toArray(new XMLMessage[0]);
	}
}
