/*
 * Builds SQL Server JDBC URLs from DBCommon settings and connects through DriverManager with a
 * fixed 30-second login timeout. Within one attempt, a failure on the primary URL is retried once
 * against backupUrl when that is set. connect retries only connection errors whose root cause is
 * not a socket timeout, up to MAX_RETRY_COUNT attempts with RETRY_INTERVAL pauses, and stops at
 * once on anything else. getConnectionString puts the master host, port and database name into the
 * URL, adds a failover partner when a distinct backup host exists, and appends _PARAMETER tokens
 * as semicolon-separated properties.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.SocketTimeoutException;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SqlserverDatabase extends AbstractDatabaseImpl {

	/**
	 * Used by connect only when it is non-blank.
	 */
	private String backupUrl = null;
	public SqlserverDatabase(DBCommon commonArgs) {
		init(commonArgs);
		// Set after init, so this value replaces whatever init assigned; DriverManager reads it in
		// seconds.
		this.loginTimeout = 30;
	}

	/**
	 * connect without XA, MSSQL doesn't support XA.
	 */
	@Override
	public void connect() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("try to connect : " + this.dbUrl + "," + this.user);
		} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("try to connect : " + this.dbUrl + "," + this.user);
		}
		boolean bExit = false;
		boolean bRetryable = true;
		int retryCount = 0;
		while (!connected && !bExit) {
			try {
				if (conn == null) {
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
					DriverManager.setLoginTimeout(this.loginTimeout);

					// If the backup connection also fails, its exception reaches the outer handler
					// and counts as a single failed attempt; without a backup URL the primary
					// error is rethrown.
					try {
						conn = DriverManager.getConnection(this.dbUrl, this.user, this.password);
					} catch (Exception ex) {
						DefaultLogger.logE(ex, "failed to connect database with " + this.dbUrl);
						if(this.backupUrl != null && this.backupUrl.trim().length() > 0) {
							DefaultLogger.logE(ex, "backup url exists, try again with " + this.backupUrl);
							conn = DriverManager.getConnection(this.backupUrl, this.user, this.password);
							connected = true;
						} else {
							throw ex;
						}
					}
					connected = true;
					_ex = null;
				}
			} catch (Exception ex) {
				_ex = ex;
				DefaultLogger.logE("error info." + "["+ex.getClass().getName()+"]" + "["+ex.getMessage()+"]");
				DefaultLogger.logE(ex, ex.getMessage());

				// Unlike the Oracle class, SQL errors are never retried here; only connection
				// errors without a socket timeout at the root are retried.
				if(Utility.isDBConnectionError(ex)) {
					Throwable cause = Utility.findCause(ex);
					if (cause instanceof SocketTimeoutException) { 
						DefaultLogger.logE("connect timeout. stop retry.");
						bRetryable = false;
					} else {
						bRetryable = true;
					}
				} else {
					bRetryable = false;
				}

				bExit = !bRetryable;
				if(bRetryable) {
					retryCount++;
					if (retryCount >= MAX_RETRY_COUNT) {
						bExit = true;
					}

					if (!bExit) {
						try {
							DefaultLogger.logE(ex,"retry connect after " + RETRY_INTERVAL + " milli seconds " );
							Thread.sleep(RETRY_INTERVAL);
						} catch (Exception exp) {
							//it doesn't matter
						}
					}
				}
			}
		}

		// A successful connection returns without a log message.
		if (!connected && !bRetryable) {
			DefaultLogger.logE("stop since unrecoverable error happened while trying connecting.");
			return;
		} if (!connected && bExit) {
			DefaultLogger.logE("stop since max retry conut reached.");
			return;
		}
	}

	/**
	 * this method does not support XA, MSSQL doesn't support XA.
	 */
	public void connect(boolean bXA) {
		if (bXA) {
			DefaultLogger.logW("XA not supported.");
		}
		connect();
	}

	@Override
	public short getErrorType(SQLException e) {
		// Only the listed codes give 2; every other code gives 1, with no threshold at 17000.
		short rtn = 2;

		int errorCode = e.getErrorCode();
		DefaultLogger.logE("SQL ERROR CODE[{}]", errorCode);
		switch (errorCode) {
		case 1:// ORA-00001: unique constraint
		case 1400://ORA-01400: mandatory column
			rtn = 1;
			break;

		case 17002://ORA-17002: IO exception
		case 3113:// ORA-03113: end-of-file on communication channel
		case 3114://ORA-03114: not connected to ORACLE
		case 1033://ORA-01033: ORACLE initialization or shutdown in progress
		case 12505://ORA-12505: TNS:listener does not currently know of SID given in connect
		case 1000://ORA-01000: maximum open cursors exceeded
		case 1653://ORA-01653: table cannot be extended
		case 1654://ORA-01654: index cannot be extended
			rtn = 2;
			break;

		default:
			rtn = 1;
			break;
		}

		return rtn;
	}

	@Override
	public String toString() {
		return SqlserverDatabase.class.getName() + ":" + this.hashCode();
	}

    public String getConnectionString(DBCommon commonArgs) {
    	String strConnection = "";
	    System.out.println(this.jdbcDriverType);
		// The switch reads _JDBC_TYPE from the settings, and the jdbcDriverType field is not
		// assigned in this method.
		switch(commonArgs._JDBC_TYPE) {
			case 1:
			case 2:
			case 3:
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("jdbc type is set to " +  this.jdbcDriverType + ". change to 4");
				}
			} //do no break;
			case 4: {
				//jdbc:sqlserver://servername[\instancename][:port];database=databasename
				strConnection = "jdbc:sqlserver://" + commonArgs._MASTER_HOST
					+ ":" + commonArgs._MASTER_PORT 
					+ ";databaseName=" + commonArgs._SID;
				if(commonArgs._BACKUP_HOST != null && commonArgs._BACKUP_HOST.trim().length() > 0
					&& !commonArgs._MASTER_HOST.equalsIgnoreCase(commonArgs._BACKUP_HOST)) {
					strConnection = strConnection + ";failoverPartner=" + commonArgs._BACKUP_HOST;
				}
				break;
			}
			case 5: {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + commonArgs._CONNECTION_URL + "]");
				}
				// A blank custom URL falls back to the bare master host; a value already starting
				// with "jdbc" is used as is.
				if(commonArgs._CONNECTION_URL == null || commonArgs._CONNECTION_URL.trim().length() <= 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + commonArgs._MASTER_HOST + "]");
					}
					strConnection = "jdbc:sqlserver://" + commonArgs._MASTER_HOST;
				} else {
					if(commonArgs._CONNECTION_URL != null && commonArgs._CONNECTION_URL.startsWith("jdbc")) {
						strConnection = commonArgs._CONNECTION_URL;
					} else {
						strConnection = "jdbc:sqlserver://" + commonArgs._CONNECTION_URL;
					}
				}
			}
		}
		
		// Each token is appended after a semicolon, so "encrypt=true&loginTimeout=10" adds
		// ";encrypt=true;loginTimeout=10"; types outside 1 to 5 get parameters appended to an
		// empty string.
		if (commonArgs._PARAMETER != null && commonArgs._PARAMETER.trim().length() > 0) {
			String[] tokens = commonArgs._PARAMETER.split("&");
			for (int i = 0; i < tokens.length; i++) {
				String[] elements = null;
				if (tokens[i] == null || (elements = tokens[i].split("=")) == null) continue;
					strConnection = strConnection + ";" + tokens[i];
			}
		}
		return strConnection;
	}
	
	/**
	 * get database type code
	 */
	public int getDBType(){
		return 3;
	}
}
