/*
 * Opens a Tibero connection through a reused TbDataSource with bounded retries, builds
 * jdbc:tibero:thin URLs from DBCommon settings, and sorts SQL error codes into type 1 or type 2.
 * For driver types 1 and 4, getConnectionString also fills extraProperties from _PARAMETER, and
 * connect() hands those properties to the data source on every attempt. Beyond connection errors,
 * an SQLException ranked type 2 is retried too. close() resets conn and connected even when
 * closing fails, so a later connect() opens a fresh connection.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.tmax.tibero.jdbc.ext.TbDataSource;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * tibero database interface
 */
public class TiberoDatabase extends AbstractDatabaseImpl {
    
	/**
	 * Created on the first attempt and reused by later attempts and later connect() calls; its
	 * settings are rewritten on each attempt.
	 */
	private TbDataSource tds = null;

	/**
	 * Filled only by getConnectionString for driver types 1 and 4. Entries accumulate across
	 * calls, and a repeated key keeps the last value.
	 */
	protected Properties extraProperties = new Properties();

	public TiberoDatabase(DBCommon dbCommon) {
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
                if (conn == null) {
                	if(tds == null){
                		tds = new TbDataSource();
                	}
                	
                	tds.setDriverType("thin");
                    tds.setURL(dbUrl);
                    tds.setNetworkProtocol("tcp"); // protocol set
                    tds.setUser(this.user);
                    tds.setPassword(this.password);
                    // This data source is given the timeout multiplied by 1000, so a loginTimeout
                    // of 30 reaches it as 30000.
                    tds.setLoginTimeout(this.loginTimeout * 1000);
                    
                    tds.setConnectionProperties(this.extraProperties);
                    conn=tds.getConnection();
                    connected = true;
                    _ex = null;
                }
            } catch (Exception ex) {
                _ex = ex;
                DefaultLogger.logE("error info.[" + ex.getClass().getName() + "][" + ex.getMessage() + "]");
                DefaultLogger.logE(ex, ex.getMessage());
                // A connection error is retried unless its cause is a socket timeout. Any other
                // SQLException is retried when getErrorType ranks it type 2, which also logs its
                // code. Example: a non-connection SQLException with code 17002 is retried, while
                // one with code 1400 ends the loop.
                retryable = Utility.isDBConnectionError(ex);
                if (retryable) {
                    if (Utility.findCause(ex) instanceof SocketTimeoutException) {
                        DefaultLogger.logE("connect timeout. stop retry.");
                        retryable = false;
                    }
                } else if ((ex instanceof SQLException) && (getErrorType((SQLException) ex) == 2)) {
                    // fatal SQL errors are retried
                    retryable = true;
                }

                // Example with a limit of 3: failures one and two sleep RETRY_INTERVAL ms, and the
                // third sets stopRetry so the loop exits without sleeping. An interrupted sleep is
                // ignored.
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

        // The two failure outcomes differ only in the log message; both return with connected
        // false and the last exception in _ex.
        if (!connected && !retryable) {
            DefaultLogger.logE("unrecoverable error. stop retry");
            return;
        } else if (!connected && stopRetry) {
            DefaultLogger.logE("reached max retry count during connecting");
            return;
        }

        // Reached only when connected is true, since both failure branches return above.
        if (connected) {
            DefaultLogger.logN("connected to database.");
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
        // Starts at 1; the listed codes and every code above 17000 give 2. Example: 12514 and
        // 17410 give 2, while 17000 itself is unlisted and not above the bound, so it gives 1, as
        // does 1400.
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
        case 12514: // Oracle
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

        if (error_code > 17000) {
            errType = 2;
        }
        return errType;
    }

    public int getDBType() {
        return 9;
    }

    public String getConnectionString(DBCommon dbCommon) {
        String url = "";
        this.jdbcDriverType = dbCommon._JDBC_TYPE;
        // Types 1 and 4 build a failover address list, type 2 puts the SID straight after the
        // prefix, type 5 uses a user URL, and type 3 or any other value returns an empty string.
        // _PARAMETER never becomes part of the URL here.
        switch (this.jdbcDriverType) {
        case 1:
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is set to 1. change to 4");
            }
            //$FALL-THROUGH$
        case 4:
            String masterIp = dbCommon._MASTER_HOST;
            String slaveIp = dbCommon._BACKUP_HOST;
            // A blank backup host reuses the master host and a negative backup port reuses the
            // master port, so with master hostA:8629 and no backup both ADDRESS entries name
            // hostA:8629. A port of 0 is kept.
            if (slaveIp == null || slaveIp.trim().length() == 0) {
                slaveIp = masterIp;
            }
            int masterPort = dbCommon._MASTER_PORT;
            int slavePort = dbCommon._BACKUP_PORT;
            if (slavePort < 0) {
                slavePort = masterPort;
            }
            String sid = dbCommon._SID;

            // jdbc:tibero:thin:@(DESCRIPTION =(ADDRESS=(HOST=127.0.0.1)(PORT=8629))(CONNECT_DATA=(SERVICE_NAME=xe))
            // (FAILOVER_MODE=(TYPE=select)(METHOD=basic)(RETRIES=10)(DELAY=1))>
            String strUrl = "(DESCRIPTION = (LOAD_BALANCE=ON)(FAILOVER=ON)(" //
                    + "ADDRESS_LIST=" //
                    + "  (ADDRESS=(HOST=" + masterIp + ")(PORT=" + masterPort + "))" //
                    + "  (ADDRESS=(HOST=" + slaveIp + ")(PORT=" + slavePort + ")) ";
            // extra
            if (dbCommon.extras != null && dbCommon.extras.length > 0) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("extra db host info ... " + dbCommon.extras.length);
                }
            }
            // Each extra entry adds one ADDRESS from its backup host and port as given, with no
            // fallback for blank or negative values.
            for (int i = 0; dbCommon.extras != null && i < dbCommon.extras.length; i++) {
                String ip = dbCommon.extras[i]._BACKUP_HOST; // backup host만 고려
                int port = dbCommon.extras[i]._BACKUP_PORT;
                strUrl += " (ADDRESS=(HOST=" + ip + ")(PORT=" + port + ")) ";
            }
            // Closes ADDRESS_LIST and DESCRIPTION, with the SID placed as DATABASE_NAME.
            strUrl += ")" //
                    + "(DATABASE_NAME=" + sid + "))"; //

            url = "jdbc:tibero:thin:@" + strUrl;
            if(dbCommon._PARAMETER != null){
            	// Each &-separated part must split on = into exactly two pieces to become a
            	// property: a=1&b=&c=x=y yields only a=1, since b= splits into one piece and c=x=y
            	// into three.
            	String[] params = dbCommon._PARAMETER.split("&");
            	for(int i=0;i<params.length;i++){
            		if(params[i] == null){
            			continue;
            		}
            		String[] keyValue = params[i].split("=");
            		if(keyValue == null || keyValue.length != 2){
            			continue;
            		}
            		extraProperties.put(keyValue[0], keyValue[1]);
            	}
            }
            	
            break;
        case 2:
            // Type 2 treats _SID as the whole connect target, so a SID of tbdb gives
            // jdbc:tibero:thin:@tbdb.
            url = "jdbc:tibero:thin:@" + dbCommon._SID; // sid
            break;
        case 5:
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("jdbc type is user defined type. So use connection string.[" + dbCommon._CONNECTION_URL + "]");
            }
            // A URL already carrying the jdbc:tibero:thin:@ prefix is kept and any other value
            // gets the prefix. When the URL is null or blank the master host gets the same
            // treatment, and a null master host gives jdbc:tibero:thin:@null.
            if (dbCommon._CONNECTION_URL != null && dbCommon._CONNECTION_URL.trim().length() > 0) {
                if (dbCommon._CONNECTION_URL.startsWith("jdbc:tibero:thin:@")) {
                    url = dbCommon._CONNECTION_URL;
                } else {
                    url = "jdbc:tibero:thin:@" + dbCommon._CONNECTION_URL;
                }
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("connection url is null or blank. use master ip value instead.[" + dbCommon._MASTER_HOST + "]");
                }
                if (dbCommon._MASTER_HOST != null && dbCommon._MASTER_HOST.startsWith("jdbc:tibero:thin:@")) {
                    url = dbCommon._MASTER_HOST;
                } else {
                    url = "jdbc:tibero:thin:@" + dbCommon._MASTER_HOST;
                }
            }
            break;
        default:
            // unknown
            break;
        }

        return url;
    }

    @Override
    public void close() {
        // conn and connected are reset in finally even when close throws, so the next connect()
        // sees a null conn and opens a new connection. The data source in tds is kept.
        try {
            if (conn != null) {
                this.conn.close();
            }
        } catch (Exception  ex) {
            DefaultLogger.logE(ex, ex.getMessage());
        } finally {
            this.conn = null;
            this.connected = false;
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("disconnect");
            }
        }
    }
}
