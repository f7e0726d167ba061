/*
 * Command-line tool that reads column and primary-key metadata for one or more tables from a
 * target database, then prints or writes one select statement per table. main fills the static
 * system id, table list, output file list and owner from the arguments. Constructing the object
 * runs init, which loads the rule cache and opens the repository database. importData_fromTable
 * then calls connect, which builds connection settings from the rule-cache entries for the system
 * and opens the target database. For each table it gathers key columns and FieldInfo records
 * through JDBC DatabaseMetaData and hands them to generateQuery.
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
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QueryGenerator
{

	private static String description = "ISM Query Generator";
	/**
	 * Printed by Utility.printUsage beside values, paired by index: -s with system id, -t with
	 * table name, -o with owner name.
	 */
	private static String[] options = {"-s", "-t", "-o"};
	private static String[] values = {"system id", "table name", "owner name of the table"};
	
	/**
	 * Static state set from the arguments in main and read by the instance methods; it has to be
	 * filled before importData_fromTable runs.
	 */
	private static String system_id;
	/**
	 * Comma-split from -t; position i in this array is paired with position i in file_name_array
	 * when generateQuery writes output.
	 */
	private static String[] table_name_array;
	/**
	 * Optional; while it is null, generateQuery prints each statement to standard output instead
	 * of writing a file.
	 */
	private static String[] file_name_array;
	/**
	 * Schema used for the metadata lookups; importData_fromTable upper-cases it, or replaces it
	 * with the login user when it is empty.
	 */
	private static String owner;

	public static void main(String[] args) {
		
	  // A failure in Common.init is only printed, and the tool carries on with argument parsing.
	  try{
		Common.init();
	  } catch(Exception e) {
		  	e.printStackTrace();
	  }
		
	  Utility.printUsage(description, options, values);
	  Hashtable hash = Utility.parseArguments(args);
	  
	  QueryGenerator.system_id = (String)hash.get("-s");
		  
	  String t = (String)hash.get("-t");
	  if (t != null){
		  // For example "-t emp,dept" gives {"emp", "dept"}; importData_fromTable upper-cases each
		  // name later.
		  table_name_array = t.split(",");
	  }
		
	  if (table_name_array != null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		  DefaultLogger.log("table list size : " + table_name_array.length);
	  }
		
	  String f = (String)hash.get("-f");
	  if (f != null){
		  file_name_array = f.split(",");
	  }
	  QueryGenerator.owner = (String)hash.get("-o");
		
	  // The constructor runs init; a failure there is only logged, so the object can exist without
	  // a rule cache or repository.
	  QueryGenerator v = new QueryGenerator();
		
	  try{
		 // Only -t starts any work; without it the tool logs and returns.
		 if(table_name_array != null && table_name_array.length > 0) {
			  v.importData_fromTable();
		 } else {
			  DefaultLogger.log("no arguments matched");
			  	return;
		 }
	  } catch(Exception e) {
		  	e.printStackTrace();
	  }
	}
	
	/**
	 * 콤멘드 인자로 받은 문자열을 분석하여 system_id, table_name_array, file_name_array(optional)을 설정한다.
	 * @param args main의 인자 
	 */
	public static void parseArguments(String[] args) {
	
		// A flag takes the next argument only if one exists and it does not start with "-". For
		// example "-s -t emp" leaves system_id unset and still reads emp for -t.
		for(int i=0; i<args.length; i++) {
			if("-s".equals(args[i])) {
				if(i+1 < args.length && !args[i+1].startsWith("-")) {
					system_id = args[i+1];
				}
			} else if ("-t".equals(args[i])) {
				if(i+1 < args.length && !args[i+1].startsWith("-")) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("input option : -t " + args[i+1]);
					}
					String t = args[i+1];
					table_name_array = t.split(",");
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("table list size : " + table_name_array.length);
					}
				}
			} else if ("-f".equals(args[i])) {
				if(i+1 < args.length && !args[i+1].startsWith("-")) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("input option : -f " + args[i+1]);
					}
					String f = args[i+1];
					file_name_array = f.split(",");
				}
			}
		}
	}
	
	/**
	 * Connection settings that connect fills from the rule cache and then passes to
	 * DatabaseFactory to open the target.
	 */
	protected DBCommon 			_props = new DBCommon();
	protected RuleCacheManager	mgr = null;
	/**
	 * Target database opened by connect; its JDBC connection supplies the table metadata.
	 */
	CommonDatabase target = null;
	/**
	 * Repository database opened in init; importData_fromTable uses it only for getColumnNames.
	 */
	private CommonDatabase oracle;
	
	
	public QueryGenerator()
	{
		try{
			init();
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}
	
	/**
	 * Requires init to have set mgr. The first ApplicationInfo of the system becomes the primary
	 * server, and a second one, if present, supplies backup host and port. A missing DB name,
	 * user, password, host or port throws. A missing server name is only logged. The method ends
	 * with the target connected and auto-commit off.
	 */
	public void connect()
		throws ISMException
	{	//target db 접속정보 설정
		ApplicationInfo			appInfo = null;
		Server					svr = null;
		Application				app = null;
		
		// Looked up by the static system_id taken from -s.
		AppSystem appSystem = mgr.getAppSystem(system_id);
		
		ApplicationInfo info[] = appSystem.getAppInfos();
		if(info == null || info.length == 0) {
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		}
		
		appInfo = info[0];
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(appInfo.toString() + " " + appInfo.getAppId());
		}
			
		app = mgr.getApplicatgion(appInfo.getAppId());
			
		String dbName = app.getDBApplication().getDbName();
		if(dbName != null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("룰에 설정된 DB Name:" + dbName);
			}
			_props._SID = dbName;
			_props._DBNAME = dbName;
		} else {
			throw new ISMException(ErrorCode.DB_NO_DBNAME, ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
		}

		String serverName = app.getDBApplication().getAppSystemName();
		if(serverName != null) {
			_props._SERVER = serverName;
		} else {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("룰에 DB Server Name 정보가 없습니다.");
			}
		}
			
		_props._PARAMETER = app.getDBApplication().getDbParameter();
			
		String userID = app.getAppUserID();
		if(userID != null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB UserID:" + userID);
			}
			_props._USER = userID;
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERID, ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
		}
			
		String pwd = app.getAppUserPwd();
		if(pwd != null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("DB Password:****");
			}
				
			String userPWD = null;
			try{
				// Passes the stored password to SeedManager.applPassword with "d". Any exception
				// becomes DB_PASSWORD_DECRYPT_FAIL, and a null result becomes
				// DB_PASSWORD_DECRYPT_ERROR.
				userPWD = SeedManager.applPassword("d", pwd);
			} catch(Exception e) {
				DefaultLogger.logE(e, " failed DB Password decript : " + e.toString());
				throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
			}
			
			if(userPWD != null) {
				_props._PASSWORD = userPWD;
			} else {
				throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));	
			}
		} else {
			throw new BatchException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
		}
			
		svr = mgr.getServer(appInfo.getSvrId());
		String ip = svr.getIpAddress();
		// An address that is only whitespace counts as missing; the trimmed value is stored.
		if(ip != null && ip.trim().length() != 0) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Master DB Host:" + ip);
			}
			_props._MASTER_HOST = ip.trim();
		} else {
			throw new BatchException(ErrorCode.DB_NO_HOST, ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));	
		}
		
		int port = app.getPort();
		if(port > 0) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Master DB Port:" + port);
			}
			_props._MASTER_PORT = port;
		} else {
			throw new BatchException(ErrorCode.DB_NO_PORT, ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
		}	
		
		//jdbc type설정
		int jdbcType = app.getDBApplication().getJdbcType();
		_props._JDBC_TYPE = jdbcType;
		
		int dbType = app.getDBApplication().getDbType();
		_props._DB_TYPE = dbType;
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("db type : " + dbType);
		}
		
		//retry_count설정
		_props._RETRY_COUNT = 5;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("_props._RETRY_COUNT - " + _props._RETRY_COUNT);
		}
			
		//재시도링 간격 설정
		_props._RETRY_INTERVAL = 10;
		
		//backup
		if(info.length >= 2) {
			ApplicationInfo appInfo2 = info[1];
			Server svr2 = mgr.getServer(appInfo2.getSvrId());
			Application app2 = mgr.getApplicatgion(appInfo2.getAppId());
            
			if(appInfo2 != null) {	
                String ip2 = svr2.getIpAddress();
                if(ip2 != null && ip2.trim().length() != 0) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Backup DB Host:" + ip2);
					}
					_props._BACKUP_HOST = ip2.trim();
				}

				int port2 = app2.getPort();
				if(port2 > 0) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("Backup DB Port:" + port2);
					}
					_props._BACKUP_PORT = port2;
				}	
			}

			if(_props._BACKUP_HOST == null) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_HOST = _props._MASTER_HOST;
			}
			if(_props._BACKUP_PORT < 0) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
				}
				_props._BACKUP_PORT = _props._MASTER_PORT;
			}
		}

		// The TRACE summary masks the password with asterisks.
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("DB_TYPE=");
			strBuf.append(_props._DB_TYPE);
			strBuf.append(", JDBC_TYPE=");
			strBuf.append(_props._JDBC_TYPE);
			strBuf.append(", JDBC_M_HOST=");
			strBuf.append(_props._MASTER_HOST);
			strBuf.append(", JDBC_M_PORT=");
			strBuf.append(_props._MASTER_PORT);
			strBuf.append(", JDBC_B_HOST=");
			strBuf.append(_props._BACKUP_HOST);
			strBuf.append(", JDBC_B_PORT=");
			strBuf.append(_props._BACKUP_PORT);
			strBuf.append(", JDBC_SID=");
			strBuf.append(_props._SID);
			strBuf.append(", JDBC_DBNAME=");
			strBuf.append(_props._DBNAME);
			strBuf.append(", JDBC_SERVER=");
			strBuf.append(_props._SERVER);
			strBuf.append(", DB_USER=");
			strBuf.append(_props._USER);
			strBuf.append(", DB_PWD=");
			strBuf.append("****");
			strBuf.append(", DB_PATH=");
			strBuf.append(_props._FETCH_PATH);
			strBuf.append(", ");
			
			DefaultLogger.log("설정된 DB접속정보 [" + strBuf.toString() + "]");
		}
			
		//target db 에 접속
		this.target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
		this.target.init(_props);
		this.target.connect();
		this.target.setAutoCommit(false);
	}

	
	/**
	 * Each table name from -t is upper-cased. Its primary-key column names go into keys, and its
	 * column metadata goes into a list of FieldInfo. generateQuery is then called with the loop
	 * index so output files line up with tables. Any exception inside the loop is wrapped as
	 * DB_FETCH_DATA_FAIL, and the remaining tables are not processed.
	 */
	public void importData_fromTable() throws ISMException
	{
		// Standard column labels of the result sets returned by JDBC DatabaseMetaData.
		String column_name_key = "COLUMN_NAME";
		String column_size_key = "COLUMN_SIZE";
		String type_name_key = "TYPE_NAME";
		String nullable_key = "NULLABLE";
		String table_name_key = "TABLE_NAME";
		String owner_key = "TABLE_SCHEM";
		
		connect();
		
		String tableName;
		Vector fields;
		String userName;
		Connection conn;
		DatabaseMetaData meta;
		
		String schema_key = owner_key;
		try{
			conn = target.getConnection();
			meta = conn.getMetaData();
			//DB로그인 아이디를 owner(schema)로 사용한다.
			userName = _props._USER.toUpperCase();
			for(int i = 0; i < table_name_array.length; i++) {
				tableName = table_name_array[i].toUpperCase();
				fields = new Vector();		
					
				// An owner given with -o is upper-cased. Otherwise the login user is stored into
				// the static owner, and later tables reuse it.
				if(QueryGenerator.owner != null && QueryGenerator.owner.trim().length() > 0) {
					QueryGenerator.owner = QueryGenerator.owner.toUpperCase();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("owner is specified as input argeument. use owner to get schema info");
					}
					
				} else {
					QueryGenerator.owner = userName;
				}
					
				String key_seq_key = "KEY_SEQ";
				String pk_name_key = "PK_NAME";
				// Maps each key column name to itself and serves as a set; generateQuery turns it
				// into the where clause.
				Hashtable keys = new Hashtable();
				
				ResultSet rs = meta.getPrimaryKeys("" , QueryGenerator.owner.toUpperCase(), tableName.toUpperCase());
			    String pk_owner ="";
			    String pk_tableName = "";
			    // Each row is one key column; KEY_SEQ and PK_NAME are printed but not kept.
			    while (rs.next()) {
					if(((pk_owner = rs.getString(schema_key)) != null && !pk_owner.toUpperCase().equals(pk_owner.toUpperCase())) || !(pk_tableName = rs.getString(table_name_key)).toUpperCase().equals(tableName.toUpperCase())) {
						continue;
					}
					String cna = rs.getString(column_name_key);
					int key_seq = rs.getInt(key_seq_key);
					String pk_name = rs.getString(pk_name_key);
			        System.out.println(cna + ":" + key_seq + "," + pk_name);
			        keys.put(cna, cna);
			    }
				
				// A null column pattern returns every column of the table.
				ResultSet col_rs = meta.getColumns("", QueryGenerator.owner , tableName, null);
				// Only the length of the returned array is used, for the log line below.
				String cols[] = oracle.getColumnNames(col_rs);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("column length : " + cols.length);
				}
				String c_owner ="";
				String c_tableName = "";
			    while (col_rs.next()) {
			    	// getColumns treats the table name as a pattern in which "_" matches any
			    	// character, so EMP_A can also return rows for EMPXA. This filter drops rows
			    	// whose schema (when non-null) or table name differs from the upper-cased
			    	// owner and table.
			    	if(((c_owner = col_rs.getString(schema_key)) != null && !c_owner.toUpperCase().equals(QueryGenerator.owner)) || !(c_tableName = col_rs.getString(table_name_key)).toUpperCase().equals(tableName)) {
			    		continue;
			    	}
					String cna = col_rs.getString(column_name_key);
					int size = col_rs.getInt(column_size_key);
					int nullable = col_rs.getInt(nullable_key);
					String dt = col_rs.getString(type_name_key);
					// getInt returns 0 for SQL NULL, so columns without decimal digits get a
					// fractal of 0.
					int fractal = col_rs.getInt("DECIMAL_DIGITS");
					System.out.println(cna + ":" + size + "," + fractal + ":" + nullable + ":" + dt);
					FieldInfo field = new FieldInfo();
					field.field_name = cna;
					field.length = size;
					field.fractal = fractal;
					field.type = FieldInfo.getType(dt);
					// The description always uses the login user, even when -o names another
					// owner.
					field.desc = userName + "." + tableName + "." + cna;
					// NULLABLE 1 is the JDBC columnNullable code; other codes leave the field's
					// default.
					if(nullable == 1) 
						field.nullable = true;
					if(keys.containsKey(cna))
						field.isKey = true;
					
					fields.add(field);
			    }
				
				// Passing i ties this table to file_name_array[i].
				generateQuery(i, tableName, keys, fields);
			}
		} catch(Exception e) {
			throw new ISMException(ErrorCode.DB_FETCH_DATA_FAIL, e.getMessage(), e);
		}
		
	}
	
	/**
	 * Loads the rule cache manager and rethrows its failure. It then opens the repository database
	 * with auto-commit off. If the connection fails, it only logs the stored exception and returns
	 * without throwing.
	 */
	public void init() throws ISMException
	{
		try{
			mgr = RuleCacheManager.getInstance( "" );
		} catch(ISMException e) {
			DefaultLogger.logE(e, "failed to init rule cache manager");
			throw e;
		}
		
		//initialize repository
		DBCommon 		dbInfo = new DBCommon();
		dbInfo = Common.getResourceDB( "repository" );
		oracle = DatabaseFactory.getDatabase(dbInfo._DB_TYPE, dbInfo, false);	
		oracle.init(dbInfo);
		oracle.connect();
		oracle.setAutoCommit(false);
		
		if(!oracle.isConnected()) {
			Exception e = oracle.getException();
			if(e != null) {
				DefaultLogger.logE(e, "failed to connect to repository");
			}
			return;
		}
	}
	
	
	/**
	 * Example: fields A and B, key A, table T give "select A, B from T where A =change_value ".
	 * Key order follows Hashtable enumeration, not KEY_SEQ. A table with no keys gets no where
	 * clause.
	 */
	private void generateQuery(int index, String name, Hashtable keys, Vector fields)
	{
		String space = " ";
		String comma = ",";
		StringBuffer buf = new StringBuffer();
		buf.append("select").append(space);
		for(int i = 0; i < fields.size(); i++) {
			buf.append(((FieldInfo)fields.get(i)).field_name);
			if(i != fields.size()-1) 
				buf.append(comma);
			buf.append(space);
		}
		buf.append("from").append(space).append(name).append(space);
		Enumeration en = keys.keys();
		if(!keys.isEmpty()) 
			buf.append("where").append(space);;
		boolean begin = true;
		while(en.hasMoreElements()){
			// The begin flag puts "and" before every key except the first.
			if(begin) begin = false;
			else buf.append("and").append(space);
			buf.append((String)en.nextElement()).append(space).append("=change_value").append(space);
		}
		if(file_name_array == null) {
			System.out.println(buf.toString());
			return;
		} 

		File f = new File(file_name_array[index]);		
		
		try{
			// The file is overwritten; getBytes uses the platform default charset, and write
			// failures are only logged.
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(buf.toString().getBytes());
			fos.close();
		} catch(Exception e) {
			DefaultLogger.logE(e,"failed to save query to file");
		}
	}
}
