/*
 * Collects the settings needed to open a database connection by reading the master and backup
 * application entries from a RuleCacheManager. It copies host, port, database name, user,
 * password, fetch and retry values into this instance's public fields. getDBCommon fills the
 * fields of the instance it is called on and returns that same instance. It calls getExtras to add
 * one DBCommon for each application entry from the third onward. DatabaseFactory later reads
 * _DB_TYPE and dbClass to choose the database implementation, and InformixDatabase reads the host,
 * port, server, name, URL and parameter fields to build its connection.
 */
package com.galtetia.common.database;

import com.galtetia.common.Common;
import com.galtetia.common.exception.DBInitException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.Serializable;

/**
 * DB 연결을 위한 정보를 담고 있는 클래스
 */

public class DBCommon implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * DB type.
     */
    public int _DB_TYPE = 0; // oracle

    /**
     * JDBC Type.
     */
    public int _JDBC_TYPE = 3;

    /**
     * The master host and port are required: getDBCommon throws when the server has no non-blank
     * address or the application port is not positive. The backup pair falls back to them when no
     * backup value is found.
     */
    public String _MASTER_HOST = null; /** jdbc master host */
    public int _MASTER_PORT = -1; /** jdbc master port */
    public String _BACKUP_HOST = null; /** jdbc backup host */
    public int _BACKUP_PORT = -1; /** jdbc backup port */

    public String _SID = null; /** oracle sid */
    public String _DBNAME = null; /** informix dbname or db2 database alias name */
    public String _SERVER = null; /** informix server */

    /**
     * getDBCommon does not set this; InformixDatabase uses it only when the JDBC type is 5.
     */
    public String _CONNECTION_URL = null; /** jdbc connection url */
    public String _USER = null; /** db user id */
    public String _PASSWORD = null; /** db password */

    /**
     * Copied from the DB application's parameter by getDBCommon; InformixDatabase appends it to
     * the connection URL after a semicolon.
     */
    public String _PARAMETER = null; // db 추가 파라미터
    /**
     * getDBCommon does not set this; InformixDatabase uses it as the fallback DATABASE name when
     * selecting the master name fails.
     */
    public String _DBNAME_BACKUP = null; //SECONDORY INFORMIX DB NAME
    public int _RETRY_COUNT = 3; // DB CONNECT RETRY COUNT
    public int _RETRY_INTERVAL = 1000; // DB CONNECT FAILED RETRY INTERVAL
    public String _FETCH_PATH = null; //DB FETCH PATH
    public int _FETCH_SIZE = 10000; // jdbc fetch size
    public String _HANDLER_CLASS = null; /** DB 결과별 처리 클래스명 */
    /**
     * Holds one entry per application after the second, and each carries only _BACKUP_HOST and
     * _BACKUP_PORT; it is null when two or fewer entries are given.
     */
    public DBCommon[] extras;

    /**
     * Class name that DatabaseFactory.getCustomDatabase instantiates for the custom DB type;
     * getDBCommon does not set it.
     */
    public String dbClass = null;

    /**
     * Application에 등록된 정보를 기반으로 database와 연결할 때 필요한 정보를 갖는 instance 생성하여 반환하는 method
     * retry interval, count, fetch size와 handler는 현재 설정값을 사용한다.
     * handler: null
     * interval: _RETRY_INTERVAL
     * count: _RETRY_COUNT
     *
     * @param rm
     *            ruleCacheManager에 대한 참조변수
     * @param appInfos
     *            하나 이상의 application 정보를 담고 있는 ApplicationInfo를 배열에 담은 원본정보.
     * @return common database에서 사용하는 정보를 담고 있는 instance
     * @throws DBInitException
     */
    public DBCommon getDBCommon(RuleCacheManager rm, ApplicationInfo appInfos[])
    throws DBInitException {

        // Passes the instance's current retry and fetch settings back in, with _FETCH_SIZE as both
        // the requested and the default count, so the fetch size stays as it was (10000 on a new
        // instance). The fetch path becomes "$ISM_HOME" after Common.replaceEnv.
        return this.getDBCommon(rm, appInfos, null, _RETRY_COUNT, _RETRY_INTERVAL, _FETCH_SIZE, "$ISM_HOME",_FETCH_SIZE);
    }

    /**
     * Application에 등록된 정보를 기반으로 database와 연결할 때 필요한 정보를 갖는 instance 생성하여 반환하는 method
     *
     * @param rm
     * @param appInfos
     * @param handler
     * @param retryCount
     * @param retryInterval
     * @return
     * @throws DBInitException
     */
    public DBCommon getDBCommon(RuleCacheManager rm, ApplicationInfo appInfos[], String handler,
            int retryCount, int retryInterval, int alertCount , String alertPath, int defaultAlertCount) throws DBInitException {
        final String METHOD = "DBCommon.getDBCommon()";
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> " + METHOD);

        if (appInfos == null || appInfos.length < 1) {
            throw new DBInitException(ErrorCode.DB_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
        }

        // The first entry flagged isMaster wins and later flagged entries are ignored; with none
        // flagged, entry 0 is used.
        ApplicationInfo masterAppInfo = null;
        for (int i = 0; i < appInfos.length; i++) {
            if (appInfos[i].isMaster()) {
                masterAppInfo = appInfos[i];
                break;
            }
        }
        ApplicationInfo backupAppInfo = null;

        String code = "";
        if (masterAppInfo == null) {
            //master 지정된 agent가 없으면 첫번쨰를 master로 한다.
            masterAppInfo = appInfos[0];
        }

        Server server = null;
        Application app = null;
        // code holds the id being looked up when the exception occurs, so the error message names
        // the server id or the application id that failed.
        try {
            code = masterAppInfo.getSvrId();
            server = rm.getServer(code);
            code = masterAppInfo.getAppId();
            app = rm.getApplicatgion(code);
        } catch (RuleInterfaceException e) {
            throw new DBInitException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, code, e.getMessage()));
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV(masterAppInfo.toString());
            DefaultLogger.logV(app.toString());
        }


        // _SID and _DBNAME both receive the same name. A null name stops initialization with
        // DB_NO_DBNAME, while a missing server name below is only logged.
        String dbname = app.getDBApplication().getDbName();
        if (dbname != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("DB Name : " + dbname);
            }
            this._SID = dbname;
            this._DBNAME = dbname;
        } else {
            throw new DBInitException(ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
        }

        String server_name = app.getDBApplication().getAppSystemName();
        if (server_name != null) {
            this._SERVER = server_name;
        } else {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("No DB Server Name is registered.");
            }
        }

        String app_userId = app.getAppUserID();
        if (app_userId != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("DB UserID:" + app_userId);
            }
            this._USER = app_userId;
        } else {
            throw new DBInitException(ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
        }

        // A null stored password raises DB_NO_USERPASSWORD. Otherwise it goes through
        // SeedManager.applPassword with the "d" argument: an exception maps to
        // DB_PASSWORD_DECRYPT_FAIL and a null result to DB_PASSWORD_DECRYPT_ERROR, so _PASSWORD is
        // only assigned a non-null value here.
        String app_userPassword = app.getAppUserPwd();
        if (app_userPassword != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("DB Password:****");
            }

            try {
                app_userPassword = SeedManager.applPassword("d", app_userPassword);
            } catch (Exception ex) {
                throw new DBInitException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, app_userPassword));
            }
            if (app_userPassword != null)
                this._PASSWORD = app_userPassword;
            else {
                throw new DBInitException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
            }

        } else {
            throw new DBInitException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
        }


        // The address is trimmed before it is stored, and an all-blank address counts as missing.
        String ip = server.getIpAddress();
        if (ip != null && ip.trim().length() != 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("Master DB Host:" + ip);
            }
            this._MASTER_HOST = ip.trim();
        } else {
            throw new DBInitException(ErrorCode.DB_NO_HOST, ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
        }

        int port = app.getPort();
        if (port > 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("Master DB Port:" + port);
            }
            this._MASTER_PORT = port;
        } else {
            throw new DBInitException(ErrorCode.DB_NO_PORT, ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
        }

        //secondary host, port 지정안되어 있어도 된다. 그럴 경우 primary와 동일하게 처리한다.
        if (appInfos.length > 1) {
            //2개 이상일경우 검색하도록 한다.
            Server backupServer = null;
            Application backupApp = null;
            // An index of -1 means scan entries 1 onward and take the first whose health status is
            // 1 or 4; otherwise the index picks that entry directly. Example: statuses at entries
            // 1 to 3 of 2, 4, 1 with index -1 select entry 2.
            int index = masterAppInfo.getBackupAppIndex();
            if(index == -1) {
                //backup index가 지정되지 않았으면 정상 상태(1 또는 4)인 instance를 찾는다.
                for(int i = 1; i < appInfos.length; i++) {
                    if(appInfos[i].getHealthStatus() == 1 || appInfos[i].getHealthStatus() == 4) {
                        backupAppInfo = appInfos[i];
                        break;
                    }
                }
            } else {
                backupAppInfo = appInfos[index];
            }

            // When no backup entry is chosen, backupServer and backupApp stay null, so the block
            // below is skipped and the fallbacks after it apply.
            if(backupAppInfo != null) {
                try {
                    code = backupAppInfo.getSvrId();
                    backupServer = rm.getServer(code);
                    code = backupAppInfo.getAppId();
                    backupApp = rm.getApplicatgion(code);
                } catch (RuleInterfaceException e) {
                    throw new DBInitException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, code, e.getMessage()));
                }
            }

            // The condition passes when only one of the two lookups returned a value, and the body
            // then reads only the one that was found.
            if (backupServer != null || backupApp != null) {
                //둘중 하나만 있어도 설정한다.
                ip = backupServer != null ? backupServer.getIpAddress() : null;
                // Host and port are taken independently: a found server with no usable port still
                // sets _BACKUP_HOST, and the port is then filled from the master below.
                if (ip != null && ip.trim().length() != 0) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("Backup DB Host:" + ip);
                    }
                    this._BACKUP_HOST = ip.trim();
                }

                port = backupApp != null ? backupApp.getPort() : -1;
                if (port > 0) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("Backup DB Port:" + port);
                    }
                    this._BACKUP_PORT = port;
                }
            }
        }

        // An unset backup host or a negative backup port copies the master value, so with a single
        // application entry both pairs end up equal. Because the method fills this instance,
        // backup values left from an earlier call on the same instance are kept rather than
        // replaced.
        if (_BACKUP_HOST == null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("Secondary DB host(IP) is not registered. use primary ip.");
            }
            this._BACKUP_HOST = this._MASTER_HOST;
        }
        if (_BACKUP_PORT < 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("Secondary DB port is not registered. use primary port.");
            }
            this._BACKUP_PORT = this._MASTER_PORT;
        }

        //db type
        int _dbtype = app.getDBApplication().getDbType();
        // This value decides which implementation DatabaseFactory.getDatabase creates for these
        // settings.
        this._DB_TYPE = _dbtype;
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("db type : " + _dbtype);
        }

        // JDBC 타입 설정
        this._JDBC_TYPE = app.getDBApplication().getJdbcType();

        // A count of 0 is replaced by defaultAlertCount; for example, alertCount 0 with a default
        // of 10000 gives _FETCH_SIZE 10000. Negative counts are stored as given.
        if (alertCount == 0) {
            alertCount = defaultAlertCount;
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("Fetch count is 0. use default fetch count value : " + alertCount);
            }
        }
        this._FETCH_SIZE = alertCount;
        String alertPathTxt = alertPath;
        // Common.replaceEnv runs before the blank check, so a path that becomes null or blank
        // after replacement raises FETCH_FILE_PATH_ERROR.
        alertPathTxt = Common.replaceEnv(alertPathTxt);
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("Fetch Directory:" + alertPathTxt);
        }
        if (alertPathTxt == null || alertPathTxt.trim().isEmpty()) {
            DefaultLogger.logE("Fetch Directory is not set.");
            throw new DBInitException(ErrorCode.FETCH_FILE_PATH_ERROR, ErrorMessage.getMessage(ErrorCode.FETCH_FILE_PATH_ERROR));
        } else {
            _FETCH_PATH = alertPathTxt;
        }


        this._RETRY_COUNT = retryCount;
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("_props._RETRY_COUNT - " + this._RETRY_COUNT);
        }

        this._RETRY_INTERVAL = retryInterval;
        // A null or blank handler leaves _HANDLER_CLASS at its previous value, which is null on a
        // new instance.
        if(handler != null && handler.trim().length() > 0) {
            this._HANDLER_CLASS = handler;
        }

        //extra db info 구성하기
        try {
            // A RuleInterfaceException from the extra lookups is rethrown as DBInitException with
            // the same error code and the original exception as cause.
            this.extras = this.getExtras(rm, appInfos);
        } catch (RuleInterfaceException e) {
            DefaultLogger.logE(e, "failed to get rule cache manager instance");
            throw new DBInitException(e.getErrorCode(), "failed to get rule cache reference", e);
        }

        // db 추가 파라미터
        this._PARAMETER = app.getDBApplication().getDbParameter();


        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            // The password is masked in this trace line, and the extras and _PARAMETER are not
            // listed.
            String buf = "DB_TYPE=" + this._DB_TYPE
                    + ", JDBC_TYPE=" + this._JDBC_TYPE
                    + ", JDBC_M_HOST=" + this._MASTER_HOST
                    + ", JDBC_M_PORT=" + this._MASTER_PORT
                    + ", JDBC_B_HOST=" + this._BACKUP_HOST
                    + ", JDBC_B_PORT=" + this._BACKUP_PORT
                    + ", JDBC_SID=" + this._SID
                    + ", JDBC_DBNAME=" + this._DBNAME
                    + ", JDBC_SERVER=" + this._SERVER
                    + ", DB_USER=" + this._USER
                    + ", DB_PWD=****"
                    + ", DB_PATH=" + this._FETCH_PATH
                    + ", DB_SND_RETRY=" + this._RETRY_COUNT
                    + ", DB_SND_RETRY_INTERVAL=" + this._RETRY_INTERVAL;
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("db connection info ["+buf+"]");
            }
        }

        DefaultLogger.logT("< " + METHOD);

        // Returns this instance itself, so the caller and the receiver share the same filled
        // fields.
        return this;
    }

    /**
     *
     * ruleManager정보를 통해 세번째 이후 application의 db정보를 생성하는 method.
     * @param rm
     * @param appInfos
     * @return
     * @throws RuleInterfaceException
     */
    private DBCommon[] getExtras(RuleCacheManager rm, ApplicationInfo appInfos[]) throws RuleInterfaceException {
        final String METHOD = "DBCommon.getExtras(ApplicationInfo[])";
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> " + METHOD);

        // Entries 0 and 1 are skipped, so extras gets appInfos.length - 2 slots filled from index
        // 2 on. For example, 5 entries give 3 extras built from appInfos[2] to appInfos[4]. Fewer
        // than 3 entries return null.
        DBCommon[] extras = null;
        if (appInfos.length > 2) {
            //extras를 구성하도록 한다.

            extras = new DBCommon[appInfos.length - 2];

            int x = 0;
            Server server = null;
            Application app = null;
            for (int i = 2; i < appInfos.length; i++, x++) {
                // Lookup failures from rm propagate as RuleInterfaceException. Only a failure
                // while reading the address or the port is caught, which leaves host null or port
                // 0.
                app = rm.getApplicatgion(appInfos[i].getAppId());
                server = rm.getServer(appInfos[i].getSvrId());

                String host = null;
                int port = 0;

                try {
                    host = server.getIpAddress();
                } catch (Throwable e) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("Extra DB host is not registered. use primary info.");
                    }
                }

                try {
                    port = app.getPort();
                } catch (Throwable e) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("Extra DB port is not registered. use primary info.");
                    }
                }

                extras[x] = new DBCommon();

                // Each extra DBCommon otherwise keeps its defaults; only its backup host and port
                // carry the entry's values.
                extras[x]._BACKUP_HOST = host;
                extras[x]._BACKUP_PORT = port;
            }
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< " + METHOD);
        return extras;
    }

}
