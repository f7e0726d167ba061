/*
 * Loads the web service settings of one application from the WebApplication table and lists every
 * distinct application id in it. getApp calls getData with the id, builds a WebApplication from
 * the six selected columns and closes the result through closeStmt before checking for absence.
 * The id is not passed to the entity.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.application.WebApplication;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WebApplicationDAO extends AbstractDAO {
    private static String tname = "WebApplication";
    private static String sql = " select protocol, healthCheckSvc, proxyServiceName, useStandardErrorCode,"
            + " passphrase, privatekey "
            + " from " + tname 
            + " where ApplicationID = ? ";

    private static String listSql = 
            " select distinct ApplicationID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }

    public WebApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public WebApplication getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        WebApplication app = null;
        try {
            res = getData(applicationID);
            while (res.next()) {
                // protocol (column 1) is read as an int and the remaining five as strings, so the
                // constructor arguments must stay in select list order; the last matching row
                // wins.
                app = new WebApplication(res.getInt(1), 
                        res.getString(2), 
                        res.getString(3), 
                        res.getString(4), 
                        res.getString(5),
                        res.getString(6));
            }
        } finally {
            closeStmt(res);
        }
        // Null is returned for an unknown id, logged only at level NORMAL or above.
        if (app == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + applicationID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
