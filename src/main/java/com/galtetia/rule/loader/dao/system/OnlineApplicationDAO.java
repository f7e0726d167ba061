/*
 * Loads the online service settings of one application from the OnlineApplication table and lists
 * every distinct application id in it. getApp calls getData with the id, builds an
 * OnlineApplication from the three string columns and closes the result through closeStmt.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.application.OnlineApplication;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OnlineApplicationDAO extends AbstractDAO {
    private static String tname = "OnlineApplication";
    private static String sql = " select healthCheckSvc, proxyServiceName, useStandardErrorCode "
            + " from " + tname 
            + " where ApplicationID = ? ";

    private static String listSql = 
            " select distinct ApplicationID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }
    

    public OnlineApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public OnlineApplication getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        OnlineApplication app = null;
        try {
            res = getData(applicationID);
            while (res.next()) {
                // With several matching rows the last one read is returned.
                app = new OnlineApplication(
                        res.getString(1), 
                        res.getString(2), 
                        res.getString(3));
            }
        } finally {
            closeStmt(res);
        }
        // Unlike the other loaders here, absence is written through logW and whenever the logger
        // level is above zero rather than at NORMAL or above; the caller still receives null.
        if (app == null) {
            if (DefaultLogger.getLevel() > 0) {
                DefaultLogger.logW("[" + applicationID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
