/*
 * Opens a Sybase connection through DriverManager with bounded retries, builds jdbc:sybase:Tds
 * URLs from DBCommon settings, and sorts SQL error codes into type 1 or type 2. connect() reads
 * dbUrl, user, password and loginTimeout and leaves its outcome in conn, connected and _ex: on
 * success conn is set and connected is true, while after a failed run _ex holds the last
 * exception. Requests for auto-commit or XA are only logged, and the connection is made the same
 * way.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.sybase.jdbcx.SybDriver;

import java.net.SocketTimeoutException;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * sybase database interface
 */
public class SybaseDatabase extends AbstractDatabaseImpl {

    public SybaseDatabase(DBCommon dbCommon) {
        init(dbCommon);
    }

    @Override
    public void connect() {
        // At trace level the password appears only as a mask; at normal level the user is logged
        // without it.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("try to connect : " + dbUrl + "," + user + ",****");
        } else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("try to connect : " + dbUrl + "," + this.user);
        }

        // stopRetry ends the loop once the retry limit is hit, retryable records whether the last
        // failure may be retried, and retryCount counts retryable failures only. Example with a
        // limit of 3: failures one and two each sleep RETRY_INTERVAL ms, and the third sets
        // stopRetry so the loop exits without sleeping.
        boolean stopRetry = false;
        boolean retryable = true;
        int retryCount = 0;
        while (!connected && !stopRetry) {
            try {
                // Cleared at the start of each attempt, so after the loop _ex reflects only the
                // latest attempt.
                _ex = null;
                String javaVersion = System.getProperty("java.specification.version");
                if (conn == null) {
                    // This is a string comparison, not a numeric one: "1.8", "9" and "11" all
                    // compare at or above "1.6" and pick the jdbc4 driver, while "1.5" picks the
                    // jdbc2 driver.
                    if (javaVersion.compareTo("1.6") >= 0) {
                        SybDriver drv = (SybDriver) Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
                        drv.setVersion(0);
                    } else {
                        SybDriver drv = (SybDriver) Class.forName("com.sybase.jdbc2.jdbc.SybDriver").newInstance();
                        drv.setVersion(0);
                    }
                    // DriverManager takes this timeout in seconds and holds it for the whole JVM.
                    DriverManager.setLoginTimeout(loginTimeout);
                    conn = DriverManager.getConnection(dbUrl, user, password);
                    connected = true;
                }
            } catch (Exception ex) {
                _ex = ex;
                DefaultLogger.logE("error info.[" + ex.getClass().getName() + "][" + ex.getMessage() + "]");
                DefaultLogger.logE(ex, ex.getMessage());
                // Exceptions that Utility.isDBConnectionError rejects end the loop at once with
                // retryable false.
                retryable = Utility.isDBConnectionError(ex);
                if (retryable) {
                    // A connection error whose cause, as found by Utility.findCause, is a
                    // SocketTimeoutException is treated as final and not retried.
                    if (Utility.findCause(ex) instanceof SocketTimeoutException) {
                        DefaultLogger.logE("connect timeout. stop retry.");
                        retryable = false;
                    }
                }
                if (retryable) {
                    retryCount++;
                    if (retryCount >= MAX_RETRY_COUNT) {
                        stopRetry = true;
                    }
                    if (!stopRetry) {
                        try {
                            DefaultLogger.logE(ex, "retry connect after " + RETRY_INTERVAL + " milli seconds ");
                            // An interrupt during the sleep is swallowed and the next attempt
                            // follows straight away.
                            Thread.sleep(RETRY_INTERVAL);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    break;
                }
            }
        }

        // The two failure outcomes differ only in the log message; both return with connected
        // false and the last exception in _ex.
        if (!connected && !retryable) {
            DefaultLogger.logE("stop since unrecoverable error happened while trying connecting.");
            return;
        } else if (!connected && stopRetry) {
            DefaultLogger.logE("stop since max retry conut reached.");
            return;
        }
    }

    public void connect(boolean autoCommit) {
        if (autoCommit) {
            DefaultLogger.logW("XA not supported.");
        }
        connect();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        // No call reaches the connection, so it keeps whatever auto-commit mode it already has.
        DefaultLogger.logW("ignore set autocommit option for sybase database");
    }

    @Override
    public short getErrorType(SQLException exception) {
        // Starts at 1; only the codes in the second group raise it to 2. For example 3113 gives 2,
        // while 1400, 1 or any unlisted code gives 1.
        short errType = 1;
        int error_code;
        error_code = exception.getErrorCode();
        DefaultLogger.logE("SQL ERROR CODE[{}]", error_code);
        switch (error_code) {
        case 1400:
        case 1:
            errType = 1;
            break;
        case 12505: // Oracle
        case 1033: // The Oracle server is in the process of starting or
                   // stopping
        case 1653:
        case 1654: // unable to extend index
        case 1000: // Maximum open cursors exceeded (oracle)
        case 3113: // Oracle (end-of-file on communication channel)
        case 3114: // Oracle (not connected to ORACLE)
        case 17002: // Oralce IO Exception
            errType = 2;
            break;
        }
        return errType;
    }

    @Override
    public String toString() {
        return SybaseDatabase.class.getName() + ":" + hashCode();
    }

    public int getDBType() {
        return 4;
    }

    /**
     * Also stores _JDBC_TYPE in jdbcDriverType. For types 1 to 4, host db1, port 5000, SID master
     * and parameter charset=utf8 give jdbc:sybase:Tds:db1:5000/master?charset=utf8.
     */
    public String getConnectionString(DBCommon dbCommon) {
        String url = "";
        this.jdbcDriverType = dbCommon._JDBC_TYPE;
        switch (this.jdbcDriverType) {
        case 1:
        case 2:
        case 3:
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is set to 1. change to 4");
            }
            //$FALL-THROUGH$
        case 4:
            url = "jdbc:sybase:Tds:" + dbCommon._MASTER_HOST + ":" + dbCommon._MASTER_PORT + "/" + dbCommon._SID;
            break;
        case 5:
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + dbCommon._CONNECTION_URL + "]");
            }
            // A value starting with jdbc is used as given, otherwise it is prefixed, so db1:5000
            // becomes jdbc:sybase:Tds:db1:5000; a null or blank value falls back to the master
            // host with no port.
            if (dbCommon._CONNECTION_URL != null && dbCommon._CONNECTION_URL.trim().length() > 0) {
                if (dbCommon._CONNECTION_URL != null && dbCommon._CONNECTION_URL.startsWith("jdbc")) {
                    url = dbCommon._CONNECTION_URL;
                } else {
                    url = "jdbc:sybase:Tds:" + dbCommon._CONNECTION_URL;
                }
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + dbCommon._MASTER_HOST + "]");
                }
                url = "jdbc:sybase:Tds:" + dbCommon._MASTER_HOST;
            }
            break;
        // Any other type leaves url empty, so only the parameter part, if any, is returned.
        default:
            // unknown
            break;
        }

        // _PARAMETER is appended for every type, including a type 5 URL that was used as given.
        if (dbCommon._PARAMETER != null) {
            url += "?" + dbCommon._PARAMETER;
        }
        return url;
    }
}
