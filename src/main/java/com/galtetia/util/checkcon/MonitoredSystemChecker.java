/*
 * Checks every system that has rule status R and monitoring Y, in system id order. The first
 * application's type selects the file, database or socket checker, and the outcome is stored as a
 * ConnectionResult under the system id in results, which getResults returns. A failure inside a
 * check is still recorded with the caught exception. A failure to load the system skips it with
 * only a log entry.
 */
package com.galtetia.util.checkcon;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.util.RepositoryController;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public final class MonitoredSystemChecker extends RepositoryController {
    /**
     * Entries are only added or replaced by put, so results from earlier runs stay unless the same
     * system id is checked again.
     */
    private Hashtable results = new Hashtable();

    public MonitoredSystemChecker() {
        // The base class init() runs once, at construction.
        super.init();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtetia.util.RepositoryController#execute()
     */
    @Override
    public final void execute() {
        String query =
           "SELECT SYSTEMID FROM APPSYSTEM WHERE RULESTATUS = 'R' AND MONITORING = 'Y' ORDER BY SYSTEMID";

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = database.createPreparedStatement(query);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                DefaultLogger.logV("query : " + query);

            rs = stmt.executeQuery();

            while (rs.next()) {
                String systemID = rs.getString("SYSTEMID");
                // Rows with a null id are skipped without a log entry.
                if (systemID == null)
                    continue;

                AppSystem appSystem = null;
                try {
                    // A lookup failure lands in the outer catch, so no result is stored for that
                    // system.
                    appSystem = this.rmgr.getAppSystem(systemID);
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                        DefaultLogger.logV("check for system id : " + systemID);

                    // the type of the first application decides how the system is checked
                    int appType = Constants.ONLINE_APP;
                    // A system with no entries keeps the online default and goes to the socket
                    // checker, which returns empty arrays for it.
                    if (appSystem.getAppInfos().length > 0) {
                        Application application = this.rmgr.getApplicatgion(appSystem.getAppInfos()[0].getAppId());
                        appType = application.getApplicationType();
                    }

                    Exception[] exceptions;
                    // Preset to false with one slot per entry, so a result stored after a failure
                    // keeps that length.
                    boolean[] succeededs = new boolean[appSystem.getAppInfos().length];
                    try {
                        if (appType == Constants.FILE_APP) {
                            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                                DefaultLogger.logN("check as file : " + appSystem.getSystemID() + "," + appSystem.getSystemName());
                            FileConnectionChecker checker = new FileConnectionChecker();
                            succeededs = checker.checkFtp(appSystem.getSystemID());
                            exceptions = checker.getExceptions();

                        } else if (appType == Constants.DB_APP) {
                            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                                DefaultLogger.logN("check as db : " + appSystem.getSystemID() + "," + appSystem.getSystemName());
                            DbConnectionChecker checker = new DbConnectionChecker();
                            succeededs = checker.checkDatabase(appSystem.getSystemID());
                            exceptions = checker.getExceptions();

                        } else {
                            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                                DefaultLogger.logN("check as socket : " + appSystem.getSystemID() + "," + appSystem.getSystemName());
                            SocketConnectionChecker checker = new SocketConnectionChecker();
                            succeededs = checker.checkSocket(appSystem.getSystemID());
                            exceptions = checker.getExceptions();
                        }

                        ConnectionResult connectionResult = new ConnectionResult(appSystem, succeededs, exceptions, appType);
                        this.results.put(appSystem.getSystemID(), connectionResult);
                    } catch (Exception ex) {
                        String message = "failed to check connection to system[" + appSystem.getSystemID() + "][" + ex.getMessage() + "]";

                        DefaultLogger.logE(ex, message);

                        // The caught exception replaces the per-entry exceptions as a one-element
                        // array.
                        ConnectionResult connectionResult = new ConnectionResult(appSystem, succeededs, new Exception[] { ex }, appType);
                        this.results.put(appSystem.getSystemID(), connectionResult);
                    }

                } catch (Exception ex) {
                    DefaultLogger.logE(ex, "failed to get system info");
                }
            }
        } catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to check connection...");
        } finally {
            // Closing errors are ignored, so a failure closing one resource does not stop the
            // other from being closed.
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Connection results keyed by system id.
     */
    public final Hashtable getResults() {
        return this.results;
    }
}
