/*
 * Loads one Service definition by service ID from the Service table and lists the distinct service
 * IDs in that table. Only rows whose ruleStatus is 'R' are loaded. The query text and table name
 * go to the AbstractDAO constructor. getService hands its key to the inherited getData, maps the
 * eight selected columns in select order into a Service, and closes the result through closeStmt.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceDAO extends AbstractDAO {

	private static String tname = "Service";
	private static String sql = new StringBuilder(" select servicename, serviceblockflag, inputdatastructureid, ").append(" outputdatastructureid, errordatastructureid, servicetype, interfaceType, SENDRECEIVETYPE ").append(" from ").append(tname).append(" where serviceid = ? ").append(" and ruleStatus = 'R'").toString();

	/**
	 * Unlike sql, this query ignores ruleStatus, so getService can return null for an ID that
	 * getList reported.
	 */
	private static String listSql = new StringBuilder(" select distinct ServiceID from ").append(tname).toString();

	public ServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public String[] getList() throws SQLException {
		return getList(listSql);
	}

	public Service getService(String key) throws SQLException {

		ResultSet rs = null;
		Service value = null;
		try {
			rs = getData(key);
			// Each row overwrites value, so if two rows match the key, the last one read is
			// returned.
			while (rs.next()) {

				value = new Service(key, rs.getString(1), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7), rs.getString(8));

			}
		} finally {
			closeStmt(rs);
		}
		// Null means no 'R' row matched. The miss is logged only at NORMAL level or above, and
		// null is still returned to the caller.
		if (value == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(key).append("] ").append(tname).append(" does not exist").toString());
		}
		return value;
	}

}
