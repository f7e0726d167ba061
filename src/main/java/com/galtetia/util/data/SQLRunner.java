/*
 * Runs one SQL query again and again against a database whose connection details come from the
 * rule cache, and prints each run's rows as a timestamped, column-aligned table on standard
 * output. main initialises Common, copies command-line flags into static fields, and builds an
 * instance whose constructor loads the rule cache and opens a repository connection. execute then
 * calls connect to build the target connection settings from the app system's first
 * ApplicationInfo, with the second one as backup. It then runs the query total_count times,
 * sleeping interval milliseconds after each run. The static fields are shared state read by the
 * instance methods, so parseArguments must run before execute.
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
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class SQLRunner {

	/**
	 * Number of query runs; 100 unless -n gives a valid integer.
	 */
	static int total_count = 100;
	static int base_value = 0 ;
	static int max_value = 0 ;
	/**
	 * Milliseconds slept after each run; set by -i.
	 */
	static int interval = 1000;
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
	/**
	 * Set by -s and used by connect to look up the app system; stays null if -s is absent.
	 */
	static String system_id;
	/**
	 * Set by -q; when -f is also given, the file content replaces it before every run.
	 */
	static String query_to_process;
	static String query_file_name;
	static String[] table_name_array;

	public static void main(String[] args) {
		
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		parseArguments(args);
		SQLRunner seeder = new SQLRunner();
		try {
			seeder.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Each flag takes the next argument only if one exists and it does not start with "-", so "-n
	 * -5" leaves total_count at 100. An unparsable number is logged and the previous value is
	 * kept. A repeated flag is overwritten by its last occurrence, and unknown arguments are
	 * ignored.
	 */
	public static void parseArguments(String[] args) {

		for ( int i = 0; i < args.length; i++ ) {
			if ( "-n".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				try {
					total_count = Integer.parseInt(args[i+1]);
				} catch ( Exception e ) {
					DefaultLogger.logE(e, "failed to convert total count. ["
							+e.getMessage()+"]");
					DefaultLogger.logE("use default value - "+total_count);
				}
			}

			if ( "-i".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				try {
					interval = Integer.parseInt(args[i+1]);
				} catch ( Exception e ) {
					DefaultLogger.logE(e, "failed to convert interval. ["
							+e.getMessage()+"]");
					DefaultLogger.logE("use default value - "+interval);
				}
			}
			
			if ( "-s".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				system_id = args[i+1];
			}

			if ( "-q".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				query_to_process = args[i+1];
			}
			
			if ( "-f".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				query_file_name = args[i+1];
			}
		}
		return;
	}

	/**
	 * Connection settings filled by connect and passed to DatabaseFactory for the target database.
	 */
	protected DBCommon _props = new DBCommon();
	protected RuleCacheManager mgr;
	/**
	 * Connection the query runs on; null until connect reaches the factory call.
	 */
	protected CommonDatabase target = null;
	/**
	 * Repository connection opened in init, separate from target.
	 */
	CommonDatabase oracle;

	PreparedStatement pstmt = null;
	/**
	 * A failure in init is logged here rather than thrown, so construction always completes.
	 */
	public SQLRunner () {
		try {
			init();
		} catch ( Exception e ) {
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}
	
	/**
	 * Builds _props piece by piece from rule-cache entities and opens target with auto-commit off.
	 * Missing required values stop the method with an exception before any connection is tried.
	 */
	public void connect() throws ISMException {
		AppSystem appSystem;
		ApplicationInfo[] appInfos;
		appSystem = mgr.getAppSystem(system_id);
		if ( (appInfos = appSystem.getAppInfos()) == null || appInfos.length == 0 ) {
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO, 
					ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		} 
		ApplicationInfo info = appInfos[0];
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.log(info.toString());
			DefaultLogger.log(info.getAppId());
		}

		// Database name, port and credentials come from the Application; the host comes from the
		// Server looked up by the same info's server id.
		Application applicatgion = mgr.getApplicatgion(info.getAppId());

		String nameValue = applicatgion.getDBApplication().getDbName();
		if ( nameValue != null ) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.log("DB Name in rule :"+nameValue);
			}
			_props._SID = nameValue;
			_props._DBNAME = nameValue;
		} else {
			throw new ISMException(ErrorCode.DB_NO_DBNAME, 
					ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}
		// A missing app system name is only logged, unlike the database name, which is required.
		nameValue = applicatgion.getDBApplication().getAppSystemName();
		if ( nameValue != null ) {
			_props._SERVER = nameValue;
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("application name is null.");
		}
		nameValue = applicatgion.getDBApplication().getDbParameter();
		_props._PARAMETER = nameValue;

		if ( (nameValue = applicatgion.getAppUserID()) != null  ) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.log("DB UserID:"+nameValue);
			}
			_props._USER = nameValue;
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERID, 
					ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		} 
		// nameValue now holds the stored password, which goes through SeedManager with mode "d".
		// Both a thrown exception and a null result end in a BatchException.
		if ( (nameValue = applicatgion.getAppUserPwd()) != null  ) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.log("DB Password:****");
			}
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERPASSWORD, 
					ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		} 
		String nameValue2 = null;
		try {
			nameValue2 = SeedManager.applPassword("d", nameValue);
		} catch ( Exception e ) {
			DefaultLogger.logE(e, "failed DB Password decript :"+e.toString());
			throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL,
					ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
		}

		if ( nameValue2 != null ) {
			_props._PASSWORD = nameValue2;
		} else {
			throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, 
					ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
		} 
		Server server = mgr.getServer(info.getSvrId());
		
		// The host must be non-blank and is stored trimmed.
		if ( (nameValue = server.getIpAddress()) != null  &&  nameValue.trim().length() != 0 ) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.log("Master DB Host:"+nameValue);
			}
			_props._MASTER_HOST = nameValue.trim();
		} else {
			throw new BatchException(ErrorCode.DB_NO_HOST, 
					ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
		} 
		int nValue = applicatgion.getPort();
		if ( nValue > 0  ) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				DefaultLogger.log("Master DB Port:"+nValue);
			}
			_props._MASTER_PORT = nValue; 
		} else {
			throw new BatchException(ErrorCode.DB_NO_PORT, ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		}
		
		nValue = applicatgion.getDBApplication().getJdbcType();
		_props._JDBC_TYPE = nValue;
			
		nValue = applicatgion.getDBApplication().getDbType();
		_props._DB_TYPE = nValue;
			
		

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.log("db type : "+_props._DB_TYPE);
		}
		// The retry settings are fixed here and are not read from the rule.
		_props._RETRY_COUNT = 5;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			DefaultLogger.log("_props._RETRY_COUNT - "+_props._RETRY_COUNT);
		}
		_props._RETRY_INTERVAL = 10;
		// Slave DB 서버들을 조회한다.
		Server backupServer; 
		Application backupApplicatgion;
		ApplicationInfo backupInfo;
		if ( appInfos.length >= 2 )	 {
			backupInfo = appInfos[1];
			backupServer = mgr.getServer(backupInfo.getSvrId());
			backupApplicatgion = mgr.getApplicatgion(backupInfo.getAppId());
			if ( backupInfo != null ) { 
				if ( backupServer != null && (nameValue = backupServer.getIpAddress()) != null  &&  nameValue.trim().length() != 0 ) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
						DefaultLogger.log("Backup DB Host:"+nameValue);
					}
					_props._BACKUP_HOST = nameValue.trim();
				} 
				if ( backupApplicatgion != null && (nValue = backupApplicatgion.getPort()) > 0 ) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
						DefaultLogger.log("Backup DB Port:"+nValue);
					}
					_props._BACKUP_PORT = nValue;
				} 
			}
			if ( _props._BACKUP_HOST == null ) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
					DefaultLogger.log("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_HOST = _props._MASTER_HOST;
			} 
			if ( _props._BACKUP_PORT < 0 ) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
					DefaultLogger.log("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_PORT = _props._MASTER_PORT;
			} 
		}			
		
		// The summary masks the password and is logged only at TRACE level.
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

		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.log("설정된 DB접속정보 ["+sb.toString()+"]");
		}
		// The factory picks the implementation from the rule's database type; init must see _props
		// before connect.
		target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
		target.init(_props);
	
		target.connect();
		
		target.setAutoCommit(false);
	} 
	
	
	/**
	 * Runs the query total_count times, printing each result with a timestamp.
	 */
	public void execute() {

		int i = 0;
		try {
			// A connection failure is logged and ends the run without executing any query.
			connect();
		} catch ( ISMException ie ) {
			DefaultLogger.logE(ie, "failed to connect to target system");
			return;
		}
		// Any exception inside the loop, including an empty query, ends all remaining runs, not
		// only the current one.
		try {
			for ( i = 0; i < total_count; i++) {
				StringBuffer sb = new StringBuffer();
				StringBuffer header = new StringBuffer();
				StringBuffer sub = new StringBuffer();
				
				// The time column is sized by the pattern's length, 17 characters, so the header,
				// the dash line and each row's timestamp use the same width.
				String time_format = "yyyyMMdd HH:mm:ss";
				header.append(
						Utility.formatString("time", time_format.length(), 
								(short) 0)).append(" ");
				sub.append(
						Utility.formatString("-", time_format.length(), 
								(short) 0, '-')).append(" ");
				
				// The file is re-read before every run, so edits made between runs take effect;
				// without -f, the -q text is used.
				read_query_file();
				String query = query_to_process;
				if ( query == null || query.trim().length() <= 0 ) {
					throw new Exception("query is null.");
				}
				Statement stmt = target.createStatement();
				// The query timeout is in seconds under JDBC, so a run may take up to ten minutes.
				stmt.setFetchSize(10);
				stmt.setQueryTimeout(600);
				ResultSet rs = stmt.executeQuery(query);
				
				String[] colNames = target.getColumnNames(rs);
				// Each column's width is the length of its name; the dash line and every value use
				// that same width.
				for ( int k = 0; k < colNames.length; k++ ) {
					header.append(
							Utility.formatString(colNames[k], 
									colNames[k].length(), 
									(short) 0)).append(" ");
					sub.append(
							Utility.formatString("-", 
									colNames[k].length(), 
									(short) 0, '-')).append(" ");
				}
				System.out.println(header.toString());
				System.out.println(sub.toString());
				
				while ( rs.next() ) {
					// Each row is stamped with the time it is printed, not the time the query
					// started.
					sb.append(Utility.getFormattedDate(time_format, new Date())).append(" ");
					for ( int k = 0; k < colNames.length; k++ ) {
						String value = rs.getString(k+1);
						// SQL NULL is printed as an empty field.
						if ( value == null ) {
							value = "" ;
						}
						sb.append(
								Utility.formatString(value, 
										colNames[k].length(), 
										(short) 0)).append(" ");
					}
					System.out.println(sb.toString());
					sb = new StringBuffer();

				}
				rs.close();
				stmt.close();
				// The sleep also follows the last run.
				Thread.sleep(interval);
			}
		} catch ( Exception e ) {
			DefaultLogger.logE(e, "failed to process query");
		}
	}

	/**
	 * Loads the rule cache with an empty key, then connects to the database described by the
	 * "repository" resource. A failed repository connection is logged and the method returns
	 * normally, so only a rule-cache failure reaches the caller.
	 */
	public void init() throws ISMException {

		try {
			mgr = RuleCacheManager.getInstance("");
		} catch ( ISMException ie ) {
			DefaultLogger.logE(ie, "failed to init rule cache manager");
			throw ie;
		}

		DBCommon props = new DBCommon();
		props = Common.getResourceDB("repository");
		oracle = DatabaseFactory.getDatabase(props._DB_TYPE, props, false);
		oracle.init(props);
		oracle.connect();
		oracle.setAutoCommit(false);
		if ( !oracle.isConnected() ) {
			Exception ne = oracle.getException();
			if ( ne != null )
			DefaultLogger.logE(ne, "failed to connect to repository");
			return;
		}
	}

	/**
	 * Reads the whole file into a buffer sized by its length and decodes it with the platform
	 * default charset. A short read throws, is logged, and leaves query_to_process with its
	 * earlier value.
	 */
	private void read_query_file() {
		if ( query_file_name != null ) {
			try {
				File f = new File(query_file_name);
				long file_length = f.length();
				byte[] buffer = new byte[(int)file_length];
                FileInputStream fis = new FileInputStream(f);
                int read_buffer = fis.read(buffer);
                if (read_buffer != file_length) {
                    throw new Exception("fail to read file. read count["+read_buffer+"]["+file_length+"] is different");
                }
				query_to_process = new String(buffer);
				// Only one trailing semicolon is removed after trimming: "select 1 from dual;\n"
				// becomes "select 1 from dual".
				if ( query_to_process.trim().endsWith(";") ) {
					query_to_process = query_to_process.trim().substring(0, query_to_process.trim().length()-1);
				}
				fis.close();
			} catch ( Exception e ) {
				DefaultLogger.logE(e, "failed...");
			}
		}
	}
}
