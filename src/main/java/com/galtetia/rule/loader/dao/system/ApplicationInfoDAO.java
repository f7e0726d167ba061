/*
 * Reads every application instance attached to a system, ordered by appindex, and writes a health
 * check status back to both the ApplicationInfo table and its _H counterpart. getApp goes through
 * the base query helpers getData and closeStmt, while updateStatus builds its own prepared
 * statements on the shared db handle. Each returned ApplicationInfo carries the system id it was
 * asked for plus the eight selected columns.
 */
package com.galtetia.rule.loader.dao.system;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ApplicationInfoDAO extends AbstractDAO {
    private static String tname = "ApplicationInfo";
    /**
     * The order by appindex makes the returned array follow appindex order, so a caller can rely
     * on position matching index order.
     */
    private static String sql = " select appindex, ismaster, callweight, healthcheckstatus,"
            + " backupappindex, healthcheckinterval, applicationid, serverid "
            + " from " + tname 
            + " where systemid = ? " 
            + " order by appindex ";

    public ApplicationInfoDAO(CommonDatabase db) {
        super(db, sql, tname);
    }

    public ApplicationInfo[] getApp(String systemid) throws SQLException {
        ResultSet res = null;
        ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        try {
            res = getData(systemid);
            // Every matching row becomes one entry; appindex, callweight, backupappindex and
            // healthcheckinterval are read as ints, the rest as strings.
            while (res.next()) {
                list.add(new ApplicationInfo(systemid, 
                        res.getInt(1), 
                        res.getString(2), 
                        res.getInt(3), 
                        res.getString(4), 
                        res.getInt(5), 
                        res.getInt(6), 
                        res.getString(7), 
                        res.getString(8)));
            }
        } finally {
            closeStmt(res);
        }
        // An unknown system yields an empty array, never null, after the NORMAL-level log line.
        if (list.size() == 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + systemid + "] " + tname + " does not exist");
            }
        }
        return list.toArray(new ApplicationInfo[0]);
    }
    
    /**
     * Both statements take the same three parameters in the same order, status, systemid,
     * appindex, so one binding loop serves both tables.
     */
    private static final String[] _UPDATE_QUERY = {
            "update " + tname 
            + " set healthCheckStatus = ? where systemid = ? and appindex = ?",
            "update " + tname 
            + "_H set healthCheckStatus = ? where systemid = ? and appindex = ?"
    };

    public int updateStatus(String systemid, int appindex, String status) throws SQLException {
        int rval = 0;
        // Runs the base table update first, then the _H table update; if creating the second
        // statement fails, the first update has already run.
        for (int i = 0; i < 2; i++) {
            PreparedStatement ps = null;
            try {
                ps = db.createPreparedStatement(_UPDATE_QUERY[i]);
                if (ps != null) {
                    db.setParameter(ps, 1, status);
                    db.setParameter(ps, 2, systemid);
                    db.setParameter(ps, 3, appindex);
                    // rval is overwritten each pass, so the method returns the count from the _H
                    // update only, e.g. 1 row changed in the base table and 0 in _H returns 0.
                    rval = db.execute(ps);
                } else {
                    // A null statement is turned into a SQLException: the recorded one is rethrown
                    // as is, any other exception is wrapped, and with none recorded a plain
                    // message is used.
                    Exception ex = db.getException();
                    if (ex != null) {
                        if (ex instanceof SQLException) {
                            throw (SQLException) ex;
                        } else {
                            throw new SQLException("failed create prepared statement.", ex);
                        }
                    } else {
                        throw new SQLException("failed create prepared statement");
                    }
                }
            } finally {
                if (ps != null) {
                    try {
                        // Close failures are ignored so they cannot replace an exception already
                        // thrown or stop the second pass.
                        ps.close();
                    } catch (Exception ignore) {}
                }
            }
        }
        return rval;
    }
}
