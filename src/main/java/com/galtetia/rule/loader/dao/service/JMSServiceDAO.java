/*
 * Looks up the JMS settings of a service id, namely messagetype, queuename, queuecfname and
 * sendtype, and lists the distinct service ids in JMSService. getJMSService reads from getData and
 * always closes the result through closeStmt. getList runs listSql through the base class.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.JMSService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JMSServiceDAO extends AbstractDAO {

	private static String tname = "JMSService";

    private static String sql = new StringBuilder(" select messagetype, queuename, queuecfname, sendtype ")
                                .append(" from ").append(tname)
                                .append(" where SERVICEID = ? ").toString(); 
                                
    private static String listSql = new StringBuilder(" select distinct SERVICEID")
								    .append(" from ").append(tname).toString();

	public String[] getList() throws SQLException {
		return getList(listSql);
	}

    public JMSServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public JMSService getJMSService(String serviceId) throws SQLException {

		ResultSet rs = null;
		JMSService s = null;
		try {
			rs = getData(serviceId);
			while(rs.next()) {
				// All four columns are read as strings in select-list order. With several rows the
				// last one is kept; with none, s stays null, which is logged at NORMAL level and
				// returned.
				s = new JMSService(rs.getString(1),
								   rs.getString(2),
								   rs.getString(3),
								   rs.getString(4)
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
