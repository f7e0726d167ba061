/*
 * Loads the file transfer settings of one application from the FileApplication table and lists
 * every distinct application id in it. getApp calls getData with the id, builds a FileApplication
 * from the eight selected columns and closes the result through closeStmt before checking for
 * absence. The id is not passed to the entity, so callers must keep it themselves.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.application.FileApplication;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FileApplicationDAO extends AbstractDAO {
    private static String tname = "FileApplication";
    private static String sql = " select filenameEncoding, dateformat, ftpmode, protocol,"
            + " passphrase, privatekey, ignoreCheckSize, ftpRetryCount "
            + " from " + tname 
            + " where ApplicationID = ? ";

    private static String listSql = 
            " select distinct ApplicationID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }

    public FileApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public FileApplication getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        FileApplication app = null;
        try {
            res = getData(applicationID);
            while (res.next()) {
                // protocol (column 4) and ftpRetryCount (column 8) are read as ints and the others
                // as strings, so the argument order must follow the select list exactly.
                app = new FileApplication(res.getString(1), 
                        res.getString(2), 
                        res.getString(3), 
                        res.getInt(4), 
                        res.getString(5), 
                        res.getString(6), 
                        res.getString(7),
                        res.getInt(8));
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
