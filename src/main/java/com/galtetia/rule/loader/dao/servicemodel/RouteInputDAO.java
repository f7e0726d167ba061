/*
 * Loads the route inputs of one entity in a service template from the RouteInput table, ordered by
 * InputIndex. getRouteInputs passes the template ID and entity order to the inherited getData as
 * the two query keys. It builds one RouteInput per row.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.RouteInput;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO Class
 *
 *
 */
public class RouteInputDAO extends AbstractDAO {

	private static String tname = "RouteInput";
	private static String sql = new StringBuilder(" select sourcedataIndex, sourcedetailIndex, sourcefieldIndex, value, fieldId, path ").append(" from ").append(tname).append(" where ServiceTempleteId = ? and EntityOrder = ? ").append(" order by InputIndex ").toString();

	public RouteInputDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public RouteInput[] getRouteInputs(String servicetype, int invokingOrder) throws SQLException {

		ResultSet rs = null;
		ArrayList<RouteInput> list = new ArrayList<RouteInput>();

		try {
			rs = getData(servicetype, invokingOrder);
			while (rs.next()) {
				// The three source indexes are read with getInt, so a SQL NULL in them comes back
				// as 0. The template ID and order are copied into each RouteInput from the
				// arguments, not from the row.
				list.add(new RouteInput(servicetype, invokingOrder, rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5), rs.getString(6)));
			}
		} finally {
			closeStmt(rs);
		}
		// No rows gives a zero-length array. The message names only the template ID, not the
		// entity order.
		if (list.size() == 0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(servicetype).append("] ").append(tname).append("  does not exist").toString());
		}
		return list.toArray(new RouteInput[0]);
	}
}
