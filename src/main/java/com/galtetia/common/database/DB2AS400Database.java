/*
 * Builds an AS400 JDBC URL from the DBCommon settings, opens a DriverManager connection with a
 * bounded retry loop, and sorts SQL error codes into two classes. getConnectionString stores the
 * driver type in jdbcDriverType, which connect later reads to decide whether to load the AS400
 * driver class. connect uses the inherited dbUrl, user and password, and it reports the outcome
 * only through connected, conn and _ex, never by throwing.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;

import java.sql.Blob;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * @className : DB2AS400Database
 * @description : AS400용 DB 핸들러 클래스
 * 
 */
public class DB2AS400Database extends AbstractDatabaseImpl {
	
	/**
	 * @method getConnectionString(DBCommon common)
	 * @description : DB 컨넥션 스트링 조회
	 * @param (DBCommon) common DB정보(common)
	 * @return 컨넥션 스트링
	 */
	public String getConnectionString(final DBCommon common) {
		String url = "";
		// The type is kept in the field so that connect can load a matching driver class. Any type
		// other than 1, 2, 4 or 5 leaves the URL empty.
		this.jdbcDriverType = common._JDBC_TYPE;
		switch (this.jdbcDriverType) {
		  // Type 1 only logs and then falls through to the type-4 URL, and jdbcDriverType stays 1.
		  case 1    :
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is set to 1. change to 4");
            }
            // 타입 4 처리로 이어짐
		  case 4    :
			url = "jdbc:as400://"+common._MASTER_HOST+":"+common._MASTER_PORT+"/"+common._SID;
			break;
		  case 2    :
			url = "jdbc:as400:"+common._SID;
			break;
		  case 5    :
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + common._CONNECTION_URL+"]");
			}
			// A null or whitespace-only custom URL falls back to the bare master host, with no
			// port or SID.
			if(common._CONNECTION_URL == null || common._CONNECTION_URL.trim().length() <= 0) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + common._MASTER_HOST+"]");
				}
				url = "jdbc:as400://"+common._MASTER_HOST;
			} else {
				url = "jdbc:as400://"+common._CONNECTION_URL;
			}
			break;
		  default:
			break;
		}
		// 추가 파라미터(a=b&c=d)를 ';' 구분자로 붙임
		if (common._PARAMETER != null && common._PARAMETER.trim().length() > 0){
			// Each '&'-separated piece is appended unchanged after a ';'. So "a=b&&c=d" adds
			// ";a=b;;c=d", because the empty middle piece still adds a lone ';'.
			String[] temp = common._PARAMETER.split("&");
			for (int ii = 0; ii < temp.length; ii++){
				if (temp[ii] != null){
					String[] itemTemp = temp[ii].split("=");
					itemTemp = null;
					url += ";"+temp[ii];
				}
			}
		}
		return url;
	}

	/**
     * Constructor
     * @param (DBCommon) common DB정보
     */
	public DB2AS400Database(DBCommon common) {
		super();
		init(common);
	}
	
    /**
     * @method connect()
     * @description : DB 컨넥션
     */
	@Override
	public void connect() {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("try to connect : " + this.dbUrl+","+this.user);
		} else if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("try to connect : " + this.dbUrl+","+this.user);
		}
		int retryCount = 0;
		boolean isMaxRetryCount = false;
		// The loop ends on success or after MAX_RETRY_COUNT failures. If that limit were 3, three
		// attempts would run with two RETRY_INTERVAL sleeps between them.
		while(!this.connected && !isMaxRetryCount) {
			try {
				// An existing conn is never replaced. Type 5 loads no driver class and leaves
				// DriverManager to find a registered driver for the URL.
				if(this.conn == null) {
					if (this.jdbcDriverType == 4){
						Class driverClass = Class.forName("com.ibm.as400.access.AS400JDBCDriver");
					}else if (this.jdbcDriverType == 1){
						Class driverClass = Class.forName("com.ibm.as400.access.AS400JDBCDriver");
					}else if (this.jdbcDriverType == 2){
						Class driverClass = Class.forName("com.ibm.as400.access.AS400JDBCDriver");
					} 
					this.conn = DriverManager.getConnection (this.dbUrl, this.user, this.password);
					this.connected = true;
					_ex = null;
				}
			} catch(Exception e) {
				// The last failure stays in _ex so that callers can inspect it after connect
				// returns without connected set.
				this._ex = e;
				DefaultLogger.logE("error info.["+e.getClass().getName()+"]["+e.getMessage()+"]");
				DefaultLogger.logE(e, e.getMessage());
				retryCount++;
				if(retryCount >= MAX_RETRY_COUNT) {
					isMaxRetryCount = true;
				}
				if(!isMaxRetryCount) {
					try {
						DefaultLogger.logE(e, "retry connect after "+RETRY_INTERVAL+" milli seconds ");
						Thread.sleep(RETRY_INTERVAL);
					} catch(Exception ex) {
					}
				} else {
					break;
				}
			}
		}
		
		// Reaching the limit only logs, and the method returns normally either way.
		if(!this.connected && isMaxRetryCount) {
			DefaultLogger.logE("stop since max retry conut reached.");
			return;
		}
	}

    /**
     * @method connect(boolean isXaConn)
     * @description : DB 컨넥션
     * @param (boolean)isXaConn
     * - XA 컨넥션(분산 트랜젝션) 생성 여부(true/false)
     */
	public void connect(boolean isXaConn){
		// The flag only adds a warning, and the same plain connect runs in both cases.
		if (isXaConn){
			DefaultLogger.logW("XA not supported.");
		}
		this.connect();
	}

	@Override
	public short getErrorType(SQLException e) {
		int code = e.getErrorCode();
		DefaultLogger.logE("SQL ERROR CODE[{}]", code);
		// Returns 2 for the eight codes grouped below and 1 for everything else, so the explicit 1
		// and 1400 cases match the default.
		switch(code) {
		  case 1	 :
		  case 1400  :
			  return 1;
		  case 1000	 :
		  case 1033	 :
		  case 1653	 :
		  case 1654	 :
		  case 3113	 :
		  case 3114	 :
		  case 12505 :
		  case 17002 :
			  return 2;
		  default:
			return 1;
		}
	}

	@Override
	public String toString() {
		return DB2AS400Database.class.getName() + ":" + this.hashCode();
	}

	@Override
	public Blob createEmptyBlob() throws SQLException {
		// Every call fails with an SQLException, so this handler never creates an empty Blob.
		throw new SQLException("not supported in ISM");
	}
	
	/**
     * @method getDBType()
     * @description : DB-TYPE 조회
     * @return (int)DB_TYPE
     */
	public int getDBType() {
		// Fixed type code 7; the sibling DB2 handlers return 1 and 10.
		return 7;
	}
}
