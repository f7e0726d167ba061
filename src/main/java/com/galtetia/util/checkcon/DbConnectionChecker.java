/*
 * Checks whether a system's database can be reached, using one connection attempt for the whole
 * system rather than one per application entry. Server addresses come from the first two entries,
 * as master and backup, while port, database and credentials come from the last entry's
 * application. A successful connect marks every entry true. Any failure leaves them all false and
 * stores one wrapped exception, which getExceptions returns after checkDatabase.
 */
package com.galtetia.util.checkcon;

import com.galtetia.common.database.AbstractDatabaseImpl;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;

public final class DbConnectionChecker {
    private RuleCacheManager cacheManager;
    private Exception[] exceptions;

    public final boolean[] checkDatabase(String systemID) throws ISMException {
        // The cache manager is fetched on the first call and reused by later calls on the same
        // checker.
        if (this.cacheManager == null)
            this.cacheManager = RuleCacheManager.getInstance("");

        AppSystem appSystem = this.cacheManager.getAppSystem(systemID);
        ApplicationInfo[] appInfos = appSystem.getAppInfos();
        // Entries default to false and are set true only after a connection succeeds.
        boolean[] results = new boolean[appInfos.length];

        Application application = null;
        Server[] servers = new Server[appInfos.length];

        for (int i = 0; i < appInfos.length; i++) {
            String serverID = appInfos[i].getSvrId();
            String applicationID = appInfos[i].getAppId();

            servers[i] = this.cacheManager.getServer(serverID);
            // Each pass overwrites application, so the loop ends holding the last entry's
            // application.
            application = this.cacheManager.getApplicatgion(applicationID);
        }

        try {
            DBCommon dbCommon = new DBCommon();
            dbCommon._MASTER_HOST = servers[0].getIpAddress();
            dbCommon._MASTER_PORT = application.getPort();
            // With two or more entries the second server becomes the backup host; with one entry,
            // master and backup are the same host. For hosts A, B and C, the master is A, the
            // backup is B, and C is not used.
            if (servers.length > 1) {
                dbCommon._BACKUP_HOST = servers[1].getIpAddress();
                dbCommon._BACKUP_PORT = application.getPort();
            } else {
                dbCommon._BACKUP_HOST = servers[0].getIpAddress();
                dbCommon._BACKUP_PORT = application.getPort();
            }
            dbCommon._DB_TYPE = application.getDBApplication().getDbType();
            dbCommon._JDBC_TYPE = application.getDBApplication().getJdbcType();
            dbCommon._DBNAME = application.getDBApplication().getDbName();
            dbCommon._SID = application.getDBApplication().getDbName();
            dbCommon._USER = application.getAppUserID();
            dbCommon._PASSWORD = SeedManager.applPassword("d", application.getAppUserPwd());
            dbCommon._RETRY_COUNT = 1;

            CommonDatabase database = null;
            try {
                database = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon, false);
                database.init(dbCommon);
                ((AbstractDatabaseImpl) database).MAX_RETRY_COUNT = 2;
                ((AbstractDatabaseImpl) database).RETRY_INTERVAL = 2;
                database.connect();

                // A failed connect is turned into an exception, the database's own one if it
                // recorded any, so both paths reach the catch below.
                if (!database.isConnected()) {
                    if (database.getException() != null) {
                        DefaultLogger.logE(database.getException(), "final db connection exception is not null - " + database.getException());
                        throw database.getException();
                    }
                    throw new Exception("failed to connect database");
                }

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("db [" + application.getDBApplication().getDbName() + "] is connected");
            } finally {
                if (database != null)
                    database.close();
            }

            for (int i = 0; i < results.length; i++)
                results[i] = true;
        } catch (Exception ex) {
            // Only failure assigns exceptions, as a one-element array; after a success, a fresh
            // checker returns null from getExceptions.
            this.exceptions = new Exception[] { new ISMException(
                    ErrorCode.DB_COMMON, "failed to check db["
                            + application.getDBApplication().getDbName() + "]["
                            + ex.getMessage() + "]") };
        }

        return results;
    }

    public final Exception[] getExceptions() {
        return this.exceptions;
    }
}
