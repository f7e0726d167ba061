/*
 * Looks up the event settings of a service id in M3OService, namely BIZEVENTTYPE, EVENTTYPE,
 * EVENTSPACE, EVENTCODE and EVENTCODETYPE, and lists the distinct service ids in that table.
 * getM3OService reads rows from getData and closes them through closeStmt in a finally block.
 * getList runs listSql through the base class.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.M3OService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class M3OServiceDAO extends AbstractDAO {

	private static String tname = "M3OService";

    private static String sql = new StringBuilder(" select BIZEVENTTYPE, EVENTTYPE, EVENTSPACE, EVENTCODE, EVENTCODETYPE ")
                                .append(" from ").append(tname)
                                .append(" where SERVICEID = ? ").toString(); 
                                
    private static String listSql = new StringBuilder(" select distinct SERVICEID")
								    .append(" from ").append(tname).toString();

	public String[] getList() throws SQLException {
		return getList(listSql);
	}
								    

    public M3OServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public M3OService getM3OService(String serviceId) throws SQLException {

		ResultSet rs = null;
		M3OService s = null;
		try {
			rs = getData(serviceId);
			// Each row overwrites s, so the last matching row is returned. No row means null,
			// logged when the log level is NORMAL or higher.
			while(rs.next()) {
				s = new M3OService(rs.getString(1),
								   rs.getString(2),
								   rs.getString(3),
								   rs.getString(4),
								   rs.getString(5)
								   );
			}
		} finally {
			closeStmt(rs);
        }

        if(s == null) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            	DefaultLogger.logN(new StringBuilder().append("[").append(serviceId).append("] ").append(tname).append("  does not exist").toString());
            }
        }
		return s;
    }

}
