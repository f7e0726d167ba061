package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Builds a single-host-list MySQL URL and connects through DriverManager with a fixed retry count
 * and interval.
 */
public class MysqlDatabase extends AbstractDatabaseImpl {

	public MysqlDatabase(DBCommon commonArgs) {
		init(commonArgs);
	}

	/**
	 * connect without XA, Mysql doesn't support XA.
	 */
	@Override
	public void connect() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("try to connect : " + this.dbUrl + "," + this.user);
		} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("try to connect : " + this.dbUrl + "," + this.user);
		}

		boolean bExit = false;
		int retryCount = 0;

		// The loop ends either on success or once MAX_RETRY_COUNT failures have been counted; with
		// a limit of 3 there are three attempts and two sleeps.
		while (!connected && !bExit) {
			try {
				// A non-null conn skips the attempt, so an existing connection that is not marked
				// connected would spin this loop without counting retries.
				if (conn == null) {
					Class.forName("com.mysql.jdbc.Driver").newInstance();
					DriverManager.setLoginTimeout(loginTimeout);
					conn = DriverManager.getConnection(this.dbUrl, this.user, this.password);
					connected = true;
				}
			} catch (Exception ex) {
				_ex = ex;
				DefaultLogger.logE("error info." + "["+ex.getClass().getName()+"]" + "["+ex.getMessage()+"]");
				DefaultLogger.logE(ex, ex.getMessage());
				retryCount++;
				// Every exception counts toward the limit here; unlike the other databases there
				// is no split into retryable and fatal errors.
				if (retryCount >= MAX_RETRY_COUNT) {
					bExit = true;
				}

				if (!bExit) {
					try {
						DefaultLogger.logE(ex,"retry connect after " + RETRY_INTERVAL + " milli seconds " );
						Thread.sleep(RETRY_INTERVAL);
					} catch (Exception exp1) {
						//it doesn't matter
					}
				}
			}
		}

		// Failure leaves the last exception in _ex and returns normally, so callers must check the
		// connected flag or _ex.
		if (!connected && bExit) {
			DefaultLogger.logE("stop since max retry conut reached.");
			return;
		} else if (connected) {
			DefaultLogger.logN("connected to database.");
		}
	}

	/**
	 * this method does not support XA, Mysql doesn't support XA.
	 */
	public void connect(boolean bXA) {
		if (bXA) {
			DefaultLogger.logW("XA not supported.");
		}
		connect();
	}

	/**
	 * return error type
	 * 
	 * @param e the SQL exception to classify
	 */
	@Override
	public short getErrorType(SQLException e) {
		short rtn = 2;

		int errorCode = e.getErrorCode();
		DefaultLogger.logE("SQL ERROR CODE[{}]", errorCode);
		switch (errorCode) {
		// These labels are Oracle codes matched against MySQL vendor codes, so a MySQL code that
		// happens to share the number takes the same branch.
		case 1: // ORA-00001: unique constraint
		case 1400: // ORA-01400: mandatory column
			rtn = 1;
			break;
		case 1000:// ORA-01000: maximum open cursors exceeded
		case 17002: // ORA-17002: IO exception
		case 3113: // ORA-03113: end-of-file on communication channel
		case 3114: // ORA-03114: not connected to ORACLE
		case 1033: // ORA-01033: ORACLE initialization or shutdown in progress
		case 12505: // ORA-12505: TNS:listener does not currently know of SID given in connect
		case 1653: // ORA-01653: table cannot be extended
		case 1654: // ORA-01654: index cannot be extended
			rtn = 2;
			break;
		default:
			// Any other code above 17000 is treated as type 2 and everything else as type 1.
			if (errorCode > 17000) {
				rtn = 2;
			} else {
				rtn = 1;
			}
			break;
		}

		return rtn;
	}

	@Override
	public String toString() {
		return MysqlDatabase.class.getName() + ":" + this.hashCode();
	}

	public String getConnectionString(DBCommon commonArgs) {
		jdbcDriverType = commonArgs._JDBC_TYPE;
		String str = "";
		// Types 1 to 3 fall through into type 4 and build the same URL; any other value leaves the
		// URL empty before parameters are added.
		switch (jdbcDriverType) {
			case 1:
			case 2:
			case 3:
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("jdbc type is set to 1. change to 4");
				} //do no break
			case 4:
				{
					String masterip = commonArgs._MASTER_HOST;
					String backupip = commonArgs._BACKUP_HOST;
					if (backupip == null || backupip.trim().length() == 0) {
						backupip = masterip;
					}
					int masterport = commonArgs._MASTER_PORT;
					// A backup without its own port (none configured) uses the master's.
					int backupport = commonArgs._BACKUP_PORT > 0 ? commonArgs._BACKUP_PORT : masterport;
					String sid = commonArgs._SID;
					StringBuffer masterConnectURL = new StringBuffer();
					masterConnectURL.append("jdbc:mysql://").append(masterip).append(":").append(masterport).append(",")
							.append(backupip).append(":").append(backupport).append("/");
					masterConnectURL.append(sid);
					str = masterConnectURL.toString();
				}
				break;
			case 5:
				if (commonArgs._CONNECTION_URL != null && commonArgs._CONNECTION_URL.startsWith("jdbc")) {
					str = commonArgs._CONNECTION_URL;
				} else {
					str = "jdbc:mysql://" + commonArgs._CONNECTION_URL;
				}
				break;
		}

		if (commonArgs._PARAMETER != null && commonArgs._PARAMETER.trim().length() > 0) {
			String[] tokens = commonArgs._PARAMETER.split("&");
			for (int i = 0; i < tokens.length; i++) {
				String[] elements = null;
				// split never returns null, so every token, even an empty one, is appended.
				if (tokens[i] == null || (elements = tokens[i].split("=")) == null) continue;
				// The first token gets "?" and the rest "&", so a URL that already carries a query
				// string gets a second "?".
				if(i == 0) {
					str = str + "?" + tokens[i];
				} else {
					str = str + "&" + tokens[i];
				}
			}
		}
		return str;
	}

	@Override
	public void commit() {
		try {
			// A commit on an auto-commit connection is skipped and only logged.
			if (!conn.getAutoCommit()) {
				conn.commit();
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("autocommit mode doesn't support commit command");
				}
			}
		} catch (Exception ex) {
			DefaultLogger.logE(ex, "failed to commit ");
			throw new RuntimeException("failed to commit", ex);
		}
	}
	
	/**
	 * get database type code
	 */
	public int getDBType(){
		return 6;
	}
}
