/*
 * Opens and configures an Informix JDBC connection from a DBCommon. The constructor runs init,
 * which keeps the master and backup database names. connect loads the Informix driver and opens
 * the connection, retrying on connection-type errors. For every JDBC type except 1, it also runs a
 * DATABASE statement through executeConnectQuery, which falls back to the backup name.
 * getConnectionString builds the URL according to the JDBC type and records that type for connect.
 * Auto-commit is kept on, so commit does nothing.
 */
package com.galtetia.common.database;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.SocketTimeoutException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class InformixDatabase extends AbstractDatabaseImpl {

    /**
     * Read by executeConnectQuery; init sets them from _DBNAME and _DBNAME_BACKUP.
     */
    private String dbNameMaster;
    private String dbNameBackup;

    public InformixDatabase(DBCommon props) {
        super();
        init(props);
    }

    /**
     * DBCommon 정보를 읽어 설정한다.
     *
     * @param props
     *            DBCommon
     */
    @Override
    public void init(DBCommon props) {
        super.init(props);
        // The database names are kept per instance for executeConnectQuery, and are also published
        // as JVM-wide system properties.
        this.dbNameMaster = props._DBNAME;
        this.dbNameBackup = props._DBNAME_BACKUP;
        // props._DBNAME must be non-null here, since System.setProperty throws
        // NullPointerException on a null value; getDBCommon guarantees this by rejecting a missing
        // name.
        System.setProperty("db.name.master", props._DBNAME);
        if (props._DBNAME_BACKUP != null) {
            System.setProperty("db.name.backup", props._DBNAME_BACKUP);
        }
    }

    /**
     * Informix에 connect 한다.
     */
    @Override
    public void connect() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("try to connect : " + dbUrl + "," + user + ",****");
        } else {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("try to connect : " + dbUrl + "," + user);
            }
        }

        boolean isConnectError = false; // connect error flag
        boolean stop = false; // flag

        int errCount = 0;

        // A connection is opened only while conn is null. With a retry limit of 3, the first two
        // connection errors each sleep RETRY_INTERVAL ms, and the third sets stop without
        // sleeping, giving three attempts in total.
        while (connected == false && stop == false) {
            try {
                if (conn == null) {
                    Class.forName("com.informix.jdbc.IfxDriver").newInstance();
                    DriverManager.setLoginTimeout(this.loginTimeout);
                    conn = DriverManager.getConnection(this.dbUrl, this.user, this.password);

                    // jdbcDriverType is set by getConnectionString. An exception from the DATABASE
                    // statement leaves connected false and sends this attempt through the retry
                    // logic below.
                    if (this.jdbcDriverType != 1) {
                        executeConnectQuery();
                    }

                    connected = true;
                    _ex = null;
                }
            } catch (Exception e) {
                _ex = e;
                DefaultLogger.logE("error info.[" + e.getClass().getName() + "][" + e.getMessage() + "]");
                DefaultLogger.logE(e, e.getMessage());

                // A SocketTimeoutException found by Utility.findCause turns a connection error
                // into a non-retryable one, so the loop ends on the first timeout.
                isConnectError = Utility.isDBConnectionError(e);
                if (isConnectError == true) {
                    Throwable ce = Utility.findCause(e);
                    if (ce instanceof SocketTimeoutException) {
                        DefaultLogger.logE("connect timeout. stop retry.");
                        isConnectError = false;
                    }
                }

                if (isConnectError) {
                    errCount++;
                    if (errCount >= MAX_RETRY_COUNT) {
                        stop = true;
                    }

                    if (stop == false) {
                        try {
                            DefaultLogger.logE(e, "retry connect after " + RETRY_INTERVAL + " milli seconds ");
                            Thread.sleep(RETRY_INTERVAL);
                        } catch (Exception se) {
                            // sleep 중단은 무시하고 재시도한다.
                        }
                    }
                } else {
                    stop = true;
                }
            }
        }

        // Both exits only log and return, so no exception reaches the caller and connected and _ex
        // record the outcome. The first check catches non-retryable errors; the second catches
        // exhausted retries, where isConnectError is still true.
        if (connected == false && isConnectError == false) {
            DefaultLogger.logE("stop since unrecoverable error happened while trying connecting.");
            return;
        }

        if (connected == false && stop == true) {
            DefaultLogger.logE("stop since max retry conut reached.");
            return;
        }
    }

    /**
     * Informix에 conn 시 실행해야 하는 쿼리를 실행한다.
     *
     * @exception SQLException
     */
    private void executeConnectQuery() throws SQLException {
        Statement stmt = null;

        try {
            stmt = conn.createStatement();
            boolean masterSelected = false;
            // The master name is tried first. If its DATABASE statement fails and a backup name
            // exists, the error is logged and the backup is used; otherwise the error is rethrown.
            if (this.dbNameMaster != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("DATABASE " + this.dbNameMaster);
                }
                try {
                    stmt.executeUpdate("DATABASE " + this.dbNameMaster);
                    masterSelected = true;
                } catch (SQLException me) {
                    if (this.dbNameBackup == null) {
                        throw me;
                    }
                    DefaultLogger.logE(me, me.getMessage());
                }
            }
            if (masterSelected == false && this.dbNameBackup != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("DATABASE " + this.dbNameBackup);
                }
                // The backup DATABASE statement runs only when the master one was not selected.
                stmt.executeUpdate("DATABASE " + this.dbNameBackup);
            }
            stmt.close();
        }

        catch (SQLException e) {
            int err = e.getErrorCode();
            // Error codes 0 and -79784 are only logged and the connection is kept. Any other code
            // closes and nulls conn before rethrowing, so a retry in connect opens a fresh
            // connection.
            if (err == 0 || err == -79784) {
                DefaultLogger.logE(e, e.getMessage());
            } else {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e2) {

                    }
                    conn = null;
                }
                throw e;
            }
        }
    }

    /**
     * Informix에 connect 한다. 트랜잭션 처리를 위한 XA 데이터 source 이용 여부를 파라미터로 받는다.
     *
     * @param isXA
     *            boolean
     */
    public void connect(boolean isXA) {
        // The flag only triggers a warning; both values lead to the same plain connect.
        if (isXA) {
            DefaultLogger.logW("XA not supported.");
        }
        connect();
    }

    /**
     * SQLException 객체의 SQL 오류 코드를 추출해 해당 오류가 DB 작업 중 발생한 오류인지, DB Connect 작업 중
     * 발생한 오류인지 판단해 그 결과값을 반환한다.
     *
     * @param e
     *            SQLException
     * @return short
     */
    @Override
    public short getErrorType(SQLException e) {
        int errorCode = e.getErrorCode();

        DefaultLogger.logE("SQL ERROR CODE[{}]", errorCode);

        // Returns 2 for the second group of codes and 1 for every other code. For example, 3113
        // gives 2 and an unlisted code such as 942 gives 1.
        switch(errorCode) {
        case 1:
        case 1400:
            return 1;
        // disk full 계열 오류도 db connect error로 본다.
        case 1000:
        case 1033:
        case 1653:
        case 1654:
        case 3113:
        case 3114:
        case 12505:
        case 17002:
            return 2;
        default:
            return 1;
        }
    }

    /**
     * Database 객체의 String 형태를 반환한다.
     */
    @Override
    public String toString() {
        // DatabaseFactory.addPool and removePool use this string as the pool key, so both calls
        // must see the same hashCode for the instance.
        return InformixDatabase.class.getName() + ":" + this.hashCode();
    }

    /**
     * Informix jdbc 연결을 위한 connection url을 생성하여 반환한다.
     *
     * @param props
     *            DBCommon
     * @return String
     */
    public String getConnectionString(DBCommon props) {
        StringBuilder url = new StringBuilder();

        // Stores the JDBC type as a side effect; connect later uses it to decide whether to run
        // executeConnectQuery.
        this.jdbcDriverType = props._JDBC_TYPE;
        switch (this.jdbcDriverType) { // jdbc 타입에 따라서 url 형식을 다르게 가져간다.
            case 1:
            case 4: {
                url.append("jdbc:informix-sqli://")
                        .append(props._MASTER_HOST)
                        .append(":")
                        .append(props._MASTER_PORT)
                        .append(":informixserver=")
                        .append(props._SERVER);
                break;
            }

            case 5: {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("jdbc type is user defined type. So use connection string.["+props._CONNECTION_URL+"]");
                }
                // A value that already starts with jdbc is used as is, and any other value gets
                // the Informix prefix. A blank value falls back to the master host, with no port.
                if(props._CONNECTION_URL != null && props._CONNECTION_URL.trim().length() > 0) {
                    if(props._CONNECTION_URL.startsWith("jdbc")) {
                        url.append(props._CONNECTION_URL);
                    } else {
                        url.append("jdbc:informix-sqli://")
                            .append(props._CONNECTION_URL);
                    }
                } else {
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("connection url is null or blank. use master ip value instead.["+props._MASTER_HOST+"]");
                    }
                    url.append("jdbc:informix-sqli://").append(props._MASTER_HOST);
                }
                break;
            }

            // Other types leave the builder empty, so the result is only the parameter part, such
            // as ;a=b, or an empty string.
            default:// 그 외 jdbc 타입은 url을 만들지 않는다.
                break;
        }

        String param = props._PARAMETER;
        if (param != null && param.trim().length() > 0) {
            url.append(";").append(param);
        }

        return url.toString();
    }

    /**
     * Connection 객체의 auto commit 기능을 설정한다. 인자와 관계없이 항상 true로 설정한다.
     *
     * @param autocommit
     *            boolean
     */
    @Override
    public void setAutoCommit(boolean autocommit) {
        try {
            conn.setAutoCommit(true);
        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to set autocommit mode true.");
        }
    }

    /**
     * Datebase 커밋을 행한다.
     */
    @Override
    public void commit() {
        // do nothing
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            // Nothing is committed here; changes rely on the auto-commit mode that setAutoCommit
            // always turns on.
            DefaultLogger.logN("do nothing. assume auto commit mode");
        }
    }

    /**
     * @return Informix DB type 값
     */
    public int getDBType() {
        // Fixed value, independent of props._DB_TYPE.
        return 2;
    }
}
