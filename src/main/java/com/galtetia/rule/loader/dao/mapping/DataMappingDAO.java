/*
 * Loads the DataMapping rows of one mapping id as DataMapping entities. The constructor hands the
 * query and table name to the base class. getDataMapping then reads rows from getData, closes them
 * through closeStmt and returns them as an array.
 */
package com.galtetia.rule.loader.dao.mapping;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DataMappingDAO extends AbstractDAO {

    private static String tname = "DataMapping";

    /**
     * Each appended fragment starts with a space so the words stay apart. Ordering by the three
     * indexes keeps the returned array in data, detail, column order.
     */
    private static String sql = new StringBuilder(" select dataindex, detailindex, columnindex, fieldid, customfunction")
                                .append("  from ").append(tname)
                                .append(" where mappingid = ? order by dataindex, detailindex, columnindex ")
                                .toString(); 


    public DataMappingDAO(CommonDatabase db) {
        super(db, sql, tname);
    }


	public DataMapping[] getDataMapping(String mappingId) throws SQLException {

		ResultSet rs = null;
		ArrayList<DataMapping> list = new ArrayList<DataMapping>();
		try {
			rs = getData(mappingId);

			while(rs.next()) {
				list.add(new DataMapping(rs.getInt(1),
										 rs.getInt(2),
										 rs.getInt(3),
										 rs.getString(4),
										 rs.getString(5)
									     ));
			}
		} finally {
			closeStmt(rs);
        }

        // An empty result is logged as a warning when the log level is above 0, and the caller
        // gets a zero-length array, not null.
        if(list.size() == 0) {
            if(DefaultLogger.getLevel() > 0) {
		        DefaultLogger.logW(new StringBuilder().append("[").append(mappingId).append("] DataMap does not exist").toString());
            }
        }

		return list.toArray(new DataMapping[0]);
    }

}
