/*
 * Loads the return settings of a service template whose ruleStatus is 'R' and lists every distinct
 * ServiceTempleteId in the table. getServiceTemplete passes the template ID to the inherited
 * getData and builds a ServiceTemplete from returnType, returnIndex and isConcurrent. It closes
 * the result in a finally block.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO Class
 *
 *
 */
public class ServiceTempleteDAO extends AbstractDAO {

	private static String tname = "ServiceTemplete";
	private static String sql = new StringBuilder(" select returnType, returnIndex, isConcurrent ").append(" from ").append(tname).append(" where ServiceTempleteId = ? ").append(" and ruleStatus = 'R'").toString();
	/**
	 * This list has no ruleStatus filter, so an ID it returns can still yield null from
	 * getServiceTemplete.
	 */
	private static String listSql = new StringBuilder(" select distinct ServiceTempleteId from ").append(tname).toString();

	public String[] getList() throws SQLException {
		return getList(listSql);
	}

	public ServiceTempleteDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public ServiceTemplete getServiceTemplete(String servicetype) throws SQLException {

		ResultSet rs = null;
		ServiceTemplete value = null;

		try {
			rs = getData(servicetype);

			while (rs.next()) {
				// returnType and returnIndex come through getInt, so NULL becomes 0. If several
				// rows match, the last one read replaces any earlier value.
				value = new ServiceTemplete(servicetype, rs.getInt(1), rs.getInt(2), rs.getString(3));
			}
		} finally {
			closeStmt(rs);

		}

		// Null is returned when no 'R' row exists for the template ID.
		if (value == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(servicetype).append("] ").append(tname).append("  does not exist").toString());
		}

		return value;
	}
}
