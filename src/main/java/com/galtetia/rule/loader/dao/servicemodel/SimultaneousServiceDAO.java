/*
 * Loads the services that one entity of a service template calls at the same time from the
 * SimultaneousService table, ordered by simnulindex. getSimultaneousService passes the template ID
 * and entity order to the inherited getData and builds one SimultaneousService per row. It closes
 * the result in a finally block.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.SimultaneousService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO Class
 *
 *
 */
public class SimultaneousServiceDAO extends AbstractDAO {

	private static String tname = "SimultaneousService";
	private static String sql = new StringBuilder(" select simnulindex, syncType, serviceType, serviceId, mappingId, isDefault, routePattern ").append(" from ").append(tname).append(" where ServiceTempleteId = ? and EntityOrder = ? ").append(" order by simnulindex ").toString();

	public SimultaneousServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public SimultaneousService[] getSimultaneousService(String servicetype, int invokingOrder) throws SQLException {

		ResultSet rs = null;
		ArrayList<SimultaneousService> list = new ArrayList<SimultaneousService>();

		try {
			rs = getData(servicetype, invokingOrder);
			while (rs.next()) {
				// simnulindex and syncType are read as ints, with NULL giving 0. serviceType,
				// serviceId, mappingId, isDefault and routePattern stay strings.
				list.add(new SimultaneousService(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)));
			}
		} finally {
			closeStmt(rs);
		}
		// Here the test is level > 0 and the call is logW, whereas the sibling DAOs compare
		// against DefaultLogger.NORMAL and call logN. An empty array is still returned either way.
		if (list.size() == 0 && DefaultLogger.getLevel() > 0) {
			DefaultLogger.logW(new StringBuilder("[").append(servicetype).append("] ").append(tname).append("  does not exist").toString());
		}
		return list.toArray(new SimultaneousService[0]);
	}
}
