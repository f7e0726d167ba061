/*
 * Loads the XmlMapping rows of one mapping id, ordered by path, as XmlMapping entities holding a
 * path and a custom function. The constructor passes the query and table name to the base class.
 * getXmlMapping reads rows from getData and closes them with closeStmt in a finally block.
 */
package com.galtetia.rule.loader.dao.mapping;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class XmlMappingDAO extends AbstractDAO {

    private static String tname = "XmlMapping";

    private static String sql = new StringBuilder(" select path, customfunction")
                                .append("  from ").append(tname)
                                .append(" where mappingid = ? order by path ")
                                .toString(); 


    public XmlMappingDAO(CommonDatabase db) {
        super(db, sql, tname);
    }


	public XmlMapping[] getXmlMapping(String mappingId) throws SQLException {

		ResultSet rs = null;
		ArrayList<XmlMapping> list = new ArrayList<XmlMapping>();
		try {
			rs = getData(mappingId);

			while(rs.next()) {
				list.add(new XmlMapping(rs.getString(1), rs.getString(2)));
			}
		} finally {
			closeStmt(rs);
        }

        // An empty result is only logged, at NORMAL level or above, and the caller gets a
        // zero-length array.
        if(list.size() == 0) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN(new StringBuilder().append("[").append(mappingId).append("] DataMap does not exist").toString());
            }
        }

		return list.toArray(new XmlMapping[0]);
    }
}
