/*
 * Opens JDBC connections to an Altibase database and classifies its SQL errors. connect loads the
 * driver and retries failed logins, using getErrorType to decide whether an SQLException is worth
 * another attempt. getConnectionString builds the URL from the master, backup and extra hosts in
 * DBCommon.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.SocketTimeoutException;
import java.sql.Blob;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Altibase 용 Database Wrapper 클래스.
 */
public class AltibaseDatabase extends AbstractDatabaseImpl {

	
	/**
	 * This is the DBCommon JDBC type that getConnectionString handles in case 5, where the
	 * configured URL is used as given.
	 */
	public final static int THIN_USER_DEFINED = 5;
	
	public AltibaseDatabase(DBCommon common) {
		init(common);
	}

	@Override
	public void connect() {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("try to connect : " + this.dbUrl + ","
					+ this.user + ",********");
		} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("try to connect : " + this.dbUrl + ","
					+ this.user);
		}

		// retry 하지 않는 오류가 발생했는지 여부
		boolean finalError = false;
		int retry = 0;
		// Each pass makes one attempt. With MAX_RETRY_COUNT 3 and only retryable failures, there
		// are three attempts and two sleeps, because the third failure reaches the limit before
		// sleeping.
		while (!this.connected && !finalError) {
			try {
				if (this.conn == null) {
					Class.forName("Altibase.jdbc.driver.AltibaseDriver")
							.newInstance();

					DriverManager.setLoginTimeout(this.loginTimeout);

					this.conn = DriverManager.getConnection(this.dbUrl,
							this.user, this.password);
					this.connected = true;
					// Clearing _ex on success lets ConnectionManager read a null getException() as
					// a good connection.
					this._ex = null;
				}
			} catch (Exception e) {
				this._ex = e;
				DefaultLogger.logE("error info.[" + e.getClass().getName()+ "][" + e.getMessage() + "]");
				DefaultLogger.logE(e, e.getMessage());

				// A connection-level failure is retried unless the cause found by
				// Utility.findCause is a SocketTimeoutException.
				if (Utility.isDBConnectionError(e)) {
					// connection 을 맺을 수 없는 경우.
					// 그 원인이 connection timeout 인지 판단
					Throwable t = Utility.findCause(e);
					if (t instanceof SocketTimeoutException) {
						DefaultLogger.logE("connect timeout. stop retry.");
						finalError = true;
					} else {
						finalError = false;
					}

				} else if (e instanceof SQLException) {
					SQLException se = (SQLException) e;
					short errtype = getErrorType(se);
					finalError = errtype != CommonDatabase.CONNECTION_ERROR;

				} else {
					finalError = true;
				}

				if (finalError) {
					break;
				}

				retry++;

				if (retry >= this.MAX_RETRY_COUNT) {
					break;
				}

				try {

					DefaultLogger.logE(e,
							new StringBuilder()
									.append("retry connect after ")
									.append(this.RETRY_INTERVAL)
									.append(" milli seconds ").toString());

					// An interrupt during this sleep is swallowed, so the next attempt starts at
					// once.
					Thread.sleep(this.RETRY_INTERVAL);
				} catch (Exception ee) {
				}
			}
		}

		if (!connected && finalError) {
			DefaultLogger.logE("unrecoverable error. stop retry");
		} else if (!connected && retry >= this.MAX_RETRY_COUNT) {
			DefaultLogger.logE("reached max retry count during connecting");
		} else if (connected && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("connected to database.");
		}

	}

	/**
	 * The XA flag only triggers a warning; a plain connect follows.
	 */
	public void connect(boolean isXA) {
		if (isXA) {
			DefaultLogger.logW("XA not supported.");
		}
		connect();
	}
	
	
	@Override
	public short getErrorType(SQLException se) {
		// Codes not matched below stay DATA_ERROR, which makes connect stop retrying.
		short ret = CommonDatabase.DATA_ERROR;

		int code = se.getErrorCode();

		DefaultLogger.logE("SQL ERROR CODE[{}]", code);

		switch (code) {
		/* Wrong data type */
		case 1400:
		case 1:
			ret = CommonDatabase.DATA_ERROR;
			break;

		/* network/connection error 시작 */
		case 3113:
		case 3114:
		case 1033:
		case 1000:
		case 1653:
		case 1654:
		case 12505:
		case 12514:
		case 17002:
			/* network/connection error 끝 */
		{
			ret = CommonDatabase.CONNECTION_ERROR;
			break;
		}

		default: {
			// Any unlisted code above 17000 is a connection error, so 17410 gives CONNECTION_ERROR
			// while 942 stays DATA_ERROR.
			if(code > 17000 ) {
				// other errors
				ret = CommonDatabase.CONNECTION_ERROR;

			}
		}

		}

		return ret;
	}

	
	/**
	 * JDBC Connection String 을 얻는다.
	 * 
	 * @param com
	 * @return JDBC Connection String
	 */
	public String getConnectionString(DBCommon com) {
		String connStr = null;

		this.jdbcDriverType = com._JDBC_TYPE;

		switch (this.jdbcDriverType) {
		// Types 1 and 2 fall through to the type 4 URL with no break, but jdbcDriverType stays 1
		// or 2.
		case 1:
		case 2:
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("jdbc type is {}. change to ", this.jdbcDriverType, 
						4);
			}
		case 4:
			String slaveIp = null;
			String masterIp = com._MASTER_HOST;

			// A blank backup host falls back to the master host, and a backup port of 0 or less
			// falls back to the master port.
			if ((slaveIp = com._BACKUP_HOST) == null || slaveIp.trim().length() == 0) {
				slaveIp = masterIp;
			}

			int port = com._MASTER_PORT;

			int slavePort = com._BACKUP_PORT;

			slavePort = (slavePort > 0) ? slavePort : port;

			String sid = com._SID;

			/* host info */
			String allHosts = masterIp + ":" + port + "/" + sid;

			if (!slaveIp.equals(masterIp)) {
				allHosts += "?AlternateServers=(" + slaveIp + ":" + slavePort;
				if (com.extras != null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("extra db host info ... " + com.extras.length);
				}
				for (int i = 0; com.extras != null && i < com.extras.length; i++) {
					/* add additional db host info */
					String ip = com.extras[i]._BACKUP_HOST;
					int slPort = com.extras[i]._BACKUP_PORT;
					allHosts += "," + ip + ":" + slPort;
				}

				allHosts += ")";
			}
			connStr = "jdbc:Altibase://" + allHosts;
			break;
		case 5:
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + com._CONNECTION_URL + "]");
			}
			// If the URL is blank, the bare master host value is returned instead, and it is not a
			// jdbc: URL.
			if (com._CONNECTION_URL != null && com._CONNECTION_URL.trim().length() > 0) {
				connStr = com._CONNECTION_URL;
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + com._MASTER_HOST + "]");
				}
				connStr = com._MASTER_HOST;
			}
			break;
		// Any other type returns null.
		default:
			break;
		}

		return connStr;

	}


	@Override
	public Blob createEmptyBlob() throws SQLException {
		throw new SQLException("not supported in ISM");
	}

	public int getDBType() {
		return 8;
	}

}
