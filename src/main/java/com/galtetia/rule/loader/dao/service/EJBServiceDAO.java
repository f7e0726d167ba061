/*
 * Looks up the JNDI name and EJB version of a service id, and lists the distinct service ids in
 * EJBService. getEJBService reads rows from getData and closes them through closeStmt. getList
 * passes its own query to the base class.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.EJBService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EJBServiceDAO extends AbstractDAO {

    private static String tname = "EJBService";

    private static String sql = new StringBuilder(" select jndiName, ejbVersion ")
                                .append(" from ").append(tname)
                                .append(" where SERVICEID = ? ").toString();

    private static String listSql = new StringBuilder(" select distinct SERVICEID")
								    .append(" from ").append(tname).toString();

    public String[] getList() throws SQLException {
		return getList(listSql);
	}

    public EJBServiceDAO(CommonDatabase db) {
        super(db, sql, tname);
    }


	public EJBService getEJBService(String serviceId) throws SQLException {

		ResultSet rs = null;
		EJBService s = null;
		try {
			rs = getData(serviceId);

			while(rs.next()) {
				// ejbVersion is read as int, so NULL gives 0. Each row overwrites s, leaving the
				// last row read. If no row matches, s stays null, which is logged and returned.
				s = new EJBService(rs.getString(1), rs.getInt(2));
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
