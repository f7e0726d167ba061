/*
 * Builds Oracle JDBC connection strings from DBCommon settings and opens a connection either
 * through an OCI connection pool (driver type 2) or through a thin-driver OracleDataSource.
 * getConnectionString records the driver type and copies key=value pairs from _PARAMETER into
 * extraProperties, and connect reads both when it builds the data source or pool. connect keeps
 * retrying failures it classifies as transient, using getErrorType to sort SQL errors, and stops
 * at once on the rest. close releases the connection and the pool and clears conn and connected,
 * so a later connect opens a fresh connection.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.SocketTimeoutException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;
import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.sql.BLOB;

public class OracleDatabase extends AbstractDatabaseImpl {

	/**
	 * Connection method codes: connect sets CONNECT_ODS after a thin-driver connection, and close
	 * closes only the connection when the method is CONNECT_ODPS, otherwise the data source and
	 * pool as well.
	 */
	private static final int CONNECT_JDBC = 1;
	private static final int CONNECT_ODS = 2;
	private static final int CONNECT_ODPS = 3;

	private int connectionMethod = CONNECT_JDBC;
	/**
	 * Created on the first attempt and reused by later retries, because connect only builds a new
	 * one while the field is null.
	 */
	private OracleDataSource ods = null;
	private OracleOCIConnectionPool ociPool = null;

	/**
	 * Filled by getConnectionString from _PARAMETER and handed to the thin data source as
	 * connection properties.
	 */
	protected Properties extraProperties = new Properties();

	public OracleDatabase(DBCommon commonArgs) {
		init(commonArgs);
	}

	/**
	 * connect without XA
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
					// Driver type 2 goes through the OCI pool, which is created once and reused;
					// every other type uses the thin data source.
					if(this.jdbcDriverType == 2) {
						if(ociPool == null) {
							ociPool = new OracleOCIConnectionPool(this.user, this.password, this.dbUrl, null);
						}
						conn = ociPool.getConnection();
					} else { //JDBC_THIN
						if(ods == null) {
							ods = new OracleDataSource();
						}
						ods.setDriverType("thin");
						ods.setURL(this.dbUrl);
						ods.setNetworkProtocol("tcp");
						ods.setUser(this.user);
						ods.setPassword(this.password);
						// The login timeout is set only when no oracle.net.CONNECT_TIMEOUT
						// property was supplied, so an explicit property takes precedence over
						// loginTimeout.
						if(this.extraProperties == null || this.extraProperties.getProperty("oracle.net.CONNECT_TIMEOUT") == null) {
							ods.setLoginTimeout(loginTimeout);
						}
						ods.setConnectionProperties(this.extraProperties);
						conn = ods.getConnection();
						connectionMethod = CONNECT_ODS;
					}

					connected = true;
					// A successful attempt clears the failure recorded by an earlier retry.
					_ex = null;
				}
			} catch (Exception ex) {
				_ex = ex;
				DefaultLogger.logE("error info." + "["+ex.getClass().getName()+"]" + "["+ex.getMessage()+"]");
				DefaultLogger.logE(ex, ex.getMessage());

				// Connection errors are retried unless their root cause is a socket timeout; an
				// SQLException is retried only when getErrorType returns 2 and its code is not
				// 1017 or 28000; any other exception stops the loop.
				if (Utility.isDBConnectionError(ex)) {
					Throwable cause = Utility.findCause(ex);
					if (cause instanceof SocketTimeoutException) {
						DefaultLogger.logE("connect timeout. stop retry.");
						bRetryable = false;
					} else {
						bRetryable = true;
					}
				} else {
					if (ex instanceof SQLException) {
						short errorType = getErrorType((SQLException)ex);

						if (errorType == 2) {
							int errorCode = ((SQLException)ex).getErrorCode();
							switch (errorCode) {
								case 1017://ORA-01017: invalid username/password; logon denied
								case 28000://ORA-28000: the account is locked
									bRetryable = false;
									break;
								default:
									bRetryable = true;
									break;
							}
						} else {
							bRetryable = false;
						}
					} else {
						bRetryable = false;
					}
				}

				// Non-retryable errors set bExit so the loop stops at once.
				if (!bRetryable) {
					bExit = true;
				} else {
					// With a limit of 3, for example, the third retryable failure sets bExit
					// before the sleep, giving three attempts and two waits.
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
		// A non-retryable failure is reported here; only an exhausted retry count reaches the
		// second check.
		if (!connected && !bRetryable) {
			DefaultLogger.logE("unrecoverable error. stop retry");
			return;
		} if (!connected && bExit) {
			DefaultLogger.logE("reached max retry count during connecting");
			return;
		} else if (connected) {
			DefaultLogger.logN("connected to database.");
		}
	}

	/**
	 * this method does not support XA.
	 */
	public void connect(boolean bXA) {
		// The flag is only logged; the connection is always opened without XA.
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
		// Listed codes map to 1 or 2; any other code is 2 above 17000 and 1 otherwise, so 942
		// gives 1 and 17008 gives 2.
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
		case 12514:// ora error for service_name
		case 1000://ORA-01000: maximum open cursors exceeded
		case 1653://ORA-01653: table cannot be extended
		case 1654://ORA-01654: index cannot be extended
			rtn = 2;
			break;
		default:
			if (errorCode > 17000) {
				rtn = 2;
			}
			else {
				rtn = 1;
			}
			break;
		}

		return rtn;
	}

	public String getConnectionString(DBCommon commonArgs) {
		// Stored in the field because connect uses it to choose between the OCI pool and the thin
		// data source.
		jdbcDriverType = commonArgs._JDBC_TYPE;
		String connectionString = "";
		switch (jdbcDriverType) {
		// Type 1 falls through to the type 4 descriptor; type 3 and unlisted values leave the
		// string empty.
		case 1:
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("jdbc type is set to 1. change to 4");
			} //do no break;
		case 4:
		{
			String masterip = commonArgs._MASTER_HOST;
			String backupip = commonArgs._BACKUP_HOST;
			if (backupip == null || backupip.trim().length() == 0) {
				backupip = masterip;
			}
			int masterport = commonArgs._MASTER_PORT;
			int backupport = commonArgs._BACKUP_PORT;
			// a negative backup port falls back to the master port
			if (backupport < 0) {
				backupport = masterport;
			}
			String sid = commonArgs._SID;

			// For master db1:1521, a blank backup host and port -1, the descriptor lists db1:1521
			// twice, then any extra addresses, load balancing, failover and the service name.
			StringBuffer url = new StringBuffer();
			url.append("(DESCRIPTION = (ADDRESS=(PROTOCOL=TCP)(HOST=");
			url.append(masterip).append(")(PORT=").append(masterport);
			url.append(")) (ADDRESS=(PROTOCOL=TCP)(HOST=").append(backupip).append(")(PORT=");
			url.append(backupport).append(")) ");
			if (commonArgs.extras != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("extra db host info ... " + commonArgs.extras.length);
				}
			}
			// Each extra entry adds one more address from its own backup host and port, without
			// the blank or negative fallbacks used above.
			for (int i = 0; commonArgs.extras != null && i < commonArgs.extras.length; i++) {
				String host = commonArgs.extras[i]._BACKUP_HOST;
				int port = commonArgs.extras[i]._BACKUP_PORT;
				url.append("(ADDRESS=(PROTOCOL=TCP)(HOST=")
					.append(host).append(")(PORT=")
					.append(port).append(")) ");
			}

			url.append("(LOAD_BALANCE=ON) (FAILOVER_MODE=(TYPE=SELECT)(METHOD=BASIC)");
			url.append("(RETRIES=180)(DELAY=5)) (CONNECT_DATA = (SERVICE_NAME = ");
			url.append(sid).append(")))");

			String jdbcURL = url.toString();

			connectionString = "jdbc:oracle:thin:@" + jdbcURL;

			// Parameters become connection properties rather than URL text; a token without
			// exactly one '=' is skipped, so "a=b&c&d=e=f" keeps only a.
			if(commonArgs._PARAMETER != null) {
				String[] tokens = commonArgs._PARAMETER.split("&");
				for(int i=0; i< tokens.length; i++) {
					String[] elements = null;
					if(tokens[i] == null || (elements = tokens[i].split("=")) == null) continue;
					if(elements.length != 2) continue;
					this.extraProperties.put(elements[0], elements[1]);
				}
			}

		}
		break;
		case 2:
		{
			// The OCI URL carries only the SID as the net service name.
			String sid = commonArgs._SID;
			connectionString = "jdbc:oracle:oci:@" + sid;
		}
		break;
		case 5:
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + commonArgs._CONNECTION_URL + "]");
			}

			// A blank custom URL falls back to the master host; the thin prefix is added unless
			// the value already starts with it.
			if (commonArgs._CONNECTION_URL == null || commonArgs._CONNECTION_URL.trim().length() <= 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + commonArgs._MASTER_HOST + "]");
				}

				if (commonArgs._MASTER_HOST != null && commonArgs._MASTER_HOST.startsWith("jdbc:oracle:thin:@")) {
					connectionString = commonArgs._MASTER_HOST;
				} else {
					connectionString = "jdbc:oracle:thin:@" + commonArgs._MASTER_HOST;
				}
			} else {
				if (commonArgs._CONNECTION_URL.startsWith("jdbc:oracle:thin:@")) {
					connectionString = commonArgs._CONNECTION_URL;
				} else {
					connectionString = "jdbc:oracle:thin:@" + commonArgs._CONNECTION_URL;					
				}
			}
			break;
		}

		return connectionString;
	}

	@Override
	public void close() {
		try {
			if (this.connectionMethod != CONNECT_ODPS) {
				if (conn != null) {
					conn.close();
				}
				if (ods != null) {
					ods.close();
				}
				if (ociPool != null) {
					ociPool.close();
				}
			} else {
				if (conn != null) {
					conn.close();
				}
			}
		} catch (Exception ex) {
			DefaultLogger.logE(ex, ex.getMessage());
		} finally {
			// Clearing conn and connected lets connect open a new connection; ods is kept and
			// reused.
			conn = null;
			ociPool = null;
			connected = false;
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("disconnect");
			}
		}
	}

	@Override
	public Blob createEmptyBlob() throws SQLException {
		// The temporary BLOB is tied to the current connection for the session, so connect must
		// have succeeded first.
		return BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
	}
	
	/**
	 * get database type code
	 */
	public int getDBType(){
		return 0;
	}
}
