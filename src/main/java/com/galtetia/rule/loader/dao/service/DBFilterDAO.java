/*
 * Loads the database filters of one service id, each a CRUD type and a value, ordered by
 * FILTERINDEX. getDBFilter pulls rows from getData, closes them in a finally block and returns an
 * array, empty when the service has no filters.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.DBFilter;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBFilterDAO extends AbstractDAO {

	private static String tname = "DBFilter";

    /**
     * The first fragment ends with a space, which is what separates value from the from clause
     * that follows.
     */
    private static String sql = new StringBuilder(" select crudtype, value ")
                                .append("from ").append(tname)
                                .append(" where serviceid = ? ")
                                .append(" order by FILTERINDEX").toString(); 


	public DBFilterDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public DBFilter[] getDBFilter(String serviceId) throws SQLException {

		ResultSet rs = null;
		ArrayList<DBFilter> list = new ArrayList<DBFilter>();
		try {
			rs = getData(serviceId);

			while(rs.next()) {
				list.add(new DBFilter(rs.getString(1),
										 rs.getString(2)
									 ));
			}
		} finally {
			closeStmt(rs);
        }

        // An empty result is logged at NORMAL level, not thrown.
        if(list.size() == 0 ) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN(new StringBuilder().append("[").append(serviceId).append("] ").append(tname).append(" does not exist").toString());
            }
        }

		return list.toArray(new DBFilter[0]);
    }
    
}
