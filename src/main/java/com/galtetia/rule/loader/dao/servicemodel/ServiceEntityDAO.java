/*
 * Reads the ordered chain of service entities that make up a service template from the
 * ServiceEntity table. getServiceEntities gives the template ID to the inherited getData. Because
 * the query sorts by EntityOrder, array position follows EntityOrder. Each row becomes a
 * ServiceEntity whose first argument is the template ID passed in.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO Class
 *
 *
 */
public class ServiceEntityDAO extends AbstractDAO {

	private static String tname = "ServiceEntity";
	private static String sql = new StringBuilder(" select serviceId, syncType, RoutingMatchMethod, ").append("EntityOrder, errorMappingId, servicetype, isSimutaneousCall, simulMatchMethod, aggMappingId ").append(" from ").append(tname).append(" where ServiceTempleteId = ? ").append(" order by EntityOrder ").toString();

	public ServiceEntityDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public ServiceEntity[] getServiceEntities(String servicetype) throws SQLException {

		ResultSet rs = null;
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();

		try {
			rs = getData(servicetype);

			while (rs.next()) {
				// syncType, RoutingMatchMethod, EntityOrder and simulMatchMethod are read with
				// getInt, so a NULL in any of them arrives as 0. The other five columns stay
				// strings.
				list.add(new ServiceEntity(servicetype, rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getInt(8), rs.getString(9)));
			}
		} finally {
			closeStmt(rs);
		}

		// A template with no entities yields an empty array, with the miss logged only at NORMAL
		// level or above.
		if (list.size() == 0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(servicetype).append("] ").append(tname).append("  does not exist").toString());
		}

		return list.toArray(new ServiceEntity[0]);
	}
}
