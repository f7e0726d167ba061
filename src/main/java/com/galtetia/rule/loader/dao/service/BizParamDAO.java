/*
 * Reads the business parameters of one service id as BizParam entities, each a type, name and
 * value. getParams takes rows from getData, closes them with closeStmt even if reading fails, and
 * returns them as an array.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.BizParam;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class BizParamDAO extends AbstractDAO {

	private static String tname = "BizParam";

    /**
     * Ordering by idx fixes each parameter's position in the returned array. The trailing space of
     * each fragment keeps the clauses apart.
     */
    private static String sql = new StringBuilder(" select paramtype, paramname, paramvalue ")
                                .append(" from ").append(tname)
                                .append(" where serviceid = ? ")
                                .append(" order by idx ").toString(); 


	public BizParamDAO(CommonDatabase db) {
		super(db, sql, tname);
	}


	public BizParam[] getParams(String serviceId) throws SQLException {

		ResultSet rs = null;
		ArrayList<BizParam> list = new ArrayList<BizParam>();
		try {
			rs = getData(serviceId);

			while(rs.next()) {
				list.add(new BizParam(rs.getString(1),
										 rs.getString(2),
										 rs.getString(3)
									 ));
			}
		} finally {
			closeStmt(rs);
        }

        // No match is logged at NORMAL level and yields an empty array, not null.
        if(list.size() == 0 ) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN(new StringBuilder().append("[").append(serviceId).append("] ").append(tname).append(" does not exist").toString());
            }
        }

		return list.toArray(new BizParam[0]);
    }
}
