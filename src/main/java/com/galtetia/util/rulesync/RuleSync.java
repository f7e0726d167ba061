/*
 * Copies one rule record from a source rule database to a target system's database, run from the
 * command line. main connects the source from the configured rule resource, builds the target
 * connection settings from the rule cache entries of the target system id, and then passes the -p
 * parameter string to syncRule. syncRule does work only for the field type: it reads the master
 * row and the matching history row on both sides, logs how their update times and versions
 * compare, and then writes the source history and master rows over the target with update
 * statements. queryRecord and updateTarget use the shared sourceDb and targetDb fields, so both
 * connections are set up before syncRule runs.
 */
package com.galtetia.util.rulesync;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.util.Utility;
import com.galtetia.util.data.FieldInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class RuleSync {
	
	/**
	 * Type codes compared with the type= value in syncRule; only typeField leads to any work
	 * there, and the other branches are empty.
	 */
	private static String typeApplication = "AP";
	private static String typeAppSystem = "AS";
	private static String typeDataStructure = "DS";
	private static String typeField = "FD";
	private static String typeFieldGroup = "FG";
	private static String typeIntegrationService = "IS";
	private static String typeServiceMapping = "SM";
	private static String typeServer = "SR";
	private static String typeTask = "TS";
	private static String typeServerAlt = "SV";
	private static String typeServiceTemplate = "ST";
	
	/**
	 * Column labels of the rows returned by DatabaseMetaData.getColumns, which queryRecord reads
	 * to get each column's name and SQL type name.
	 */
	private static String columnNameLabel = "COLUMN_NAME";
	private static String typeNameLabel = "TYPE_NAME";
	
	private static String utilityTitle = "ISM rule synchronization utility v 0.1";
	/**
	 * Option flags paired by position with usageText: -t gives the target system id and -p the
	 * parameter string.
	 */
	private static String[] utilityOptions = new String[] { "-t", "-p"};
	private static String[] usageText = new String [] { 
		"target system id",
		"parameters - type=xxx&scope=xxx&id=xxx\n" +
		"<type> \n\t"+
		"IS - integration service id\n\t" +
		"AS - system\n\t" +
		"AP - applicationm\n\t" +
		"DS - data structure\n\t" +
		"SV - server\n\t" +
		"FD - field\n\t" +
		"FG - fieldgroup\n\t" +
		"SM - service mapping rule\n\t" +
		"SR - server\n\t" +
		"TS - task\n\t" +
		"ST - service template\n\t" +
		"EC - error code map\n\t" +
		"EM - error message\n" +
		"<scope> \n\t"+
		"H - hierarchy - all the sub items\n\t" +
		"S - sub - right sub item\n\t" +
		"F - only itselfm\n" +
		"<id> \n\t"+
		"item id\n" 	 
	};

	/**
	 * The rule cache and both connections are filled in by main before syncRule is called;
	 * ruleCache is created only when it is still null.
	 */
	private RuleCacheManager ruleCache;
	private CommonDatabase sourceDb;
	private CommonDatabase targetDb;

	
	/**
	 * The only entry is the master table for fields; syncRule names its history table by appending
	 * "_h".
	 */
	private static String[] tableNames = new String[] {"field"};
	
	public static void main(String[] args) {
	
		// Initialize Property Storage
		try {
			// Later property and rule cache lookups depend on this init, so a failure here ends
			// the run with exit status 1.
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// Usage text is printed on every run, before the arguments are checked.
		Utility.printUsage(utilityTitle, utilityOptions, usageText);
		
		Hashtable arguments = Utility.parseArguments(args);
		String targetSystemId = (String)arguments.get("-t");
		String parameters = (String)arguments.get("-p");
		
		// A missing or blank -t stops the run, but a missing -p is not checked here and reaches
		// syncRule as null.
		if (targetSystemId == null || targetSystemId.trim().length() <= 0) {
			System.out.println("target system id should be specified");
			System.exit(1);
		}
		
		RuleSync ruleSync = new RuleSync();
		
		// A failure while connecting the source is only logged; the run still goes on to the
		// target setup and to syncRule.
		try {
			// source conn
			DBCommon sourceProps = Common.getResourceDB(Common.getProperty("rule.db.resource"));
			ruleSync.sourceDb = DatabaseFactory.getDatabase(sourceProps._DB_TYPE, sourceProps, false);
			ruleSync.sourceDb.init(sourceProps);
			ruleSync.sourceDb.connect();
			
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		
		
		try {
			// target conn
			
			// read properties from repository
			String systemId = targetSystemId;
			// rs is the same object as ruleSync, so the fields set through rs are the ones
			// syncRule later reads.
			RuleSync rs = ruleSync;
			
			
			// initailize rule info mgr
			try {
				// A failure to build the cache is rethrown to the outer catch, which logs it and
				// skips the rest of the target setup.
				if (rs.ruleCache == null) {
					rs.ruleCache = RuleCacheManager.getInstance("");
				}
			} catch (ISMException ie) {
				DefaultLogger.logE(ie, "failed to init rule cache manager");
				throw ie;
			}
			
			/////////////////////////////////////
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check target system info from repository " + systemId);
			/////////////////////////////////////
	
			DBCommon props = new DBCommon();
			
			/////////////////////////////////////
			// System ID Setup...
			/////////////////////////////////////
			
			AppSystem appSystem = rs.ruleCache.getAppSystem(systemId); 
			
			// The first ApplicationInfo is treated as the primary database and a second one, if
			// present, as the backup; an empty list throws DB_NO_SERVER_INFO.
			ApplicationInfo[] appInfos = appSystem.getAppInfos();
			
			if ( appInfos == null || appInfos.length == 0 ) {
				throw new ISMException( ErrorCode.DB_NO_SERVER_INFO,
						ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
			}
			
			
			ApplicationInfo appInfo = appInfos[0];
			
			//Primary Application 정보 ...
			String appId = appInfo.getAppId();
			
			if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV( appInfo.toString());
				DefaultLogger.logV( appInfo.getAppId());
			}
			
			
			// This application's DB settings supply the database name, server name, extra
			// parameter, credentials, port and the JDBC and DB types used below.
			Application application = rs.ruleCache.getApplicatgion(appId);
			
			// DB name or SID  정보 구하기 ...
			String defaultDBName = application.getDBApplication().getDbName();
			
			if( defaultDBName == null) {
				throw new ISMException( ErrorCode.DB_NO_DBNAME,
										ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
			}
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV( "룰에 설정된 DB Name:"+defaultDBName);
				
			// The single name from the rule fills both the SID and the database name fields.
			props._SID = defaultDBName;
			props._DBNAME = defaultDBName;
			
			
			// DB Server Name or Instance Name  정보 구하기 ...
			String dbServerName = application.getDBApplication().getAppSystemName();
			
			// The server name is optional; when it is absent this only logs, and _SERVER keeps
			// whatever value DBCommon starts with.
			if( dbServerName != null) {				
				props._SERVER = dbServerName;
			} else {
				if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN( "룰에 DB Server Name 정보가 없습니다.");
			}
			
			
			
			String extraParam = application.getDBApplication().getDbParameter();
			
			props._PARAMETER = extraParam;
			
			
			
			/////////////////////////////////////
			// User ID 설정
			/////////////////////////////////////
			String userID = application.getAppUserID();
			
			// User id, password, host and port are each required; a missing one throws a
			// BatchException, which the outer catch logs, so the target is never connected.
			if( userID == null) {
				throw new BatchException( ErrorCode.DB_NO_USERID,
											ErrorMessage.getMessage(ErrorCode.DB_NO_USERID) );
			}
				
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV( "DB UserID:"+userID);
			
			props._USER = userID;
			
	
			
			/////////////////////////////////////
			// User Password 설정(보안코드 적용)
			/////////////////////////////////////
			String encUserPassword = application.getAppUserPwd();
			
			if( encUserPassword == null) {
				throw new BatchException( ErrorCode.DB_NO_USERPASSWORD,
												ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD) );
			}
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV( "DB Password:****");
			
			String password = "";
			
			// The stored password is decrypted with SeedManager in "d" mode; an exception and a
			// null result map to two different error codes, and only "****" is ever logged.
			try {
				password = SeedManager.applPassword( "d", encUserPassword);
			} catch ( Exception ise) {
				DefaultLogger.logE(ise, "failed DB Password decrypt: "+ise.toString());
				throw new BatchException( ErrorCode.DB_PASSWORD_DECRYPT_FAIL,
											ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL) );
			}
			
			if( password == null) {
				throw new BatchException( ErrorCode.DB_PASSWORD_DECRYPT_ERROR,
						ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR) );
			}
			
		    props._PASSWORD = password;
		    
		    
		    
			/////////////////////////////////////
			// Primary DB Setup...
			/////////////////////////////////////
			// Primary System 관련 정보
			Server svr = rs.ruleCache.getServer(appInfo.getSvrId());
			
			// The host comes from the server record of the primary ApplicationInfo and is trimmed;
			// the port comes from the application record and must be positive.
			String m_dbUrl = svr.getIpAddress();
			
			if( m_dbUrl == null || m_dbUrl.trim().length() == 0) {
				throw new BatchException( ErrorCode.DB_NO_HOST,
										  ErrorMessage.getMessage(ErrorCode.DB_NO_HOST) );
			}
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("Master DB Host:"+m_dbUrl);
			
			props._MASTER_HOST = m_dbUrl.trim();
				
			int m_dbPort = application.getPort();
					
			if( m_dbPort <= 0) {
				throw new BatchException( ErrorCode.DB_NO_PORT,
				  ErrorMessage.getMessage(ErrorCode.DB_NO_PORT) );
			}
						
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("Master DB Port:"+m_dbPort);
			
			props._MASTER_PORT = m_dbPort;
			
			
			
			/////////////////////////////////////
			// DB Type
			/////////////////////////////////////
			int jdbcType = application.getDBApplication().getJdbcType();
			
			props._JDBC_TYPE = jdbcType;
					
			int dbType = application.getDBApplication().getDbType();
			
			props._DB_TYPE = dbType;
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("db type : "+dbType);		
			
			
			
			/////////////////////////////////////
			// DB 접속정보 재시도 횟수
			/////////////////////////////////////
			props._RETRY_COUNT = 5;
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("_props._RETRY_COUNT - " + props._RETRY_COUNT);
			
			/////////////////////////////////////
			//DB 접속정보 재시도 주기
			/////////////////////////////////////
			props._RETRY_INTERVAL = 10;
			
			
			/////////////////////////////////////
			// Secondary HOST/Port
			/////////////////////////////////////
			if( appInfos.length >= 2) {
			
				// With only one ApplicationInfo this block is skipped and the backup fields keep
				// their initial values.
				ApplicationInfo appInfo2 = appInfos[1];
				
				Server svr2 = rs.ruleCache.getServer(appInfo2.getSvrId());
				
				Application application2 = rs.ruleCache.getApplicatgion(appInfo2.getAppId());
				
					
				if( appInfo2 != null ) {

					String h_dbUrl = svr2.getIpAddress();	
		
					// A backup host is taken only when non-blank and a backup port only when
					// positive; otherwise the checks below fall back to the primary values.
					if( h_dbUrl != null && h_dbUrl.trim().length() != 0) {
						
						if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("Backup DB Host:"+h_dbUrl);
						
						props._BACKUP_HOST = h_dbUrl.trim();
					}
								
					int h_dbPort = application2.getPort();
									
					if( h_dbPort > 0) {
						if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("Backup DB Port:"+h_dbPort);
						props._BACKUP_PORT = h_dbPort;
					}
						
				}
				
				
				
				if( props._BACKUP_HOST == null) {
					if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN( "룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
					props._BACKUP_HOST = props._MASTER_HOST;
				}
						
				// Only a negative backup port is replaced by the primary port.
				if( props._BACKUP_PORT < 0) {
					if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN( "룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
					props._BACKUP_PORT = props._MASTER_PORT;		
				}
				
			}

			// Summary of the connection settings for trace logging, with the password masked.
			String connStr = ""
        		+ "DB_TYPE=" + props._DB_TYPE + ", "
        		+ "JDBC_TYPE=" + props._JDBC_TYPE + ", "
        		+ "JDBC_M_HOST=" + props._MASTER_HOST + ", "
        		+ "JDBC_M_PORT=" + props._MASTER_PORT + ", "
        		+ "JDBC_B_HOST=" + props._BACKUP_HOST + ", "
        		+ "JDBC_B_PORT=" + props._BACKUP_PORT + ", "
        		+ "JDBC_SID=" + props._SID + ", "
        		+ "JDBC_DBNAME=" + props._DBNAME + ", "
        		+ "JDBC_SERVER=" + props._SERVER + ", "
        		+ "DB_USER=" + props._USER + ", "
    			+ "DB_PWD=****, "
    			+ "DB_PATH=" + props._FETCH_PATH + ", ";
			
			if( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT( "설정된 DB접속정보 ["+connStr + "]"); // 설정 정보 Display
			
			// The connection is built from the props assembled above; any failure in this block is
			// logged and syncRule is still called.
			rs.targetDb = DatabaseFactory.getDatabase(props._DB_TYPE, props, false);
			rs.targetDb.init(props);
			rs.targetDb.connect();
			
			// Autocommit is off; updateTarget commits each update.
			rs.targetDb.setAutoCommit(false);
			
			
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		
		
		// syncRule runs with whatever connection state the two blocks above left behind.
		ruleSync.syncRule(parameters);
		
	}
	
	
	/**
	 * Parses "key=value" pairs joined by "&"; only type and id are read, scope is ignored, and a
	 * later pair with the same key overwrites an earlier one. Example: "type=FD&scope=F&id=F001"
	 * gives type FD and id F001.
	 */
	private void syncRule(String parameter) {
		
		String type = "";
		String id = "";
		
		String[] params = parameter.split("&");
		
		for (int i=0;i<params.length;i++) {
			
			String[] param = params[i].split("=");
			
			if ("type".equals(param[0])) {
				type = param[1]; 
			} else if ("id".equals(param[0])) {
				id = param[1];
			}
			
		}
		
		if (typeIntegrationService.equals(type)) {
		}
		
		if (typeAppSystem.equals(type)) {
		}
		
		if (typeApplication.equals(type)) {
		}
		
		if (typeDataStructure.equals(type)) {
		}

		// Field sync reads the master row from "field" and the history row from "field_h", both
		// keyed by the fieldid column.
		if (typeField.equals(type)) {
			String tableName = tableNames[0];
			String hTableName = tableNames[0] + "_h";
			String idColumn = "fieldid";
			
			// source
			NameValue sourceMaster = queryRecord(sourceDb, tableName, id, idColumn, -1);
			// target
			NameValue targetMaster = queryRecord(targetDb, tableName, id, idColumn, -1);
			
			// The comparisons below only log their outcome; they do not change what is written at
			// the end.
			if (targetMaster.attributes == null) {
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target doesn't exist. sync should be ...");
			} else {
				
				// update_time
				int result = compareUpdateTime(sourceMaster, targetMaster);
				if (result > 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source is the latest. sync should be ...");
				} else if (result == 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source and target is same date");
				} else {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target is a the latest");
				}
				// master
				result = compareVersion(sourceMaster, targetMaster);
				if (result > 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source is a newer version. sync should be ...");
				} else if (result == 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source and target is same version");
				} else {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target is a newer version");
				}
			}
			
			
			// getVersion gives -1 when a record has no version attribute, and queryRecord treats
			// -1 as no version filter, so a missing target master makes the target history query
			// match every history row of the id.
			double sourceVersion = getVersion(sourceMaster);
			double targetVersion = getVersion(targetMaster);
			
			// source
			NameValue sourceHistory = queryRecord(sourceDb, hTableName, id, idColumn, sourceVersion);
			// target
			NameValue targetHistory = queryRecord(targetDb, hTableName, id, idColumn, targetVersion);
			
			if (targetMaster.attributes == null) {
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target doesn't exist. sync should be ...");
			} else {
				
				// update_time
				int result = compareUpdateTime(sourceHistory, targetHistory);
				if (result > 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source is the latest. sync should be ...");
				} else if (result == 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source and target is same date");
				} else {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target is a the latest");
				}
				// master
				result = compareVersion(sourceHistory, targetHistory);
				if (result > 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source is a newer version. sync should be ...");
				} else if (result == 0) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("source and target is same version");
				} else {
					if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target is a newer version");
				}
			}
			
			CommonDatabase tDb = targetDb;
			// History is written before master, and each updateTarget call commits on its own.
			// These are updates, so a row absent on the target matches nothing and is not created.
			updateTarget(sourceHistory, true);
			updateTarget(sourceMaster, true);
		}
		
		if (typeFieldGroup.equals(type)) {
		}
		
		if (typeServiceMapping.equals(type)) {
		}
		
		if (typeServer.equals(type)) {
		}
		
		if (typeTask.equals(type)) {
		}
		
		if (typeServerAlt.equals(type)) {
			
		}
		
		if (typeServiceTemplate.equals(type)) {
			
		}
		
	}
	
	/**
	 * Finds lastupdatetime by name in the source attributes and reads the target value at the same
	 * index, which relies on both records being built from the same table's column metadata in the
	 * same order. Returns 1, 0 or -1 by milliseconds, for example source 1000 and target 900 give
	 * 1, and 0 when the column is absent.
	 */
	private static int compareUpdateTime(NameValue source, 
										NameValue target) {
		NameValue[] sourceAttrs = source.attributes;
		NameValue[] targetAttrs = target.attributes;
		
		for (int i=0;i<sourceAttrs.length;i++) {
			if (sourceAttrs[i].name.equalsIgnoreCase("lastupdatetime")) {
				long sourceTime = ((Date)sourceAttrs[i].value).getTime();
				long targetTime = ((Date)targetAttrs[i].value).getTime();
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("compare last update time : " + sourceTime + ":" + targetTime);
				if (sourceTime > targetTime) {
					return 1;
				} else if (sourceTime == targetTime) {
					return 0;
				} else {
					return -1;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Same scan as compareUpdateTime but for the version column, whose values queryRecord stores
	 * as Double; for example source 1.2 against target 1.1 gives 1.
	 */
	private static int compareVersion(NameValue source, 
										NameValue target) {
		NameValue[] sourceAttrs = source.attributes;
		NameValue[] targetAttrs = target.attributes;
		
		for (int i=0;i<sourceAttrs.length;i++) {
			if (sourceAttrs[i].name.equalsIgnoreCase("version")) {
				double sourceVersion = (Double)sourceAttrs[i].value;
				double targetVersion = (Double)targetAttrs[i].value;
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("compare master version : " + sourceVersion + ":" +targetVersion);
				if (sourceVersion > targetVersion) {
					return 1;
				} else if (sourceVersion == targetVersion) {
					return 0;
				} else {
					return -1;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Selects every column of tableName for the given id, adding "and version = ?" unless version
	 * is -1. Returns a NameValue named after the table whose attributes are appended column by
	 * column for each matching row; on an exception it logs and returns what was collected so far.
	 */
	private NameValue queryRecord(CommonDatabase db,
			String tableName, 
			String id, 
			String idColumn,
			double version) {
		
		NameValue value = new NameValue(tableName, id);
		
	    ResultSet metaData = null;
	    ResultSet rset1 = null;
	    PreparedStatement stmt = null;
	    
	    boolean isVersion = false;
	    
	    if (version != -1) {
	    	isVersion = true;
	    }

	    try {

	    	// getColumns is called with no catalog or schema and the upper-cased table name, so
	    	// matching tables in any schema contribute columns.
	    	metaData = db.getConnection().getMetaData().getColumns(null, null, tableName.toUpperCase(), null);
	    	
	    	Vector columnNames = new Vector();
	    	Vector typeNames = new Vector();
			
	    	while(metaData.next()) {
				columnNames.add(metaData.getString(columnNameLabel));
				typeNames.add(metaData.getString(typeNameLabel));
			}
	    	
			String[] cols = (String[])columnNames.toArray(new String[0]);
			String[] ctyps = (String[])typeNames.toArray(new String[0]);
			
		    String query = "select ";
			// Columns are listed in metadata order, which keeps ctyps aligned by index with the
			// result set columns read below.
			for (int i = 0; i < cols.length; i++) {
				query += cols[i];
			    if (i < (cols.length - 1)) {
			    	query += ",";
			    }
			}
			
			query += " from " +tableName; 
			
			query += " where " + idColumn + " = ? ";
			
			if (isVersion) {
				query += " and version = ?";
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("query ["+query+"][" + id + "]");

			stmt = db.createPreparedStatement(query);

			db.setParameter(stmt, 1, id);

			if (isVersion) {
				db.setParameter(stmt, 2, version);
			}
			
			rset1 = stmt.executeQuery();
			
			// Result column labels are read through the sourceDb helper even when db is the target
			// connection.
			String[] columnLabels = sourceDb.getColumnNames(rset1);
			Object val = null;

			int type = -1;
			while (rset1.next()) {
				for (int i = 0; i < columnLabels.length; i++) { 
					// FieldInfo type code 2 is read as a Timestamp and code 1 as a Double, and
					// everything else as a String; these match the Date and Double casts in
					// compareUpdateTime, compareVersion and getVersion.
					type = FieldInfo.getType(ctyps[i]);
					if (type == 2) {
						val = rset1.getTimestamp(i+1);
					} else if (type == 1) {
						val = new Double(rset1.getDouble(i+1));
					} else { 
						val = rset1.getString(i+1);
					}
					// Every matching row is appended to the same attribute list, so two rows give
					// two entries for each column.
					value.addAttrs(new NameValue(columnLabels[i], val));
				}
			}
			
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			// Each close is guarded separately so one failure does not stop the others from
			// closing.
			if (metaData != null) try { metaData.close(); } catch(Exception ignore) {}
			if (rset1 != null) try { rset1.close(); } catch(Exception ignore) {}
			if (stmt != null) try { stmt.close(); } catch(Exception ignore) {}
		}
		return value;
	}

	/**
	 * Returns the first version attribute, or -1 when there are no attributes or no version
	 * column, the value queryRecord reads as no version filter.
	 */
	private static double getVersion(NameValue source) {
		for (int i=0;source.attributes != null && i<source.attributes.length;i++) {
			if (source.attributes[i].name.equalsIgnoreCase("version")) {
				return (Double)source.attributes[i].value;
			}
		}
		return -1;
	}

	/**
	 * Case-insensitive membership test that updateTarget uses to tell condition columns from set
	 * columns.
	 */
	private static boolean containsIgnoreCase(String[] strs, String target) {
		for (int i=0;i<strs.length;i++) {
			if (strs[i].equalsIgnoreCase(target)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds "update <nv.name> set ... where fieldid = ?" and binds values in array order; a
	 * history table (name ending in "_h") also matches on "and version = ?". The set values fill
	 * the array from the front and the condition values fill its last slots. Example for a history
	 * table with 5 attributes where fieldid is at j=0 and version at j=2:
	 * fieldid goes to values[3], version to values[4], and the other three go to values[0..2].
	 * Condition values are placed in the order they are met in nv, not the where-clause order.
	 */
	private void updateTarget(NameValue nv, boolean includeNullValue) {

		String[] conditionColumns = nv.name.endsWith("_h")
				? new String[] { "fieldid", "version"} : new String[] { "fieldid"};

		String tableName = nv.name;

		Object[] values = new Object[nv.attributes.length];
		String query = "update " + tableName + " set ";

		// condition values are placed after the set values, in the order of the where clause
		int condIndex = conditionColumns.length;
		int valueIndex = 0;

		for (int j=0;j<nv.attributes.length;j++) {

			if (containsIgnoreCase(conditionColumns, nv.attributes[j].name)) {

				// condition
				values[nv.attributes.length - condIndex--] = nv.attributes[j].value;

			} else {

				// result
				query += nv.attributes[j].name + " = ? ";
				// A comma follows every set column but the last.
				if (valueIndex < (nv.attributes.length - 1 - conditionColumns.length)) {
					query += ", ";
				}

				values[valueIndex++] = nv.attributes[j].value;

			}

		}

		query += " where ";

		// For a history table this gives "where fieldid = ? and version = ? ", and for the master
		// table only the fieldid condition.
		for (int j=0;j<conditionColumns.length;j++) {
			query += conditionColumns[j] + " = ? ";
			if (j < (conditionColumns.length - 1)) {
				query += "and ";
			}
		}

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("replicate query ["+query+"]");

		PreparedStatement pstmt = null;

		try {
			// Values are bound 1-based in array order. Auto-commit was turned off in main, so the
			// commit after executeUpdate is what makes the change persist; an exception skips the
			// commit and is logged at NORMAL level without its message.
			pstmt = targetDb.createPreparedStatement(query);

			// Double, String and Date values are bound, a null value as null. Any other type
			// leaves its placeholder unset.
			for (int i=0;i<values.length;i++) {
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("param ["+values[i]+"]");
				if (values[i] instanceof Double) {
					targetDb.setParameter(pstmt, i+1, ((Double)values[i]).doubleValue());
				} else if (values[i] == null || values[i] instanceof String) {
					targetDb.setParameter(pstmt, i+1, (String)values[i]);
				} else if (values[i] instanceof Date) {
					targetDb.setParameter(pstmt, i+1, (Date)values[i]);
				} 
			}

			pstmt.executeUpdate();
			targetDb.commit();
			
		} catch (Exception e) {
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("failed to replicate data");
		}
		
	}
	
}
