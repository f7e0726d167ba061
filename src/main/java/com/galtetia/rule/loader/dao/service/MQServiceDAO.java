/*
 * Looks up the MQ settings of a service id, namely message type, connect type, queue name, queue
 * manager and channel, and lists the distinct service ids in MQService. getMQService reads from
 * getData and closes the result with closeStmt even when reading throws. getList runs listSql
 * through the base class.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.MQService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MQServiceDAO extends AbstractDAO {

	private static String tname = "MQService";

    private static String sql = new StringBuilder(" select messagetype, connecttype, queuename, queuemanager, channel ")
                                .append(" from ").append(tname)
                                .append(" where SERVICEID = ? ").toString(); 
                                
    private static String listSql = new StringBuilder(" select distinct SERVICEID")
								    .append(" from ").append(tname).toString();

	public String[] getList() throws SQLException {
		return getList(listSql);
	}

    public MQServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public MQService getMQService(String serviceId) throws SQLException {

		ResultSet rs = null;
		MQService s = null;
		try {
			rs = getData(serviceId);
			// The five columns are passed as strings in select-list order. The last matching row
			// wins, and an id with no row gives null after a NORMAL-level log entry.
			while(rs.next()) {
				s = new MQService(rs.getString(1),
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
