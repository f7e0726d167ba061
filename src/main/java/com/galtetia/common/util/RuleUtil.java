/*
 * Turns a named instance in the rule cache into database connection settings and, on request, an
 * open connection. getDBCommon reads the app system's first application entry as the master and an
 * optional second one as the backup. It pulls DB name, user, password, host and port from the
 * cached application and server records, and raises an ISMException for each required value that
 * is missing. getDatabase feeds those settings to DatabaseFactory and connects. Both methods
 * depend on the shared cache manager, and each calls init first to make sure it is set.
 */
package com.galtetia.common.util;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

public class RuleUtil {
	/**
	 * Shared cache manager that getDBCommon uses for its system, application and server lookups;
	 * it stays null until an init call succeeds.
	 */
	static RuleCacheManager mgr;
	
	/**
	 * Synchronized so that concurrent first callers create only one manager, and once it exists
	 * later calls do nothing. A failure is logged and rethrown, which leaves mgr null so the next
	 * call tries again.
	 */
	public static synchronized void init() throws ISMException {
		try {
			if (mgr == null) {
				mgr = RuleCacheManager.getInstance("");
			}
		} catch (ISMException e) {
			DefaultLogger.logE(e,"failed to init rule cache manager");
			throw e;
		}
	}
	
	/**
	 * Returns a connected handle with auto-commit turned off, so the caller must commit or roll
	 * back itself. The factory picks the implementation from the DB type in the same DBCommon that
	 * is then passed to init, and connect must come after init.
	 */
	public static CommonDatabase getDatabase(String instance) throws ISMException {
		init();
		
		DBCommon dbCommon = getDBCommon(instance);
		CommonDatabase dbMgr = DatabaseFactory.getDatabase(dbCommon._DB_TYPE,dbCommon,false);
		dbMgr.init(dbCommon);
		dbMgr.connect();
		dbMgr.setAutoCommit(false);		
		return dbMgr;
	}
	
    /**
     * Only the first two ApplicationInfo entries are read (master, then backup), and any further
     * entries are ignored. A missing DB name, user id or password, a blank master host, or a
     * master port of 0 or less each raises its own error code. A missing server name is only
     * logged.
     */
    public static DBCommon getDBCommon(String instance) throws RuleInterfaceException, ISMException {
    	init();
    	
        DBCommon _props = new DBCommon();
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
    		DefaultLogger.logN("get connection information from repository[" + instance + "]");
        
        
        AppSystem appSystem = mgr.getAppSystem(instance);
        // Application list
        ApplicationInfo[] applicationInfos;
        // An app system with no application entries has no master to connect to, so nothing
        // further is looked up.
        if((applicationInfos = appSystem.getAppInfos()) == null || applicationInfos.length == 0) {
        	throw new ISMException(ErrorCode.DB_NO_SERVER_INFO,ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
        }
        // Master Application info
        ApplicationInfo applicationInfo = applicationInfos[0];
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        	DefaultLogger.logV(applicationInfo.toString());
        	DefaultLogger.logV(applicationInfo.getAppId());
        }
		Application application = mgr.getApplicatgion(applicationInfo.getAppId());
				
        // DB Name
		String dbName;
		if((dbName = application.getDBApplication().getDbName()) != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("DB Name:" + dbName);
	        _props._SID = dbName; 
	        _props._DBNAME = dbName;
		} else {
			throw new ISMException(ErrorCode.DB_NO_DBNAME,ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}
		_props._DB_TYPE = application.getDBApplication().getDbType();
		
		// DB Server
		String serverName;
		if((serverName = application.getDBApplication().getAppSystemName()) != null) {
			_props._SERVER = serverName;
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("no db server name assigned.");			
		}
		
		_props._PARAMETER = application.getDBApplication().getDbParameter();
		
		// DB Userid
		String userid;
		if((userid = application.getAppUserID()) != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("DB UserID:" + userid);
			_props._USER = userid;
		} else {
			throw new ISMException(ErrorCode.DB_NO_USERID,ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		}
		
		// DB Password
		String encodedPasswd;
		// The stored value goes through SeedManager.applPassword with mode "d". An exception from
		// that call and a null result map to two different error codes, and the log lines show
		// asterisks in place of the value.
		if((encodedPasswd = application.getAppUserPwd()) != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("DB Password:********");
			String password;
			try {
				password = SeedManager.applPassword("d",encodedPasswd);
			} catch (Exception e) {
				DefaultLogger.logE(e,"failed to decrypt DB Password :" + e.toString());
				throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL,ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
			}
			if (password != null) {
				_props._PASSWORD = password;				
			} else {
				throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR,ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
			}			
		} else {
			throw new ISMException(ErrorCode.DB_NO_USERPASSWORD,ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		} 
		
		// Host IP
		Server server = mgr.getServer(applicationInfo.getSvrId());		
		String hostip;
		// A blank or whitespace-only address counts as missing, and the stored host is trimmed, so
		// " dbhost " becomes "dbhost".
		if((hostip = server.getIpAddress()) != null && hostip.trim().length() != 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("Master DB Host:" + hostip);
			_props._MASTER_HOST = hostip.trim();
		} else {			
			throw new ISMException(ErrorCode.DB_NO_HOST,ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		}
		
		// Host Port
		int port;
		if((port = application.getPort()) > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("Master DB Port:" + port);
			_props._MASTER_PORT = port;
		} else {
			throw new ISMException(ErrorCode.DB_NO_PORT,ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		}
		
		// JDBC type
		_props._JDBC_TYPE = application.getDBApplication().getJdbcType();
		_props._DB_TYPE = application.getDBApplication().getDbType();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("db type : " + _props._DB_TYPE);
	
        // RetryCount, BackupHost, BackupPort
		_props._RETRY_COUNT = 5;
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("_props._RETRY_COUNT - " + _props._RETRY_COUNT);
        _props._RETRY_INTERVAL = 10;
        
        // Backup settings are filled only when a second entry exists; with a single entry the
        // backup fields keep whatever DBCommon starts with.
        if(applicationInfos.length >= 2) {
        	//Backup Application info
        	applicationInfo = applicationInfos[1];
        	
        	//Backup Application
        	server = mgr.getServer(applicationInfo.getSvrId());	        	
        	application = mgr.getApplicatgion(applicationInfo.getAppId());
        	
            if (applicationInfo != null) {       	
                // Host IP            		                
                if((hostip = server.getIpAddress()) != null && hostip.trim().length() != 0) {
                	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Backup DB Host:" + hostip);
                	_props._BACKUP_HOST = hostip.trim();
                }
                
                // Host Port
                if((port = application.getPort()) > 0) {
                	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Backup DB Port:" + port);
                    _props._BACKUP_PORT = port;
                }
            }
        
	        // A backup value that is still unset falls back to the master value, so a backup entry
	        // with a blank address reuses the master host.
	        if (_props._BACKUP_HOST == null) {
	        	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
	        	_props._BACKUP_HOST = _props._MASTER_HOST;
	        }
	        if (_props._BACKUP_PORT < 0) {
	        	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		        	DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
	        	_props._BACKUP_PORT = _props._MASTER_PORT; 
	        }	          
        }
        
        // The full settings line, with the password masked, is built only at TRACE level.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
	        String info = "DB_TYPE=" + _props._DB_TYPE
				+ ", JDBC_TYPE=" + _props._JDBC_TYPE	
				+ ", JDBC_M_HOST=" + _props._MASTER_HOST 
				+ ", JDBC_M_PORT=" + _props._MASTER_PORT 
				+ ", JDBC_B_HOST=" + _props._BACKUP_HOST 
				+ ", JDBC_B_PORT=" + _props._BACKUP_PORT
				+ ", JDBC_SID=" + _props._SID 
				+ ", JDBC_DBNAME=" + _props._DBNAME 
				+ ", JDBC_SERVER=" + _props._SERVER 
				+ ", DB_USER=" + _props._USER 
				+ ", DB_PWD=********"
				+ ", DB_PATH=" + _props._FETCH_PATH + ", ";
			DefaultLogger.logT("DB connection info [" + info + "]");
        }

        return _props;
    }    
}
