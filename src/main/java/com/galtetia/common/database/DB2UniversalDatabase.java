/*
 * Builds a DB2 JDBC URL from the DBCommon settings and opens the connection through a single
 * driver class, whatever jdbcDriverType holds. getConnectionString records the type but changes
 * only the URL shape. connect then loads the one driver, retries up to MAX_RETRY_COUNT times with
 * RETRY_INTERVAL waits, and leaves the outcome in connected, conn and _ex instead of throwing.
 * getErrorType splits SQL error codes into two result values.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * @className : DB2UniversalDatabase
 * @description : DB2 Universal 드라이버용 DB 핸들러 클래스
 * 
 */
public class DB2UniversalDatabase extends AbstractDatabaseImpl {
    
    /**
     * @method getConnectionString(DBCommon common)
     * @description : DB 컨넥션 스트링 조회
     * @param (DBCommon) common DB정보(common)
     * @return 컨넥션 스트링
     */
    public String getConnectionString(final DBCommon common) {
        String url = "";
        this.jdbcDriverType = common._JDBC_TYPE;
        switch (this.jdbcDriverType) {
          case 1    :  // jdbc/odbc bridge
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is set to 1. change to 4");
            }             
            // Type 1 keeps its value and gets the same URL as type 4. Because connect ignores the
            // type, both behave identically here.
            url = "jdbc:db2://"+common._MASTER_HOST+":"+common._MASTER_PORT+"/"+common._SID;
            break;
          case 4    :
            url = "jdbc:db2://"+common._MASTER_HOST+":"+common._MASTER_PORT+"/"+common._SID;
            break;  
          case 2    :
            // Type 2 yields a host-less URL; for example, SID S becomes jdbc:db2:S.
            url = "jdbc:db2:"+common._SID;
            break;
          case 5    :
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + common._CONNECTION_URL+"]");
            }
            // A null or whitespace-only custom URL drops back to the master host alone, without
            // port or SID.
            if(common._CONNECTION_URL == null || common._CONNECTION_URL.trim().length() <= 0) {
                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + common._MASTER_HOST+"]");
                }               
                url = "jdbc:db2://"+common._MASTER_HOST;
            } else {
                url = "jdbc:db2://"+common._CONNECTION_URL;
            }
            break;
          default:
            break;
        }
        // No _PARAMETER values are appended, so the URL ends exactly as built above.
        return url;
    }

    /**
     * Constructor
     * @param (DBCommon) common DB정보
     */
    public DB2UniversalDatabase(DBCommon common) {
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
        
        // The loop exits on success or once retryCount reaches MAX_RETRY_COUNT. The break below
        // also leaves it on that last failure without sleeping.
        while(!this.connected && !isMaxRetryCount) {
            try {
                // A non-null conn is left untouched, and no new attempt is made for it.
                if(this.conn == null) {

                    // The same driver class is loaded for every jdbcDriverType, type 5 included,
                    // which is why the type affects only the URL.
                    Class driverClass = Class.forName("com.ibm.db2.jcc.DB2Driver");
                    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("driver class[" + driverClass.getName() + "]");
                    }                   
                    this.conn = DriverManager.getConnection (this.dbUrl, this.user, this.password);
                    this.connected = true;
                    _ex = null;
                }
            } catch(Exception e) {
                // The last exception is kept so that callers can see why connected stayed false.
                this._ex = e;
                DefaultLogger.logE("error info.["+e.getClass().getName()+"]["+e.getMessage()+"]");
                DefaultLogger.logE(e, e.getMessage());
                // For example, with a limit of 3, the first two failures sleep RETRY_INTERVAL
                // milliseconds each and the third ends the loop.
                retryCount++;
                if(retryCount >= MAX_RETRY_COUNT) {
                    isMaxRetryCount = true;
                }
                if(!isMaxRetryCount) {
                    try {
                        DefaultLogger.logE(e, "retry connect after "+RETRY_INTERVAL+" milli seconds ");
                        // An interrupt during the wait is swallowed, so the next attempt starts
                        // immediately.
                        Thread.sleep(RETRY_INTERVAL);
                    } catch(Exception ex) {
                    }
                } else {
                    break;
                }
            }
        }
        
        // Running out of retries is only logged; the method still returns normally.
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
        // XA is not set up; true only adds a warning before the ordinary connect.
        if (isXaConn){
            DefaultLogger.logW("XA not supported.");
        }
        this.connect();
    }

    @Override
    public short getErrorType(SQLException e) {
        int code = e.getErrorCode();
        DefaultLogger.logE("SQL ERROR CODE[{}]", code);
        // The eight codes grouped below return 2, and any other code returns 1, so the explicit 1
        // and 1400 cases equal the default.
        switch(code) {
          case 1    :
          case 1400  :
              return 1;
          case 1000    :
          case 1033    :
          case 1653    :
          case 1654    :
          case 3113    :
          case 3114    :
          case 12505 :
          case 17002 :
              return 2;
          default:
            return 1;
        }
    }

    @Override
    public String toString() {
        // Appends hashCode to the fully qualified class name.
        return DB2UniversalDatabase.class.getName() + ":" + this.hashCode();
    }
    
    /**
     * @method getDBType()
     * @description : DB-TYPE 조회
     * @return (int)DB_TYPE
     */
    public int getDBType() {
        // Fixed type code 10, distinct from the 1 and 7 of the other DB2 handlers.
        return 10;
    }
}
