/*
 * Looks up the receive type and service name of a service id in SAPService, and lists the distinct
 * service ids in that table. getSAPService reads rows from getData and closes them through
 * closeStmt in a finally block. getList runs listSql through the base class.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.SAPService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SAPServiceDAO extends AbstractDAO {

	private static String tname = "SAPService";

    private static String sql = new StringBuilder(" select recvtype, servicename ")
                                .append(" from ").append(tname)
                                .append(" where SERVICEID = ? ").toString(); 
                                
    private static String listSql = new StringBuilder(" select distinct SERVICEID")
								    .append(" from ").append(tname).toString();

	public String[] getList() throws SQLException {
		return getList(listSql);
	}
    
    public SAPServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public SAPService getSAPService(String serviceId) throws SQLException {

		ResultSet rs = null;
		SAPService s = null;
		try {
			rs = getData(serviceId);
			// Each row replaces s, so the last row read is returned. With no row, s stays null,
			// which is logged at NORMAL level or above and returned to the caller.
			while(rs.next()) {
				s = new SAPService(rs.getString(1),
								   rs.getString(2)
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
