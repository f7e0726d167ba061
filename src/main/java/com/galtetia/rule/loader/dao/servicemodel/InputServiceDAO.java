/*
 * Fetches the input services of a mapping from the InputServices table, in ServiceMappingIndex
 * order. getInputServices gives the MappingId key to the inherited getData and builds one
 * InputService per row from serviceId and dataStructureId. It closes the result in a finally
 * block.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.InputService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO Class
 *
 *
 */
public class InputServiceDAO extends AbstractDAO {

	private static String tname = "InputServices";
	private static String sql = new StringBuilder(" select serviceId, dataStructureId ").append(" from ").append(tname).append(" where MappingId = ? ").append(" order by ServiceMappingIndex ").toString();

	public InputServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public InputService[] getInputServices(String key) throws SQLException {

		ResultSet rs = null;
		ArrayList<InputService> list = new ArrayList<InputService>();

		try {
			rs = getData(key);
			while (rs.next()) {
				list.add(new InputService(rs.getString(1), rs.getString(2)));
			}
		} finally {
			closeStmt(rs);
		}

		// An empty result is logged when the level allows, and it is still returned as a
		// zero-length array, never null, so callers can iterate without a null check.
		if (list.size() == 0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(key).append("] ").append(tname).append("  does not exist").toString());
		}

		return list.toArray(new InputService[0]);
	}
}
