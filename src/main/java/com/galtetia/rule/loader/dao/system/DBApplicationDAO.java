/*
 * Loads the database connection settings of one application from the DBApplication table and lists
 * every distinct application id in it. There is no ruleStatus condition here, unlike the
 * Application query. getApp calls getData with the id, builds a DBApplication from the five
 * selected columns and closes the result through closeStmt; the id itself is not stored in the
 * entity.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.application.DBApplication;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DBApplicationDAO extends AbstractDAO {
    private static String tname = "DBApplication";
    private static String sql = " select dbname, jdbctype, dbtype, dbparameter,"
            + " appsystemname "
            + " from " + tname 
            + " where ApplicationID = ? ";

    private static String listSql = 
            " select distinct ApplicationID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }

    public DBApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public DBApplication getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        DBApplication app = null;
        try {
            res = getData(applicationID);
            // jdbctype is read as an int and the rest as strings; with several matching rows the
            // last one read is returned.
            while (res.next()) {
                app = new DBApplication(
                        res.getString(1), 
                        res.getInt(2), 
                        res.getString(3), 
                        res.getString(4), 
                        res.getString(5));
            }
        } finally {
            closeStmt(res);
        }
        // Null is returned when no row exists, with a log line only at NORMAL or above.
        if (app == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + applicationID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
