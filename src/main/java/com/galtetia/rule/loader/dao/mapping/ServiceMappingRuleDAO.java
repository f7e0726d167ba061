/*
 * Reads service mapping rules from ServiceMappingRule. getServiceMappingRule builds one rule for a
 * mapping id, and getList returns the mapping ids in the table. The constructor hands the
 * single-rule query and table name to the base class, whose getData and getList run the lookups.
 */
package com.galtetia.rule.loader.dao.mapping;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceMappingRuleDAO extends AbstractDAO {

    private static String tname = "ServiceMappingRule";

    /**
     * Only rows with ruleStatus 'R' match, so a mapping whose rows all carry another status yields
     * null.
     */
    private static String sql = new StringBuilder(" select outputServiceId, DataStructureId")
                                .append("  from ").append(tname)
                                .append(" where MappingId = ?")
                                .append("  and ruleStatus = 'R'").toString();

    /**
     * Takes every row whatever its ruleStatus, so an id listed here can still make
     * getServiceMappingRule return null.
     */
    private static String listSql = new StringBuilder(" select distinct MappingId")
								    .append(" from ").append(tname).toString();

    public String[] getList() throws SQLException {
		return getList(listSql);
	}


    public ServiceMappingRuleDAO(CommonDatabase db) {
        super(db, sql, tname);
    }


	public ServiceMappingRule getServiceMappingRule(String mappingId) throws SQLException {

		ResultSet rs = null;
		ServiceMappingRule s = null;
		try {
			rs = getData(mappingId);

			// If several rows match, each overwrites s and the last one read is returned.
			while(rs.next()) {
				s = new ServiceMappingRule(mappingId, rs.getString(1), rs.getString(2));
			}
		} finally {
			closeStmt(rs);
        }

        if(s == null) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN(new StringBuilder().append("[").append(mappingId).append("] ").append(tname).append("  does not exist").toString());
            }
        }

		return s;
    }

}
