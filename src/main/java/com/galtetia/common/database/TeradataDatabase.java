/*
 * Opens a Teradata connection through DriverManager with bounded retries and builds a
 * jdbc:teradata URL from the DBCommon host, port and SID. connect() leaves its outcome in conn,
 * connected and _ex, and error codes are sorted into type 1 or type 2 by a fixed list. Auto-commit
 * requests are only logged.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.SocketTimeoutException;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * teradata database interface
 */
public class TeradataDatabase extends AbstractDatabaseImpl {
    
	public TeradataDatabase(DBCommon dbCommon) {
        init(dbCommon);
    }

	@Override
	public void connect() {
	     if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
	            // At trace level the password appears only as a mask; at normal level the user is
	            // logged without it.
	            DefaultLogger.logT("try to connect : " + dbUrl + "," + this.user + ",****");
	        } else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
	            DefaultLogger.logN("try to connect : " + dbUrl + "," + this.user);
	        }

	        boolean stopRetry = false;
	        boolean retryable = true;
	        int retryCount = 0;

	        while (!connected && !stopRetry) {
	            try {

	                // Only a null conn leads to an attempt. _ex is cleared only after a successful
	                // connection, so after a failed run it holds the last exception.
	                if (conn == null) {
	                    Class.forName("com.ncr.teradata.TeraDriver");
	                    DriverManager.setLoginTimeout(loginTimeout);
	                    conn = DriverManager.getConnection(dbUrl, this.user, this.password);
	                    connected = true;
	                    _ex = null;
	                }
	            } catch (Exception ex) {
	                _ex = ex;
	                DefaultLogger.logE("error info.[" + ex.getClass().getName() + "][" + ex.getMessage() + "]");
	                DefaultLogger.logE(ex, ex.getMessage());
	                // Non-connection errors end the loop at once; connection errors are retried
	                // unless their cause is a socket timeout, up to MAX_RETRY_COUNT failures,
	                // sleeping RETRY_INTERVAL ms between attempts but not after the last one.
	                retryable = Utility.isDBConnectionError(ex);
	                if (retryable) {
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
	                            Thread.sleep(RETRY_INTERVAL);
	                        } catch (Exception e) {
	                        }
	                    }
	                } else {
	                    break;
	                }
	            }
	        }

	        // Both failure outcomes only log and return, so the result is visible only through
	        // connected and _ex.
	        if (!connected && !retryable) {
	            DefaultLogger.logE("stop since unrecoverable error happened while trying connecting.");
	            return;
	        } else if (!this.connected && stopRetry) {
	            DefaultLogger.logE("stop since max retry conut reached.");
	            return;
	        }
	}

	  public void connect(boolean autoCommit) {
	        // autoCommit true only produces a warning; the connection is opened exactly as by
	        // connect().
	        if (autoCommit) {
	            DefaultLogger.logW("XA not supported.");
	        }

	        connect();
	    }

    @Override
    public short getErrorType(SQLException exception) {
        // Starts at 1 and becomes 2 only for the codes in the second group. For example 17002
        // gives 2, while 1400, 1 and every unlisted code give 1.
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

    public String getConnectionString(DBCommon dbCommon) {
        this.jdbcDriverType = dbCommon._JDBC_TYPE;
        return "jdbc:teradata://" + dbCommon._MASTER_HOST + "/DBS_PORT=" + dbCommon._MASTER_PORT + ",DATABASE=" + dbCommon._SID + ",CHARSET=ASCII,CLIENT_CHARSET=ISO8859_1";
    }

    @Override
    public String toString() {
        return TeradataDatabase.class.getName() + ":" + hashCode();
    }

    public int getDBType() {
        return 5;
    }
}
