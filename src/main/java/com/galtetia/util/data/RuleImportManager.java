/*
 * Imports field definitions from Excel sheets or from database table metadata, and writes them
 * into a repository database as field, field group and field group map rows. main parses the
 * options into static fields and then builds an instance, whose constructor connects to the
 * "repository" resource database held in oracle; main then runs one import path. For a table
 * import, the target database's connection settings come from the rule cache (connect) or from
 * repository queries (connectDB), and JDBC DatabaseMetaData then supplies the columns and primary
 * keys. Each new field or group id is one above the current maximum found by getMax. Every record
 * goes to both an "_h" table and its live table, with one commit per imported table or per
 * workbook.
 */
package com.galtetia.util.data;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.application.DBApplication;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Option values live in static fields that main fills before it constructs the instance. The
 * constructor and the import methods read them, so they must be set first; init, for example,
 * reads cacheUsed.
 */
public class RuleImportManager {
	
	private static String description = "ISM Table Schema Importer";
	/**
	 * options and values are parallel arrays handed to Utility.printUsage: values[i] describes
	 * options[i], so adding an option means adding an entry at the same index in both.
	 */
	private static String[] options = new String[] { "-s", "-t", "-o", "-f", "-x", "-g", "-c" };
	private static String[] values = new String[] {
		"system id", 
		"table name", 
		"owner name of the table",
		"file name. when import from file", 
		"excel file name when import from excel file",
		"excel sheet name when import from excel file" , 
		"cache used or not : y = cache used, n = cache not used. default is no cache" 
		
	};

	/**
	 * Validation rejects a run without -s, a run with -s but no -t, and a run with -x but no -g.
	 * Because -t is always demanded, an Excel import must still supply -t even though it ignores
	 * the table list.
	 */
	public static void main(String[] args) {

		try {
			// A failed Common.init is only printed; execution continues and later steps fail on
			// their own if the setup they need is missing.
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Hashtable table = Utility.parseArguments(args);
		boolean invalid_argument_set = false;

		if (!table.containsKey("-s")) {
			invalid_argument_set = true;
		}

		if (table.containsKey("-s")) {
			if (!table.containsKey("-t")) {
				invalid_argument_set = true;
			}
		}

		if (table.containsKey("-x")) {
			if (!table.containsKey("-g")) {
				invalid_argument_set = true;
			}
		}

		if (table.size() <= 0) {
			invalid_argument_set = true;
		}

		if (invalid_argument_set) {
			Utility.printUsage(description, options, values);
			return;
		}

		RuleImportManager vm;

		// system_id is read later by connect and connectDB to find the target system's connection
		// rules.
		system_id = (String) table.get("-s");
		String table_list = (String) table.get("-t");
		if (table_list != null) {
			// The list is split on commas without trimming, so "a,b" gives ["a","b"] while "a, b"
			// gives ["a"," b"], and the leading space survives the later upper-casing.
			table_name_array = table_list.split(",");

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("table list size : " + table_name_array.length);
			}
		}

		String file_list = (String) table.get("-f");
		if (file_list != null) {
			file_name_array = file_list.split(",");
		}

		String excel_list = (String) table.get("-x");
		if (excel_list != null) {
			excel_name_array = excel_list.split(",");
		}

		String sheet_list = (String) table.get("-g");
		if (sheet_list != null) {
			sheet_name_array = sheet_list.split(",");
		}

		// owner may stay null here; importData_fromTable then falls back to the upper-cased
		// database user name.
		owner = (String) table.get("-o");
		String type = (String) table.get("-c");
		// cacheUsed must be set before the constructor on the next step runs, because init reads
		// it to decide whether to obtain the RuleCacheManager that connect depends on.
		cacheUsed = Utility.getBooleanValue(type);

		// The constructor logs an init failure instead of throwing, so vm exists even when the
		// repository connection failed, and the import call below then fails on its first
		// repository use.
		vm = new RuleImportManager();
		try {
			// The source priority is Excel list, then file list, then table list. Only the first
			// non-empty one is processed.
			if (excel_name_array != null && excel_name_array.length > 0) {
				vm.importData_fromExcelFile();
			} else if (file_name_array != null && file_name_array.length > 0) {
				vm.importData_fromFile();
			} else if (table_name_array != null && table_name_array.length > 0) {
				vm.importData_fromTable();
			} else {
				DefaultLogger.logW("no arguments matched");
			}
		} catch (Exception e) {
			// Exceptions from any import path are logged here and main returns normally.
			DefaultLogger.logE(e, e.getMessage());
		}

	}

	/**
	 * Scans raw arguments directly: a flag takes the next argument only when one exists and it
	 * doesn't start with "-". For example, ["-t","A,B","-s"] sets table_name_array to {"A","B"}
	 * and leaves system_id untouched, because -s has no value. Only -s, -t, -f, -x and -g are
	 * recognised; -o and -c are not read here.
	 */
	public static void parseArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-s".equals(args[i])) {
				if (i + 1 < args.length) {
					if (!args[i + 1].startsWith("-")) {
						system_id = args[i + 1];
					}
				}
			}

			if ("-t".equals(args[i])) {
				if (i + 1 < args.length) {
					if (!args[i + 1].startsWith("-")) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("input option : -t " + args[i + 1]);
						}
						
						String table_list = args[i + 1];
						table_name_array = table_list.split(",");

						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("table list size : " + table_name_array.length);
						}						
					}
				}

			}
			if ("-f".equals(args[i])) {
				if (i + 1 < args.length) {
					if (!args[i + 1].startsWith("-")) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("input option : -f " + args[i + 1]);
						}
						
						String file_list = args[i + 1];
						file_name_array = file_list.split(",");
					}
				}

			}
			if ("-x".equals(args[i])) {
				if (i + 1 < args.length) {
					if (!args[i + 1].startsWith("-")) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("input option : -x " + args[i + 1]);
						}
						
						String excel_list = args[i + 1];
						excel_name_array = excel_list.split(",");
					}
				}

			}
			if ("-g".equals(args[i])) {
				if (i + 1 < args.length) {
					if (!args[i + 1].startsWith("-")) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("input option : -g " + args[i + 1]);
						}
						
						String sheet_list = args[i + 1];
						sheet_name_array = sheet_list.split(",");
					}
				}
			}
		}
	}

	static String system_id;
	/**
	 * Assigned only by init when cacheUsed is true. connect dereferences it, which is why
	 * importData_fromTable calls connect only in the cached case.
	 */
	protected RuleCacheManager mgr;
	static boolean cacheUsed = false;

	/**
	 * Replaced in init by the "repository" resource settings. Its _DB_TYPE picks the substring
	 * function in getMax and decides whether addFields prefixes table names with _SID for MySQL.
	 */
	DBCommon dbprops = new DBCommon();

	/**
	 * Repository connection with autocommit off. All lookups and inserts here go through it, and
	 * changes persist only at the explicit commit calls in the import methods.
	 */
	CommonDatabase oracle;
	
	String[] field_names = new String[] {
		"Field ID",
		"Field Name",
		"Field Description",
		"Type",
		"Length",
		"format",
		"fill letter",
		"alignment",
		"length field type",
		"length master position",
		"length detail position",
		"length field index",
		"adjustment value", // 조정값
		"is key",
		"nullable",
		"is sql function",											
	};

	/**
	 * init failures are logged, not rethrown, so the object is always created but may hold an
	 * unconnected repository handle.
	 */
	public RuleImportManager() {
		try {
			init();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}

	/**
	 * Connection settings for the target database whose table metadata is imported. connect or
	 * connectDB fill it and pass it to DatabaseFactory.
	 */
	protected DBCommon _props = new DBCommon();

	// connect() : db connect using the rule cache
	public void connect() throws ISMException {

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("get connection information from repository[" + system_id + "]");
		}
		// Builds _props from the rule cache. The system's first ApplicationInfo is the primary and
		// the second, if present, the backup. A missing DB name, user, password, host or a
		// non-positive port throws, and only the server name and parameter are optional.
		AppSystem system;
		system = mgr.getAppSystem(system_id);
		ApplicationInfo info = null;
		ApplicationInfo[] infos = system.getAppInfos();
		if (infos == null || infos.length == 0) {
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		}
		// Only infos[0] feeds the primary settings; its application gives the DB name, user,
		// password and port, and its server gives the host.
		info = infos[0];

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(info.toString() + " " + info.getAppId());
		}
		Application application;
		application = mgr.getApplicatgion(info.getAppId());
		String db_name = application.getDBApplication().getDbName();

		if (db_name != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB Name:" + db_name);
			}
			// The same DB name value goes to both _SID and _DBNAME.
			_props._SID = db_name;
			_props._DBNAME = db_name;
		} else {
			throw new ISMException(ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}
		// server name  
		String server = application.getDBApplication().getAppSystemName();
		// When no server name is configured, _SERVER keeps whatever value _props already had.
		if (server != null) {
			_props._SERVER = server;
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("no db server name assigned.");
			}
		}
		// param 
		String param = application.getDBApplication().getDbParameter();
		_props._PARAMETER = param;
		
		String db_id = application.getAppUserID();

		if (db_id != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB UserID:" + db_id);
			}

			_props._USER = db_id;
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		}

		String db_pwd = application.getAppUserPwd();

		if (db_pwd != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB Password:****");
			}
			try {
				// The stored password is passed through SeedManager.applPassword with mode "d". A
				// thrown exception becomes DB_PASSWORD_DECRYPT_FAIL, and a null result becomes
				// DB_PASSWORD_DECRYPT_ERROR.
				db_pwd = SeedManager.applPassword("d", db_pwd);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to decrypt DB Password :" + e.toString());
				throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
			}
			if (db_pwd != null) {
				_props._PASSWORD = db_pwd;
			} else {
				throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
			}
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		}

		Server master_server;
		master_server = mgr.getServer(info.getSvrId());
		
		String master_db = master_server.getIpAddress();

		if (master_db == null || master_db.trim().length() == 0) {
			throw new BatchException(ErrorCode.DB_NO_HOST, ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("Master DB Host:" + master_db);
		}					

		_props._MASTER_HOST = master_db.trim();

		int master_port = application.getPort();

		// A port of zero or below counts as missing and throws DB_NO_PORT.
		if (master_port > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Master DB Port:" + master_port);
			}
			_props._MASTER_PORT = master_port;
		} else {
			throw new BatchException(ErrorCode.DB_NO_PORT, ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		}

		// jdbc_type
		int jdbc_type = application.getDBApplication().getJdbcType();
		_props._JDBC_TYPE = jdbc_type;

		// db_type 
		int db_type = application.getDBApplication().getDbType();

		_props._DB_TYPE = db_type;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("db type : " + db_type);
		}
		// set retry count 
		_props._RETRY_COUNT = 5;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("_props._RETRY_COUNT - " + _props._RETRY_COUNT);
		}

		_props._RETRY_INTERVAL = 10;

		// backup db 확인 

		ApplicationInfo backup_info = null;
		Server backup_server;

		Application backup_application;

		// Backup settings are filled only when the system has at least two ApplicationInfo
		// entries; entries after the second are ignored. With a single entry, _BACKUP_HOST and
		// _BACKUP_PORT keep their prior values.
		if (infos.length >= 2) {
			backup_info = infos[1];

			backup_server = mgr.getServer(backup_info.getSvrId());
			backup_application = mgr.getApplicatgion(backup_info.getAppId());

			if (backup_info != null) {
					
				String backup_db = backup_server.getIpAddress();

				if (backup_db != null && backup_db.trim().length() != 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logN("Backup DB Host:" + backup_db);
					}
					_props._BACKUP_HOST = backup_db.trim();
				}

				int backup_port = backup_application.getPort();

				if (backup_port > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logN("Backup DB Port:" + backup_port);
					}
					_props._BACKUP_PORT = backup_port;
				}

			}
			// A backup entry whose server has no usable IP leaves _BACKUP_HOST null, so the master
			// host is reused.
			if (_props._BACKUP_HOST == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_HOST = _props._MASTER_HOST;
			}

			// A negative _BACKUP_PORT, meaning the backup application supplied no positive port,
			// is replaced by the master port.
			if (_props._BACKUP_PORT < 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_PORT = _props._MASTER_PORT;
			}
		}

		// The trace dump masks the password and prints every other setting that goes to the
		// driver.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

			StringBuilder sb = new StringBuilder();
			sb.append("DB_TYPE=").append(_props._DB_TYPE).append(", ");
			sb.append("JDBC_TYPE=").append(_props._JDBC_TYPE).append(", ");

			sb.append("JDBC_M_HOST=").append(_props._MASTER_HOST).append(", ");
			sb.append("JDBC_M_PORT=").append(_props._MASTER_PORT).append(", ");
			sb.append("JDBC_B_HOST=").append(_props._BACKUP_HOST).append(", ");
			sb.append("JDBC_B_PORT=").append(_props._BACKUP_PORT).append(", ");

			sb.append("JDBC_SID=").append(_props._SID).append(", ");
			sb.append("JDBC_DBNAME=").append(_props._DBNAME).append(", ");
			sb.append("JDBC_SERVER=").append(_props._SERVER).append(", ");
			sb.append("DB_USER=").append(_props._USER).append(", ");
			sb.append("DB_PWD=").append("****").append(", ");
			sb.append("DB_PATH=").append(_props._FETCH_PATH).append(", ");

			DefaultLogger.logT("DB connection info [" + sb.toString() + "]");

		}
		// The database implementation is chosen by _DB_TYPE. It is initialised, connected and put
		// in manual-commit mode, and importData_fromTable then takes its JDBC connection for
		// metadata reads.
		target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);

		target.init(_props);
		target.connect();
		target.setAutoCommit(false);		
	}

	// connectDB() : db connect
	public void connectDB() throws ISMException, SQLException {

		// Same result as connect, but the system, application, DB application and server rows come
		// from direct repository queries through oracle instead of the rule cache. It is used when
		// cacheUsed is false, so a change to either method usually needs the same change in the
		// other.
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("get connection information from repository[" + system_id + "]");
		}
		AppSystem system = getAppSystem(system_id);
		ApplicationInfo info = null;
		ApplicationInfo[] infos = system.getAppInfos();

		if (infos == null || infos.length == 0) {
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		}
		info = infos[0];

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(info.toString() + " " + info.getAppId());
		}

		Application application;
		application = getApplication(info.getAppId());
		String db_name = application.getDBApplication().getDbName();

		if (db_name != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB Name:" + db_name);
			}
			_props._SID = db_name;
			_props._DBNAME = db_name;
		} else {
			throw new ISMException(ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}
		// server name  
		String server = application.getDBApplication().getAppSystemName();
		if (server != null) {
			_props._SERVER = server;
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("no db server name assigned.");
			}
		}
		// param 
		String param = application.getDBApplication().getDbParameter();
		_props._PARAMETER = param;

		String db_id = application.getAppUserID();

		if (db_id != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB UserID:" + db_id);
			}

			_props._USER = db_id;
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		}

		String db_pwd = application.getAppUserPwd();

		if (db_pwd != null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB Password:****");
			}
			try {
				db_pwd = SeedManager.applPassword("d", db_pwd);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to decrypt DB Password :" + e.toString());
				throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
			}
			if (db_pwd != null) {
				_props._PASSWORD = db_pwd;
			} else {
				throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
			}
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		}

		Server master_server;
		master_server = getServer(info.getSvrId());
		
		String master_db = master_server.getIpAddress();

		if (master_db == null || master_db.trim().length() == 0) {
			throw new BatchException(ErrorCode.DB_NO_HOST, ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("Master DB Host:" + master_db);
		}					

		_props._MASTER_HOST = master_db.trim();

		int master_port = application.getPort();

		if (master_port > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Master DB Port:" + master_port);
			}
			_props._MASTER_PORT = master_port;
		} else {
			throw new BatchException(ErrorCode.DB_NO_PORT, ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		}

		// jdbc_type
		int jdbc_type = application.getDBApplication().getJdbcType();
		_props._JDBC_TYPE = jdbc_type;

		// db_type 
		int db_type = application.getDBApplication().getDbType();

		_props._DB_TYPE = db_type;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("db type : " + db_type);
		}
		// set retry count 
		_props._RETRY_COUNT = 5;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("_props._RETRY_COUNT - " + _props._RETRY_COUNT);
		}

		_props._RETRY_INTERVAL = 10;

		// backup db 확인 

		ApplicationInfo backup_info = null;
		Server backup_server;

		Application backup_application;

		if (infos.length >= 2) {
			backup_info = infos[1];

			backup_server = getServer(backup_info.getSvrId());
			backup_application = getApplication(backup_info.getAppId());

			if (backup_info != null) {
					
				String backup_db = backup_server.getIpAddress();

				if (backup_db != null && backup_db.trim().length() != 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("Backup DB Host:" + backup_db);
					}
					_props._BACKUP_HOST = backup_db.trim();
				}

				int backup_port = backup_application.getPort();

				if (backup_port > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("Backup DB Port:" + backup_port);
					}
					_props._BACKUP_PORT = backup_port;
				}

			}
			if (_props._BACKUP_HOST == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_HOST = _props._MASTER_HOST;
			}

			if (_props._BACKUP_PORT < 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_PORT = _props._MASTER_PORT;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

			StringBuilder sb = new StringBuilder();
			sb.append("DB_TYPE=").append(_props._DB_TYPE).append(", ");
			sb.append("JDBC_TYPE=").append(_props._JDBC_TYPE).append(", ");

			sb.append("JDBC_M_HOST=").append(_props._MASTER_HOST).append(", ");
			sb.append("JDBC_M_PORT=").append(_props._MASTER_PORT).append(", ");
			sb.append("JDBC_B_HOST=").append(_props._BACKUP_HOST).append(", ");
			sb.append("JDBC_B_PORT=").append(_props._BACKUP_PORT).append(", ");

			sb.append("JDBC_SID=").append(_props._SID).append(", ");
			sb.append("JDBC_DBNAME=").append(_props._DBNAME).append(", ");
			sb.append("JDBC_SERVER=").append(_props._SERVER).append(", ");
			sb.append("DB_USER=").append(_props._USER).append(", ");
			sb.append("DB_PWD=").append("****").append(", ");
			sb.append("DB_PATH=").append(_props._FETCH_PATH).append(", ");

			DefaultLogger.logT("DB connection info [" + sb.toString() + "]");

		}
		target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
		target.init(_props);
		target.connect();
		target.setAutoCommit(false);

	} // connectDB

	// getApplication
	public Application getApplication(String app_id) throws ISMException {

		// Reads one APPLICATION row and attaches its DBAPPLICATION row. Any failure, including the
		// not-found exception thrown inside the try and a failed getDBApplication, is caught and
		// logged, and the method then throws a fresh RULE_FIND_FAIL_IN_REPOSITORY, so callers see
		// the same error whatever the cause.
		String sql = " select ApplicationName, portNumber, AppUserID, AppUserPwd,  applicationType  from APPLICATION where ApplicationID = ? ";

		PreparedStatement pstmt = null;
		Application application = null;
		ResultSet rs = null;

		try {
			pstmt = oracle.createPreparedStatement(sql);
			oracle.setParameter(pstmt, 1, app_id);

			rs = oracle.query(pstmt);
			application = null;

			// If several rows match, each overwrites the previous one and the last row wins.
			while (rs.next()) {
				application = new Application(app_id, rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5));
			}

			if (application == null) {
				throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + app_id + "]  does not exist");
			}

			application.setDBApplication(getDBApplication(app_id));

			return application;
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			// Statement and result set are closed quietly, and close errors are ignored.
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
			;
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}
			;
		}

		// Reached only after the catch block has logged an exception.
		throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + app_id + "]  does not exist");

	}

	// getApplicationInfos
	public ApplicationInfo[] getApplicationInfos(String system_id) throws ISMException {

		// Ordered by appindex, so connectDB treats the row with the lowest appindex as primary and
		// the next one as backup.
		String sql = " select appindex, ismaster, callweight, healthcheckstatus, backupappindex, healthcheckinterval, applicationid, serverid  from APPLICATIONINFO where systemid = ?  order by appindex ";

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = oracle.createPreparedStatement(sql);
			oracle.setParameter(pstmt, 1, system_id);

			rs = oracle.query(pstmt);
			ArrayList list = new ArrayList();

			while (rs.next()) {
				list.add(new ApplicationInfo(system_id, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getInt(5), rs.getInt(6), rs.getString(7), rs
						.getString(8)));
			}

			// A system with no APPLICATIONINFO rows is reported as not existing rather than
			// returned as an empty array.
			if (list.size() == 0) {
				throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + system_id + "]  does not exist");
			}

			return (ApplicationInfo[]) list.toArray(new ApplicationInfo[0]);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
			;
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}
			;
		}

		throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + system_id + "]  does not exist");

	}

	// getAppSystem
	public AppSystem getAppSystem(String system_id) throws ISMException {

		// Reads the APPSYSTEM row and attaches its ApplicationInfo array. A failure in
		// getApplicationInfos is caught here too and reported as this system not existing.
		String sql = " select SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit  from APPSYSTEM where systemID = ? ";

		PreparedStatement pstmt = null;
		AppSystem app_system = null;
		ResultSet rs = null;

		try {
			pstmt = oracle.createPreparedStatement(sql);
			oracle.setParameter(pstmt, 1, system_id);

			rs = oracle.query(pstmt);
			app_system = null;

			while (rs.next()) {
				app_system = new AppSystem(system_id, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getInt(6));
			}

			if (app_system == null) {
				throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + system_id + "]  does not exist");
			}

			app_system.setAppInfos(getApplicationInfos(system_id));

			return app_system;
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
			;
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}
			;
		}

		throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + system_id + "]  does not exist");

	}

	// getDBApplication
	public DBApplication getDBApplication(String app_id) throws ISMException {

		// Maps the columns by position into the DBApplication constructor: dbname, jdbctype as an
		// int, then dbtype, dbparameter and appsystemname as strings.
		String sql = " select dbname, jdbctype, dbtype, dbparameter, appsystemname  from DBAPPLICATION where ApplicationID = ? ";

		PreparedStatement pstmt = null;
		DBApplication application = null;
		ResultSet rs = null;

		try {
			pstmt = oracle.createPreparedStatement(sql);
			oracle.setParameter(pstmt, 1, app_id);

			rs = oracle.query(pstmt);
			application = null;

			while (rs.next()) {
				application = new DBApplication(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5));
			}

			if (application == null) {
				throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + app_id + "]  does not exist");
			}

			return application;
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
			;
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}
			;
		}

		throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + app_id + "]  does not exist");

	}

	// getServer
	public Server getServer(String server_id) throws ISMException {

		// Returns a Server built from ServerName and ipAddress. Every failure, empty result
		// included, ends in the same RULE_FIND_FAIL_IN_REPOSITORY exception.
		String sql = " select ServerName, ipAddress from SERVER where ServerId = ? ";

		PreparedStatement pstmt = null;
		Server server = null;
		ResultSet rs = null;
		try {
			pstmt = oracle.createPreparedStatement(sql);
			oracle.setParameter(pstmt, 1, server_id);

			rs = oracle.query(pstmt);
			server = null;

			while (rs.next()) {
				server = new Server(server_id, rs.getString(1), rs.getString(2));
			}

			if (server == null) {
				throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + server_id + "]  does not exist");
			}

			return server;
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
			;
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}
			;
		}

		throw new ISMException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, "[" + server_id + "]  does not exist");

	}

	/* 
	 * importData_fromExcelFile : 엑셀 파일로부터 데이터 가져오기 
	 * 1. 시트별 필드 정보 추출
	 * 2-1. 필드그룹 추가
	 * 2-2. 필드 정보 추가
	 * 2-3. 필드그룹맵 정보 추가
	 */
	public void importData_fromExcelFile() throws ISMException {

		// Each requested sheet name is compared case-insensitively against every sheet in each
		// workbook, and each match is imported. addFields must run before addFieldGroupMap,
		// because it assigns the field ids that the map rows reference. Commit happens once per
		// workbook; any exception rolls back that workbook's inserts, and the loop moves on to the
		// next file.
		for (int i = 0; i < excel_name_array.length; i++) {
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.log("load field group from file : " + excel_name_array[i]);
				}

				File file = new File(excel_name_array[i]);
				// jxl loads the whole workbook here, and an unreadable file jumps straight to the
				// rollback branch.
				Workbook wb = Workbook.getWorkbook(file);

				for (int j = 0; j < sheet_name_array.length; j++) {
					String sheet = sheet_name_array[j];

					String[] sheet_names = wb.getSheetNames();
					for (int k = 0; k < sheet_names.length; k++) {
						if (sheet.equalsIgnoreCase(sheet_names[k])) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.log("add field group  : " + sheet);
							}
							 
							// The sheet is fetched by the name given on the command line, not by
							// the matched workbook name sheet_names[k].
							FieldInfo[] fields = getField(wb.getSheet(sheet));
							String field_group_id = addFieldGroup(sheet);
							addFields(fields);
							addFieldGroupMap(field_group_id, fields);
						}
					}
				}

				// One commit covers every sheet imported from this workbook.
				oracle.commit();
				wb.close();
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to processing file - " + excel_name_array[i]);
				try {
					// Rollback goes through the raw JDBC connection; a rollback failure is only
					// logged.
					oracle.getConnection().rollback();
				} catch (Exception ex) {
					DefaultLogger.logE(ex, "failed to rollback file - " + excel_name_array[i]);
				}
			}
		}
	}

	/**
	 * Value of -o. importData_fromTable overwrites it with its upper-cased form, or with the
	 * database user when it is blank.
	 */
	static String owner;

	public void importData_fromFile() throws ISMException {
	}

	/*
	 * importData_fromTable : 테이블에 존재하는 필드 정보 이용해서 추출 
	 */
	public void importData_fromTable() throws ISMException {
		// Connects to the target database and then handles each table in turn: primary keys and
		// columns come from DatabaseMetaData, become FieldInfo records, and are written as fields,
		// a group and map rows, with a commit after each table. Any exception is wrapped in
		// DB_FETCH_DATA_FAIL, and tables committed before the failure stay committed.
		String COLUMN_NAME = "COLUMN_NAME";
		String COLUMN_SIZE = "COLUMN_SIZE";
		String NULLABLE = "NULLABLE";
		String TYPE_NAME = "TYPE_NAME";
		String TABLE_NAME = "TABLE_NAME";
		String TABLE_SCHEM = "TABLE_SCHEM";
		String DECIMAL_DIGITS = "DECIMAL_DIGITS";

		try {
			
			// cacheUsed chooses the settings source: the rule cache through connect, or repository
			// queries through connectDB.
			if (cacheUsed) {
				connect();
			} else {
				connectDB();	
			}			
			
			Connection con = null;
			con = target.getConnection();

			DatabaseMetaData dbmd = con.getMetaData();

			String db_user = _props._USER;
			// The upper-cased user also becomes the default schema; for example, user "app" gives
			// schema "APP".
			db_user = db_user.toUpperCase(); // db schema name as db user name 

			if (owner != null && owner.trim().length() > 0) {
				owner = owner.toUpperCase();
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.log("owner is specified as input argeument. use owner to get schema info");
				}
			} else {
				owner = db_user;
			}

			for (int k = 0; k < table_name_array.length; k++) {

				// Table names are upper-cased before the metadata lookups, so "orders" is looked
				// up as "ORDERS".
				String table_name = table_name_array[k].toUpperCase();
				// 테이블명 

				Vector field_info = new Vector();

				String KEY_SEQ = "KEY_SEQ";
				String PK_NAME = "PK_NAME";

				Hashtable pktable = new Hashtable();

				// Per JDBC, an empty catalog selects objects without a catalog; for MSSQL the
				// database name is passed instead.
				String catalog = "";
				if (_props._DB_TYPE == Constants.DBTYPE_MSSQL) {
					catalog = _props._DBNAME;
				}
				// Primary key rows are read by the JDBC column labels TABLE_SCHEM, TABLE_NAME,
				// COLUMN_NAME, KEY_SEQ and PK_NAME.
				ResultSet pk = dbmd.getPrimaryKeys(catalog, owner.toUpperCase(), table_name.toUpperCase());

				while (pk.next()) {
					String schem = pk.getString(TABLE_SCHEM);

					System.out.println(TABLE_SCHEM + "[" + pk.getString(TABLE_SCHEM) + "]");

					if (schem == null || schem.toUpperCase().equals(schem.toUpperCase())) {
						String table = pk.getString(TABLE_NAME);

						if (table.toUpperCase().equals(table_name.toUpperCase())) {
							String column_name = pk.getString(COLUMN_NAME);
							int key_seq = pk.getInt(KEY_SEQ);
							String pk_name = pk.getString(PK_NAME);

							System.out.println(column_name + ":" + key_seq + "," + pk_name);

							// pktable serves only as a set of key column names, which the column
							// loop below checks to set isKey.
							pktable.put(column_name, column_name);
						}
					}
				}

				// A null column-name pattern asks JDBC for every column of the matching table.
				ResultSet rs = dbmd.getColumns(catalog, owner.toUpperCase(), table_name.toUpperCase(), null);

				// column_names is used only for the logged count.
				String[] column_names = oracle.getColumnNames(rs);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.log("column length : " + column_names.length);
				}

				while (rs.next()) {
					String schem = rs.getString(TABLE_SCHEM);

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.log("get owner field [" + schem + "]");
					}

					if (schem == null || schem.toUpperCase().equals(schem.toUpperCase())) {
						String table = rs.getString(TABLE_NAME);

						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.log("get table name field [" + table + "]");
						}
						if (table.toUpperCase().equals(table_name.toUpperCase())) {

							String column_name = rs.getString(COLUMN_NAME);

							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.log("get column name field [" + column_name + "]");
							}

							int column_size = rs.getInt(COLUMN_SIZE);
							int nullable = rs.getInt(NULLABLE);

							String type_name = rs.getString(TYPE_NAME);
							// Per JDBC, getInt returns 0 when DECIMAL_DIGITS is SQL NULL, so
							// non-numeric columns end up with fractal 0.
							int decimal_digits = rs.getInt(DECIMAL_DIGITS);

							System.out.println(column_name + ":" + column_size + "," + decimal_digits + ":" + nullable + ":" + type_name);

							FieldInfo info = new FieldInfo();

							info.field_name = column_name;
							info.length = column_size;
							info.fractal = decimal_digits;
							info.type = FieldInfo.getType(type_name);
							// The description uses the database user, not owner, so user APP,
							// table ORDERS and column ID give "APP.ORDERS.ID" even when -o names
							// another schema.
							info.desc = db_user + "." + table_name + "." + column_name;

							// A value of 1 is DatabaseMetaData.columnNullable; 0 (no nulls) and 2
							// (unknown) leave nullable unset.
							if (nullable == 1)
								info.nullable = true;

							if (pktable.containsKey(column_name)) {
								info.isKey = true;
							}

							field_info.add(info);
						}
					}

				}

				FieldInfo[] fields = (FieldInfo[]) field_info.toArray(new FieldInfo[0]);

				// Assigns the field ids that addFieldGroupMap writes below, so the order of these
				// two calls matters.
				fields = addFields(owner, table_name, fields);

				// The group is named owner.table, for example "APP.ORDERS".
				String field_group_id = addFieldGroup(owner, table_name);
				addFieldGroupMap(field_group_id, fields);

				oracle.commit();
			}
		} catch (Exception e) {
			throw new ISMException(ErrorCode.DB_FETCH_DATA_FAIL, e.getMessage(), e);
		}
	}

	// init() : 초기화
	public void init() throws ISMException {
		// The rule cache is fetched only when cacheUsed is true. The repository connection always
		// comes from the "repository" resource and is left in manual-commit mode. If the
		// connection fails, the stored exception is logged and init returns without throwing, so
		// later repository calls are where the failure surfaces.
		try {

			if (cacheUsed) {
				mgr = RuleCacheManager.getInstance("");
			}

		} catch (ISMException e) {
			DefaultLogger.logE(e, "failed to init rule cache manager");
			throw e;
		}

		dbprops = Common.getResourceDB("repository");

		oracle = DatabaseFactory.getDatabase(dbprops._DB_TYPE, dbprops, false);

		oracle.init(dbprops);
		oracle.connect();
		oracle.setAutoCommit(false);

		if (!oracle.isConnected()) {

			Exception ex = oracle.getException();

			if (ex != null) {
				DefaultLogger.logE(ex, "failed to connect to repository");
			}
			return;
		}
	}

	// 필드 그룹 추가
	private String addFieldGroup(String field_group_name) throws SQLException {
		String field_group_desc = field_group_name;

		// 필드 그룹 id 생성
		String sql = "select max(fieldgroupid) from fieldgroup_h";

		// The new group id is "FFGP" followed by createLengthAsString of the next number. This
		// overload's max query reads all of fieldgroup_h, while the owner overload limits it to
		// ids starting with "FFGP".
		String field_id = "FFGP";

		int max = getMax(sql);
		// ++max makes the id one above the largest existing number: a max of 41 gives 42.
		String fieldgroup_id = field_id + Utility.createLengthAsString(++max, 6);

		// 필드 그룹 정보 추가 
		addFieldGroup(fieldgroup_id, field_group_desc, "fieldgroup_h");

		// 필드 그룹 정보 추가 
		addFieldGroup(fieldgroup_id, field_group_desc, "fieldgroup");

		// The same id is written to both fieldgroup_h and fieldgroup, so the history and live rows
		// correspond.
		return fieldgroup_id;
	}

	// 필드 그룹 추가
	private String addFieldGroup(String owner, String field_group_name) throws SQLException {
		String field_group_desc = owner + "." + field_group_name;

		// 필드 그룹 id 생성
		String field_id = "FFGP";

		// The LIKE filter limits the max to ids with the "FFGP" prefix, so ids using other
		// prefixes don't shift the numbering.
		int max = getMax("select max(fieldgroupid) from fieldgroup_h where fieldgroupid like '" + field_id + "%'");
		String fieldgroup_id = field_id + Utility.createLengthAsString(++max, 6);

		// 필드 그룹 정보 추가 
		addFieldGroup(fieldgroup_id, field_group_desc, "fieldgroup_h");

		// 필드 그룹 정보 추가 
		addFieldGroup(fieldgroup_id, field_group_desc, "fieldgroup");

		return fieldgroup_id;
	}

	/**
	 * Instance-level statement used by the three-argument addFieldGroup; it is closed in finally
	 * after each insert, so nothing is held between calls.
	 */
	PreparedStatement pstmt = null;

	// addFieldGroup : 필드 그룹 추가
	private void addFieldGroup(String fieldgroup_id, String field_group_desc, String field_group_table) throws SQLException {
		// The table name is concatenated into the SQL, and its callers pass only "fieldgroup_h" or
		// "fieldgroup". Name and description both get field_group_desc; delimiter and filter type
		// are empty; version is 1.0; and the update time, IP, user and status "P" are fixed
		// values.
		try {
			String sql = "insert into " + field_group_table
					+ "(fieldgroupid, fieldgroupname, fielddelimeter, fieldgroupdesc, version, filtertype, LASTUPDATETIME, LASTUPDATEIP, LASTUPDATEUSER, RULESTATUS) values(?,?,?,?,?,?, ?,?,?, ?)";

			pstmt = oracle.createPreparedStatement(sql);

			oracle.setParameter(pstmt, 1, fieldgroup_id);
			oracle.setParameter(pstmt, 2, field_group_desc);
			oracle.setParameter(pstmt, 3, "");
			oracle.setParameter(pstmt, 4, field_group_desc);
			oracle.setParameter(pstmt, 5, 1.0F);
			oracle.setParameter(pstmt, 6, "");
			oracle.setParameter(pstmt, 7, new Date());
			oracle.setParameter(pstmt, 8, "localhost");
			oracle.setParameter(pstmt, 9, "ism");
			oracle.setParameter(pstmt, 10, "P");
			oracle.execute(pstmt);
		} catch (SQLException e) {
			throw e;
		} finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}

			;
		}
	}

	// addFieldGroupMap : 필드그룹맵 추가
	private void addFieldGroupMap(String fieldgroup_id, FieldInfo[] fields) throws SQLException {
		// The history table is written first and then the live table, both with the same ids and
		// order.
		addFieldGroupMap("fieldgroupmap_h", fieldgroup_id, fields);
		addFieldGroupMap("fieldgroupmap", fieldgroup_id, fields);
	}

	/**
	 * Each field becomes one row. fieldindex is its position, and fieldoffset is the sum of the
	 * lengths of the fields before it: lengths 4, 10 and 2 give offsets 0, 4 and 14. fields[i].id
	 * must already be set by addFields.
	 */
	private void addFieldGroupMap(String fieldgroupmap_table, String fieldgroup_id, FieldInfo[] fields) throws SQLException {
		String sql = "insert into "
				+ fieldgroupmap_table
				+ "( fieldgroupid, fieldindex, fieldid, fieldoffset, lengthdataindex, LENGTHDETAILINDEX, LENGTHFIELDINDEX, DIFFVALUE, ISKEY, ISNULL, ISSQLFUNCTION, LENGTHFIELDTYPE, VERSION, INOUTTYPE, FILTERTYPE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		PreparedStatement pstmt = oracle.createPreparedStatement(sql);
		int offset_index = 0;

		for (int i = 0; i < fields.length; i++) {
			oracle.setParameter(pstmt, 1, fieldgroup_id);
			oracle.setParameter(pstmt, 3, fields[i].id);
			oracle.setParameter(pstmt, 2, i);
			oracle.setParameter(pstmt, 4, offset_index);
			oracle.setParameter(pstmt, 5, fields[i].length_master_position);
			oracle.setParameter(pstmt, 6, fields[i].length_detail_position);
			oracle.setParameter(pstmt, 7, fields[i].length_field_index);
			oracle.setParameter(pstmt, 8, fields[i].adjustment_value);
			oracle.setParameter(pstmt, 9, FieldInfo.getBooleanValue(fields[i].isKey));
			oracle.setParameter(pstmt, 10, FieldInfo.getBooleanValue(fields[i].nullable));
			oracle.setParameter(pstmt, 11, FieldInfo.getBooleanValue(fields[i].is_sql_function));
			oracle.setParameter(pstmt, 12, FieldInfo.getLengthTypeValue(fields[i].length_field_type));
			oracle.setParameter(pstmt, 13, 1.0F);
			oracle.setParameter(pstmt, 14, FieldInfo.getInoutTypeValue(fields[i].inoutType));
			oracle.setParameter(pstmt, 15, "");

			oracle.execute(pstmt);
			// Parameters are cleared so that no value from the previous field carries into the
			// next row.
			pstmt.clearParameters();

			offset_index = offset_index + fields[i].length;
		}
	}

	// add fields : 필드 정보 추가 
	private FieldInfo[] addFields(FieldInfo[] fields) throws SQLException {

		// Field ids are "FFLD" plus a number. max comes from the numeric part of the existing
		// field_h ids, which the substring taking 6 characters from position 5 extracts, so
		// "FFLD000123" yields "000123" and max 123. #SUBSTR_FUNC# is replaced with the dialect's
		// function in getMax.
		String fid = "FFLD";

		int max = getMax("select max(#SUBSTR_FUNC#(fieldid,5, 6)) from field_h");

		String TARGET_TABLE_NAME = "";

		// For MySQL, both field tables are qualified with the repository _SID as schema.
		if (dbprops._DB_TYPE == Constants.DBTYPE_MYSQL) {
			TARGET_TABLE_NAME += dbprops._SID + ".";
		}

		// both tables get the same field ids
		fields = addFields(fields, max, fid, TARGET_TABLE_NAME + "field_h");
		// max is passed by value, so this call starts from the same number as the field_h call.
		// The live table therefore gets the same ids, and fields[i].id is rewritten with identical
		// values.
		fields = addFields(fields, max, fid, TARGET_TABLE_NAME + "field");

		return fields;
	}

	// add fields : 필드 정보 추가 
	private FieldInfo[] addFields(FieldInfo[] fields, int max, String fid, String field_table) throws SQLException {
		// Increments its own copy of max for each field, so ids follow one another: a starting max
		// of 123 gives FFLD numbers 124, 125 and so on, and each id is stored back into
		// fields[i].id for the map inserts.
		PreparedStatement pstmt = null;

		try {
			String sql = "insert into "
					+ field_table
					+ "(fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype, fielddesc, version, LASTUPDATETIME, LASTUPDATEIP, LASTUPDATEUSER, RULESTATUS) values(?,?,?,?,?,?,?,?,?, ?,?,?, ?)";

			pstmt = oracle.createPreparedStatement(sql);

			for (int i = 0; i < fields.length; i++) {
				// 필드 id 업데이트 하기 
				String fieldgroup_id = fid + Utility.createLengthAsString(++max, 6);
				// The id stored here is what addFieldGroupMap later writes as the map row's
				// fieldid.
				fields[i].id = fieldgroup_id;

				oracle.setParameter(pstmt, 1, fieldgroup_id);
				oracle.setParameter(pstmt, 2, fields[i].field_name);
				oracle.setParameter(pstmt, 3, FieldInfo.getTypeValue(fields[i].type));
				oracle.setParameter(pstmt, 4, fields[i].length);

				// Type 2 gets format "yyyy-MM-dd", type 1 gets fill character "0", and all other
				// types get empty strings; alignment is derived from the type as well.
				if (fields[i].type == 2) {
					oracle.setParameter(pstmt, 5, "yyyy-MM-dd");
				} else {
					oracle.setParameter(pstmt, 5, "");
				}
				if (fields[i].type == 1) {
					oracle.setParameter(pstmt, 6, "0");
				} else {
					oracle.setParameter(pstmt, 6, "");
				}

				oracle.setParameter(pstmt, 7, FieldInfo.getAlignTypeValue(fields[i].type));
				oracle.setParameter(pstmt, 8, fields[i].desc);
				oracle.setParameter(pstmt, 9, 1.0F);
				oracle.setParameter(pstmt, 10, new Date());
				oracle.setParameter(pstmt, 11, "localhost");
				oracle.setParameter(pstmt, 12, "ism");
				oracle.setParameter(pstmt, 13, "P");
				oracle.execute(pstmt);
				pstmt.clearParameters();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ex) {
				}

			;
		}

		return fields;
	}

	// add fields : 필드 정보 추가 
	private FieldInfo[] addFields(String owner, String field_group_name, FieldInfo[] fields) throws SQLException {

		String field_id = "FFLD";

		// Same as the single-argument overload, except that the max query counts only ids starting
		// with "FFLD".
		int max = getMax("select max(#SUBSTR_FUNC#(fieldid,5, 6)) from field_h where fieldid like '" + field_id + "%'");

		String TARGET_TABLE_NAME = "";

		if (dbprops._DB_TYPE == Constants.DBTYPE_MYSQL) {
			TARGET_TABLE_NAME += dbprops._SID + ".";
		}

		// both tables get the same field ids
		fields = addFields(fields, max, field_id, TARGET_TABLE_NAME + "field_h");
		fields = addFields(fields, max, field_id, TARGET_TABLE_NAME + "field");

		return fields;
	}

	/**
	 * Returns the parsed int, or default_value when the string is null, blank or unparseable. The
	 * blank check trims but the parse does not, so "12" gives 12 while " 7" logs an error and
	 * returns the default.
	 */
	private int convertPosition(String str, int default_value) {
		if (str != null && str.trim().length() > 0) {
			try {
				return Integer.parseInt(str);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to get int value[" + str + "]");
			}
		}

		return default_value;
	}

	/**
	 * Row 0 is a header, so the array holds getRows() - 1 entries, and an empty sheet makes that
	 * size negative and throws. Cells 1 to 4 (name, description, type, length) must be present,
	 * while cell 0 is not read. Cells 5 to 13 are optional and read only when the row is long
	 * enough.
	 */
	private FieldInfo[] getField(Sheet sheet) {
		int row_count = sheet.getRows();
		FieldInfo[] fields = new FieldInfo[row_count - 1];

		//1행은 헤더 
		for (int i = 1; i < row_count; i++) {
			//  데이터 
			Cell[] row = sheet.getRow(i);

			// A row with fewer than five cells throws ArrayIndexOutOfBoundsException at the cell
			// reads below, which aborts the whole workbook in the caller.
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.log("[" + i + "]cell count : " + row.length);
			}

			FieldInfo field = new FieldInfo();

			field.field_name = row[1].getContents();
			field.desc = row[2].getContents();

			String type = row[3].getContents();
			field.type = FieldInfo.getType(type);

			try {
				// A non-numeric length is logged and the field keeps its default length, which
				// then also feeds the offset sum in addFieldGroupMap.
				field.length = Integer.parseInt(row[4].getContents());
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to get length value[" + row[4].getContents() + "]");
			}

			if (row.length > 5)
				field.format = row[5].getContents();
			if (row.length > 6)
				field.fill_char = row[6].getContents();
			if (row.length > 7)
				field.alignment = FieldInfo.getAlignType(row[7].getContents());

			if (row.length > 8)
				field.length_field_type = FieldInfo.getLengthType(row[8].getContents());

			// Cell 9 is read as the adjustment value, defaulting to 0. The length master, detail
			// and field-index positions are never read from the sheet and keep their FieldInfo
			// defaults.
			if (row.length > 9)
				field.adjustment_value = convertPosition(row[9].getContents(), 0);
			if (row.length > 10)
				field.isKey = Utility.getBooleanValue(row[10].getContents());
			if (row.length > 11)
				field.nullable = Utility.getBooleanValue(row[11].getContents());
			if (row.length > 12)
				field.is_sql_function = Utility.getBooleanValue(row[12].getContents());

			if (row.length > 13)
				field.inoutType = FieldInfo.getInoutType(row[13].getContents());

			fields[i - 1] = field;
		}

		return fields;
	}

	// getMax : 필드 및 필드그룹 아이디 최대값 
	private int getMax(String sql) throws SQLException {
		// Runs the query after swapping #SUBSTR_FUNC# for "substring" on MSSQL or "substr"
		// otherwise. Each row's value is parsed from its first digit to the end, so "FFGP000041"
		// gives "000041" and 41. A null value returns the current max, which is 0 for an empty
		// table, so numbering starts at 1.
		int max = 0;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			String sql2 = null;

			if (dbprops._DB_TYPE == Constants.DBTYPE_MSSQL) {
				sql2 = sql.replaceAll("#SUBSTR_FUNC#", "substring");
			} else {
				sql2 = sql.replaceAll("#SUBSTR_FUNC#", "substr");
			}

			stmt = oracle.createStatement();
			rs = stmt.executeQuery(sql2);

			while (rs.next()) {
				try {
					String data = rs.getString(1);

					if (data == null)
						return max;

					char[] chars = data.toCharArray();

					int index = -1;
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] >= '0' && chars[i] <= '9') {
							index = i;
							break;
						}
					}

					// A value with no digit at all leaves max unchanged; a value that has digits
					// followed by non-digits fails the parse, which is logged and also leaves max
					// unchanged.
					if (index != -1) {
						String str = data.substring(index);
						max = Integer.parseInt(str);
					}
				} catch (Exception ex) {
					DefaultLogger.logE(ex, "failed to convert max id. start from 1");
				}
			}

			return max;
		} catch (SQLException e) {
			throw e;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex) {
				}

			;

			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}

			;
		}
	}

	/**
	 * Connection to the database whose tables are imported; it is set by connect or connectDB and
	 * separate from the repository connection in oracle.
	 */
	CommonDatabase target = null;

	static int type;

	final static int RULE = 1;
	final static int SERVICE = 2;
	final static int FIELD = 3;
	final static int DATASTRUCTURE = 4;
	final static int FIELDGROUP = 5;
	final static int MAPPING = 6;
	final static int SERVER = 7;
	final static int APPSYSTEM = 8;
	final static int HEADER = 9;

	final static int FIELD_COUNT = 5;

	/**
	 * Filled by main from the comma-separated -x list; each entry is opened as a workbook file
	 * path.
	 */
	static String[] excel_name_array;

	static String[] file_name_array;

	static String[] table_name_array;

	/**
	 * Filled from -g. main requires it whenever -x is given, because importData_fromExcelFile
	 * iterates it for every workbook.
	 */
	static String[] sheet_name_array;

}
