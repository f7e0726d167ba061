/*
 * Loads one server by id from the Server table, using only rows whose ruleStatus is 'R', and lists
 * every distinct server id. getApp calls getData with the id, builds a Server from the id, name
 * and ipAddress columns and closes the result through closeStmt.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServerDAO extends AbstractDAO {
    private static String tname = "Server";
    private static String sql = " select ServerName, ipAddress from " + tname 
            + " where ServerId = ?  " + " and ruleStatus = 'R'";
    /**
     * The list ignores ruleStatus, so getApp can return null for a listed id.
     */
    private static String listSql = 
            " select distinct ServerId from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }

    
    public ServerDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public Server getApp(String serverID) throws SQLException {
        ResultSet res = null;
        Server app = null;
        try {
            res = getData(serverID);
            // With several matching rows the last one read is returned.
            while (res.next()) {
                app = new Server(serverID, 
                        res.getString(1),
                        res.getString(2));
            }
        } finally {
            closeStmt(res);
        }
        // Null means no 'R' row matched, logged only at level NORMAL or above.
        if (app == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + serverID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
