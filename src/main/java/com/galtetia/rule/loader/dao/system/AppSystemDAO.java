/*
 * Loads one application system definition by id from the AppSystem table, using only rows whose
 * ruleStatus is 'R', and lists every distinct system id in that table. The query and table name go
 * to the base constructor; getSystem calls getData with the id alone, builds an AppSystem from the
 * six selected columns and closes the result through closeStmt.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AppSystemDAO extends AbstractDAO {
    private static String tname = "AppSystem";
    private static String sql = " select SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit "
            + " from " + tname + " where systemID = ? " + " and ruleStatus = 'R'";
    /**
     * Ids come from every row regardless of ruleStatus, so getSystem can return null for an id
     * listed here.
     */
    private static String listSql = 
            " select distinct systemID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }

    public AppSystemDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public AppSystem getSystem(String systemID) throws SQLException {
        ResultSet res = null;
        AppSystem sys = null;
        try {
            res = getData(systemID);
            // When several rows match, each one replaces the previous entity, so the last row read
            // is returned; callLimit is read as an int.
            while (res.next()) {
                sys = new AppSystem(systemID, 
                        res.getString(1), 
                        res.getString(2), 
                        res.getString(3), 
                        res.getString(4), 
                        res.getString(5), 
                        res.getInt(6));
            }
        } finally {
            closeStmt(res);
        }
        // Null means no 'R' row matched, and it is logged only when the logger level is at least
        // NORMAL.
        if (sys == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + systemID + "] " + tname + " does not exist");
            }
        }
        return sys;
    }
}
