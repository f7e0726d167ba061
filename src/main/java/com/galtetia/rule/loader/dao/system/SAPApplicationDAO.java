/*
 * Loads the SAP connection settings of one application from the SAPApplication table and lists
 * every distinct application id in it. getApp calls getData with the id, builds a SAPApplication
 * from the six selected columns and closes the result through closeStmt. Because of the catch
 * block, an exception raised while reading leaves the result null, so the caller sees the same
 * null and the same log line as for an absent row rather than an exception.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.application.SAPApplication;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SAPApplicationDAO extends AbstractDAO {
    private static String tname = "SAPApplication";
    private static String sql = " select systemNumber, clientNumber, clientLang, programId,"
            + " gatewayHost, connectionCount "
            + " from " + tname 
            + " where ApplicationID = ? ";

    private static String listSql = 
            " select distinct ApplicationID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }
    
    public SAPApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public SAPApplication getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        SAPApplication app = null;
        try {
            res = getData(applicationID);
            while (res.next()) {
                // connectionCount (column 6) is read as an int and the first five as strings; with
                // several matching rows the last one read wins.
                app = new SAPApplication(res.getString(1), 
                        res.getString(2), 
                        res.getString(3), 
                        res.getString(4), 
                        res.getString(5),
                        res.getInt(6));
            }
        } catch (Exception ex) {
            // lookup errors are swallowed; a missing entry is logged below
        } finally {
            closeStmt(res);
        }
        // Null is logged only when the logger level is at least NORMAL.
        if (app == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + applicationID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
