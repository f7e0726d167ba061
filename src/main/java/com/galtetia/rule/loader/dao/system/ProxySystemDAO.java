/*
 * Returns every proxy mapping row for a system id from the ProxySystem table as an array. The
 * query and table name go to the base constructor; getSystems calls getData with the id, turns
 * each row into a ProxySystem and closes the result through closeStmt. No id list method is
 * defined here.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.integration.ProxySystem;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ProxySystemDAO extends AbstractDAO {
    private static String tname = "ProxySystem";
    private static String sql = " select systemid, commontype, commonsystemid "
            + " from " + tname 
            + " where systemid = ? ";

    
    public ProxySystemDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public ProxySystem[] getSystems(String systemid) throws SQLException {
        ResultSet res = null;
        ArrayList<ProxySystem> list = new ArrayList<ProxySystem>();
        try {
            res = getData(systemid);
            while (res.next()) {
                // The system id stored in each entity comes from column 1 of the row, not from the
                // argument.
                list.add(new ProxySystem(res.getString(1), 
                        res.getString(2), 
                        res.getString(3)));
            }
        } finally {
            closeStmt(res);
        }
        // No rows give an empty array, never null, after a NORMAL-level log line.
        if (list.size() == 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + systemid + "] " + tname + " does not exist");
            }
        }
        return list.toArray(new ProxySystem[0]);
    }
}
