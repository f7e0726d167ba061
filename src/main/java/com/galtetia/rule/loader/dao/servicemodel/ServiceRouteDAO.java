/*
 * Loads the routes of one entity in a service template from the ServiceRoute table, in RouteOrder
 * order. getServiceRoutes passes the template ID and entity order to the inherited getData and
 * turns each row into a ServiceRoute. It closes the result in a finally block.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO Class
 *
 *
 */
public class ServiceRouteDAO extends AbstractDAO {

	private static String tname = "ServiceRoute";
	private static String sql = new StringBuilder(" select targetServiceIndex, MappingId, isDefault, routePattern ").append(" from ").append(tname).append(" where ServiceTempleteId = ? and EntityOrder = ? ").append(" order by RouteOrder ").toString();

	public ServiceRouteDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public ServiceRoute[] getServiceRoutes(String servicetype, int invokingOrder) throws SQLException {

		ResultSet rs = null;
		ArrayList<ServiceRoute> list = new ArrayList<ServiceRoute>();

		try {
			rs = getData(servicetype, invokingOrder);
			while (rs.next()) {
				// Only targetServiceIndex is read as an int, with NULL giving 0. MappingId,
				// isDefault and routePattern are passed on as strings.
				list.add(new ServiceRoute(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
			}
		} finally {
			closeStmt(rs);
		}
		// An entity without routes yields an empty array, and the miss is logged only at NORMAL
		// level or above.
		if (list.size() == 0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(servicetype).append("] ").append(tname).append("  does not exist").toString());
		}
		return list.toArray(new ServiceRoute[0]);
	}
}
