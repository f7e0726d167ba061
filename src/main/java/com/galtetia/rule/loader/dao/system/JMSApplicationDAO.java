/*
 * Loads the JMS type of one application from the JMSApplication table and lists every distinct
 * application id in it. getApp calls getData with the id, wraps the single jmsType column in a
 * JMSApplication and closes the result through closeStmt; the id is not kept in the entity.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.application.JMSApplication;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JMSApplicationDAO extends AbstractDAO {
    private static String tname = "JMSApplication";
    private static String sql = " select jmsType "
            + " from " + tname 
            + " where ApplicationID = ? ";

    private static String listSql = 
            " select distinct ApplicationID from " + tname;
    public String[] getList() throws SQLException {
        return getList(listSql);
    }

    public JMSApplicationDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public JMSApplication getApp(String applicationID) throws SQLException {
        ResultSet res = null;
        JMSApplication app = null;
        try {
            res = getData(applicationID);
            // Each matching row replaces the previous entity, so the last row read is returned.
            while (res.next()) {
                app = new JMSApplication(
                        res.getString(1)
                        );
            }
        } finally {
            closeStmt(res);
        }
        // Null means no row matched; it is logged only at level NORMAL or above.
        if (app == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + applicationID + "] " + tname + " does not exist");
            }
        }
        return app;
    }
}
