/*
 * Reads the database service settings of one service id into a DBService: CRUD type, table name,
 * query, handler class names, fetch count and related fields. getDBService reads from getData,
 * closes the result through closeStmt even on failure, and returns null when no row matches.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DBServiceDAO extends AbstractDAO {

	private static String tname = "DBService";

	/**
	 * The select-list order must match the constructor arguments in getDBService. Eleven columns
	 * are read as strings, and targetFetchCount, the twelfth, is read as an int.
	 */
	private static String sql = new StringBuilder(" select crudtype, tablename, query, querytype,  datemanageclass, tablenameinitclass, queryHandlerClass, spType, filterhandler, defaultCrudType, filterCheckType, targetFetchCount")
                                .append(" from ").append(tname)
                                .append(" where serviceid = ? ").toString(); 

    public DBServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public DBService getDBService(String serviceId) throws SQLException {

		ResultSet rs = null;
		DBService s = null;
		try {
			rs = getData(serviceId);

			// With several rows only the last is kept, and a NULL targetFetchCount arrives as 0.
			while(rs.next()) {
					s = new DBService(rs.getString(1),
								  	 rs.getString(2),
								  	 rs.getString(3),
								  	 rs.getString(4),
								  	 rs.getString(5),
								  	 rs.getString(6),
								  	 rs.getString(7),
								  	 rs.getString(8),
								  	 rs.getString(9),
								  	 rs.getString(10),
								  	 rs.getString(11),
								  	 rs.getInt(12)
								  	 );
			}
		} finally {
			closeStmt(rs);
        }

        if(s == null) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN(new StringBuilder().append("[").append(serviceId).append("] ").append(tname).append(" does not exist").toString());
            }
        }

		return s;
    }

}
