/*
 * Looks up the handler and log level of a business service by service id, and lists every distinct
 * service id in BizService. getBizService reads from getData and closes through closeStmt. getList
 * hands its own query to the base class.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.BizService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BizServiceDAO extends AbstractDAO {

    private static String tname = "BizService";

    private static String sql = new StringBuilder(" select BIZHANDLER, LOGLEVEL")
                                .append(" from ").append(tname)
                                .append(" where SERVICEID = ? ").toString();

    private static String listSql = new StringBuilder(" select distinct SERVICEID")
								    .append(" from ").append(tname).toString();
	
	public String[] getList() throws SQLException {
		return getList(listSql);
	}


    public BizServiceDAO(CommonDatabase db) {
        super(db, sql, tname);
    }


	public BizService getBizService(String serviceId) throws SQLException {

		ResultSet rs = null;
		BizService s = null;
		try {
			rs = getData(serviceId);

			// Each matching row replaces s, so with several rows for one id the last row read
			// wins. With none, null is returned after logging.
			while(rs.next()) {
				s = new BizService(rs.getString(1), rs.getString(2));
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
