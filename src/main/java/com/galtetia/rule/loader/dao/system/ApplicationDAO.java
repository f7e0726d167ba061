/*
 * Loads one application definition by id from the Application table, using only rows whose
 * ruleStatus is 'R', and lists every distinct application id. The query and table name go to the
 * base constructor; getApp calls getData with the id, builds an Application from the five selected
 * columns plus the given id, and closes the result through closeStmt before the absence check.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplicationDAO extends AbstractDAO {
    private static String tname = "Application";
    private static String sql = " select ApplicationName, portNumber, AppUserID, AppUserPwd, "
            + " applicationType "
            + " from " + tname 
            + " where ApplicationID = ? " + " and ruleStatus = 'R'";
    /**
     * No ruleStatus filter here, so a listed id can still make getApp return null.
     */
    private static String listSql = 
            " select distinct ApplicationID from " + tname;

    public String[] getList() throws SQLException {
        return getList(listSql);
    }
    
    
    public ApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public Application getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        Application app = null;
        try {
            res = getData(applicationID);
            // portNumber is read as an int; if several rows match, the last one read wins.
            while (res.next()) {
                app = new Application(applicationID, 
                        res.getString(1), 
                        res.getInt(2), 
                        res.getString(3), 
                        res.getString(4), 
                        res.getString(5));
            }
        } finally {
            closeStmt(res);
        }
        // A null result is logged only at level NORMAL or above, and the caller still gets null.
        if (app == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + applicationID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
