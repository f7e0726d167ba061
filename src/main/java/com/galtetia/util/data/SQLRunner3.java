/*
 * Command-line batch that connects to a database described in the rule cache and copies or
 * inspects its rows. main runs Common.init, parses the flags into static fields, then builds an
 * instance whose constructor runs init() to open the repository database in oracle, and calls
 * execute2(). connect() fills _props from the AppSystem named by system_id and opens target, so
 * init() must run before it, and execute() and execute2() both call it first. execute2() copies
 * rows from target into the repository under today's date; execute() instead repeats
 * query_to_process and prints each column's string and byte forms.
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
import com.galtetia.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

public class SQLRunner3 {
	final static int RULE 			= 1;
	final static int SERVICE 		= 2;
	final static int FIELD 			= 3;
	final static int DATASTRUCTURE 	= 4;
	final static int FIELDGROUP 	= 5;			
	final static int MAPPING 		= 6;
	final static int SERVER 		= 7;
	final static int APPSYSTEM 		= 8;
	final static int HEADER 		= 9;
	
	/**
	 * Defaults kept unless -n or -i parses: execute() runs the query total_count times and sleeps
	 * interval milliseconds after each run, so the defaults give 100 runs with about 100 seconds
	 * of sleep in total.
	 */
	static int total_count 	= 100;
	static int interval 	= 1000;
	/**
	 * Set by -s; connect() passes it to mgr.getAppSystem, so it has to be set before connect()
	 * runs.
	 */
	static String system_id;
	static int type;
	static String query_file_name;
	/**
	 * Set by -q and read by execute(); execute2() overwrites it with a fixed query before use.
	 */
	static String query_to_process;
	static int base_value = 0;
	static String[] table_name_array;
	static int max_value = 0;
		
	public static void main(String[] args) {
		
		// initialize.
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 파라미터를 파싱한다.
		parseArguments(args);
	
		SQLRunner3 unit = new SQLRunner3();	
		
		try {
			unit.execute2();
		} catch (Exception e) {
			e.printStackTrace();			
		} 		
	}
	
	/**
	 * Each flag takes the next argument as its value only if one exists and it does not start with
	 * a dash; otherwise the field keeps its previous value, so "-n -5" leaves total_count
	 * unchanged. A flag given twice keeps the last value. For example -n 5 -s SYS1 sets
	 * total_count to 5 and system_id to SYS1 and leaves interval at 1000.
	 */
	public static void parseArguments(String[] args) {
		for ( int i = 0 ; i < args.length ; i++ ) {
			if ( "-n".equals(args[i]) ) {
				if ( ( i+1 ) < args.length && ! args[i+1].startsWith("-") ) {					
					try {
						// A value that is not an integer is logged and the default stays in place.
						total_count = Integer.parseInt(args[i+1]);
					} catch ( Exception ex ) {
						DefaultLogger.logE(ex, "failed to convert total count. [" + ex.getMessage() + "]");
						DefaultLogger.logE(ex, "use default value - " + total_count);
					}
				}
			}
			
			if ( "-i".equals(args[i]) ) {
				if ( ( i+1 ) < args.length && ! args[i+1].startsWith("-") ) {					
					try {
						interval = Integer.parseInt(args[i+1]);
					} catch ( Exception ex ) {
						DefaultLogger.logE(ex, "failed to convert total count. [" + ex.getMessage() + "]");
						DefaultLogger.logE(ex, "use default value - " + total_count);
					}
				}
			}
			
			if ( "-s".equals(args[i]) ) {
				if ( ( i+1 ) < args.length && ! args[i+1].startsWith("-") ) {					
					system_id = args[i+1];
				}
			}
			
			if ( "-q".equals(args[i]) ) {
				if ( ( i+1 ) < args.length && ! args[i+1].startsWith("-") ) {					
					query_to_process = args[i+1];
				}
			}
			
			if ( "-f".equals(args[i]) ) {
				if ( ( i+1 ) < args.length && ! args[i+1].startsWith("-") ) {					
					query_file_name = args[i+1];
				}
			}			
		}
	}
	
	/**
	 * Set by init(); connect() reads the system, application and server records through it.
	 */
	protected RuleCacheManager mgr;
	/**
	 * Connection settings for target, filled field by field in connect() before the factory call.
	 */
	protected DBCommon _props = new DBCommon();
	/**
	 * Database opened by connect() from the rule settings; execute() queries it and execute2()
	 * reads its rows from it.
	 */
	protected CommonDatabase target = null;
	PreparedStatement pstmt = null;
	
	/**
	 * A failing init() is only logged, so construction succeeds even when mgr or oracle were not
	 * set up.
	 */
	public SQLRunner3() {
		try { 
			init();
		} catch ( Exception ex ) {
			DefaultLogger.logE(ex, "failed to initialize...");
		}
	}

	/**
	 * The first ApplicationInfo of the system supplies the master connection; a second one, when
	 * present, supplies the backup host and port. A missing user id, password, host or port, or a
	 * password that fails to decrypt or decrypts to null, ends the method with a BatchException
	 * carrying the matching error code before any connection is opened.
	 */
	public void connect() throws ISMException {			
		
		AppSystem as = mgr.getAppSystem(system_id);
		ApplicationInfo[] appInfos = as.getAppInfos();
		
		// No application infos means no database to reach, reported as DB_NO_SERVER_INFO in the
		// final else.
		if (appInfos != null && appInfos.length != 0) {
			ApplicationInfo appInfo1 = appInfos[0];
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
				DefaultLogger.logV(appInfo1.toString() + " " + appInfo1.getAppId());
			}

			Application applicationInfo = mgr.getApplicatgion(appInfo1.getAppId());
				
			String dbName = applicationInfo.getDBApplication().getDbName();
						
			if (dbName != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("룰에 설정된 DB Name:" + dbName);
				}
				
				// The same dbName goes into both the SID and the database name fields.
				_props._SID 	 = dbName;
				_props._DBNAME = dbName;
				
				// A missing server name is only logged; _SERVER keeps the value it already had.
				String dbServerName = applicationInfo.getDBApplication().getAppSystemName();
				if (dbServerName != null) {
					_props._SERVER 	 = dbServerName;
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("룰에 DB Server Name 정보가 없습니다.");
				}
				_props._PARAMETER = applicationInfo.getDBApplication().getDbParameter();
				
				String userId = applicationInfo.getAppUserID();
				if (userId != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("DB UserID:" + userId);
					_props._USER = userId;					
					
					String encryptedPwd = applicationInfo.getAppUserPwd();
					if ( encryptedPwd != null ) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							DefaultLogger.logV("DB Password:****");						
					
						String pwd = null;
						try {
							// The stored password is decrypted with SeedManager; the plain value
							// goes only into _props, and the logs show asterisks instead.
							pwd = SeedManager.applPassword("d", encryptedPwd);
						} catch (Exception ex) {
							DefaultLogger.logE(ex,
									"failed Password decrypt:" + ex.toString());
							throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL,
									ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
						}
						if (pwd == null) {
							throw new BatchException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR,
									ErrorMessage.getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR));
						}
						_props._PASSWORD = pwd;
					} else {
						throw new BatchException(ErrorCode.DB_NO_USERPASSWORD,
								ErrorMessage.getMessage(ErrorCode.DB_NO_USERPASSWORD));
					}
				} else {
					throw new BatchException(ErrorCode.DB_NO_USERID,
							ErrorMessage.getMessage(ErrorCode.DB_NO_USERID));
				}

				Server targetSvr = mgr.getServer(appInfo1.getSvrId());
				// The master host is the trimmed IP address of the server record named by the
				// first ApplicationInfo; a blank value counts as missing.
				String hostName = targetSvr.getIpAddress();
				if (hostName != null && hostName.trim().length() != 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Master DB Host:" + hostName);
					_props._MASTER_HOST = hostName.trim();
				} else {
					throw new BatchException(ErrorCode.DB_NO_HOST,
							ErrorMessage.getMessage(ErrorCode.DB_NO_HOST));
				}

				// The port comes from the application record, not the server record; zero or a
				// negative value is rejected.
				int portNum = applicationInfo.getPort();
				if (portNum > 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("Master DB Port:" + portNum);
					_props._MASTER_PORT = portNum;
				} else {
					throw new BatchException(ErrorCode.DB_NO_PORT,
							ErrorMessage.getMessage(ErrorCode.DB_NO_PORT));
				}

				// DB 커넥션 타입설정
				int jdbcType = applicationInfo.getDBApplication().getJdbcType();
				// JDBC and database types are copied as given; _DB_TYPE later picks the
				// implementation in DatabaseFactory.getDatabase.
				_props._JDBC_TYPE =jdbcType;
				
				// DB 타입설정
				int dbType = applicationInfo.getDBApplication().getDbType();
				_props._DB_TYPE = dbType;
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("db type : " + dbType);
												
				// Retry Count
				_props._RETRY_COUNT = 5;
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("_props._RETRY_COUNT - " + _props._RETRY_COUNT);
				
				// Retry Interval
				_props._RETRY_INTERVAL = 10;

								
				// appInfos Size에 따른 Backup DB 정보 SET
				if( appInfos.length >= 2){
					// Backup values come from the second ApplicationInfo; a blank host or a port
					// of zero or less is skipped here and left to the fallbacks below.
					ApplicationInfo appInfoBackup = appInfos[1];
					Server targetSvrBakup = mgr.getServer(appInfoBackup.getSvrId());
					Application targetApplicationInfoBackup = mgr.getApplicatgion(appInfoBackup.getAppId());
					
					if( appInfoBackup != null){
						hostName = targetSvrBakup.getIpAddress();
						if (hostName != null && hostName.trim().length() != 0) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
								DefaultLogger.logV("Backup DB Host:" + hostName);
							_props._BACKUP_HOST = hostName.trim();
						}
						
						portNum = targetApplicationInfoBackup.getPort();
						if (portNum > 0) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
								DefaultLogger.logV("Backup DB Port:" + portNum);
							_props._BACKUP_PORT = portNum;
						}					
					}
					
					
					//Secondary DB 정보가 없을 경우 - Primary 정보를 대체하여 설정한다.
					if( _props._BACKUP_HOST == null ){
						// With no backup host the master host is reused, so both host settings
						// point to the same server.
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("룰에 Secondary DB 서버 호스트명(IP)이 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
						}
						_props._BACKUP_HOST =_props._MASTER_HOST;
					}
					
					
					//Secondary DB 정보가 없을 경우 - Primary 정보를 대체하여 설정한다.
					if( _props._BACKUP_PORT < 0 ){
						// The fallback tests for a negative port only, so a backup port that is
						// already zero or positive is kept as is.
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("룰에 Secondary DB 서버 PORT가 등록되어 있지 않습니다. Primary 설정 정보를 이용합니다.");
						}
						_props._BACKUP_PORT =_props._MASTER_PORT;
					}					
				}

				// The settings dump runs only at TRACE level and masks the password.
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					
					
					StringBuffer connInfo = new StringBuffer();
					connInfo.append("DB_TYPE=").append(_props._DB_TYPE).append(", ");
					connInfo.append("JDBC_TYPE=").append(_props._JDBC_TYPE).append(", ");
					connInfo.append("JDBC_M_HOST=").append(_props._MASTER_HOST).append(", ");
					connInfo.append("JDBC_M_PORT=").append(_props._MASTER_PORT).append(", ");
					connInfo.append("JDBC_B_HOST=").append(_props._BACKUP_HOST).append(", ");
					connInfo.append("JDBC_B_PORT=").append(_props._BACKUP_PORT).append(", ");
					connInfo.append("JDBC_SID=").append(_props._SID).append(", ");
					connInfo.append("JDBC_DBNAME=").append(_props._DBNAME).append(", ");
					connInfo.append("JDBC_SERVER=").append(_props._SERVER).append(", ");
					
					connInfo.append("DB_USER=").append(_props._USER).append(", ");
					connInfo.append("DB_PWD=").append("****").append(", ");
					connInfo.append("DB_PATH=").append(_props._FETCH_PATH).append(", ");
					
					DefaultLogger.logT("설정된 DB접속정보 [" + connInfo.toString() + "]");						
				}

				// The factory picks the implementation from _DB_TYPE; init, connect and
				// setAutoCommit(false) follow in this order, and with auto-commit off any writes
				// through target need an explicit commit.
				target = DatabaseFactory.getDatabase(_props._DB_TYPE, _props, false);
				
				target.init(_props);
				target.connect();
				target.setAutoCommit(false);				
			} else {
				throw new ISMException(ErrorCode.DB_NO_DBNAME,
						ErrorMessage.getMessage(ErrorCode.DB_NO_DBNAME));
			}
		} else {
			throw new ISMException(ErrorCode.DB_NO_SERVER_INFO,
					ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		}			
	}	
	
	/**
	 * Repository database opened by init() from the repository resource settings; execute2()
	 * inserts into it and commits or rolls back through it.
	 */
	CommonDatabase oracle;
		
	public void execute() {
		try {
			connect();
		} catch (ISMException ex) {
			// A failed connect is logged and the method returns without querying.
			DefaultLogger.logE(ex, "failed to connect to target system");
			return;
		}		

		Statement stmt = null;
		ResultSet rs = null;
		int remaining = 0;
		
		try {
			// Each pass runs the whole query again; an exception in any pass, including a blank
			// query, stops every remaining pass.
			for(remaining = 0; remaining < total_count; remaining++) {
				
				StringBuffer data = new StringBuffer();
				StringBuffer header = new StringBuffer();
				StringBuffer underline = new StringBuffer();
				
				String dateFormat = "yyyyMMdd HH:mm:ss";
				header.append( Utility.formatString("time", dateFormat.length(), (short) 0) ).append(" ");
				underline.append( Utility.formatString("-", dateFormat.length(), (short) 0, '-') ).append(" ");				
							
				if ( query_to_process != null && query_to_process.trim().length() > 0 ) {
					stmt = target.createStatement();
					rs = stmt.executeQuery(query_to_process);
					// The column names also give the row width; columns are then read by the
					// 1-based index di+1.
					String[] s = target.getColumnNames(rs);
					
					for ( int i = 0 ; i < s.length ; i++ ) {
						header.append(Utility.formatString(s[i], s[i].length(), (short) 0)).append(" ");
						underline.append(Utility.formatString("-", s[i].length(), (short) 0, '-')).append(" ");
					}
					while( rs.next() ) {
						data.append( Utility.getFormattedDate(dateFormat, new Date()) ).append(" ");
						for ( int di = 0 ; di < s.length ; di++ ) {
							String s1 = rs.getString(di+1);
							System.out.println("getString() 결과");
							System.out.println("[s1]" + s[di] + ":" + s1 + "]");
							
							// The same column is read again as raw bytes so the driver's decoded
							// string and its byte form can be compared.
							byte[] b1 = rs.getBytes(di+1);
							byte[] b2 = null;
							String b2String = null;
							
							if ( b1 != null ) {
								// b1 is decoded with the platform default charset and re-encoded
								// as EUC-KR into b2, which is then decoded back as EUC-KR for
								// printing.
								ByteArrayOutputStream baos = new ByteArrayOutputStream(b1.length);
								InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(b1));
								OutputStreamWriter writer = new OutputStreamWriter(baos, "EUC-KR");
								int c = -1;								
								while ( ( c = reader.read() ) != -1 ) {
									writer.write(c);
								}
								reader.close();
								writer.close();
								b2 = baos.toByteArray();
								b2String = new String(b2, "EUC-KR");
							}							

							// s1 is still null here when the column is SQL NULL, so an empty
							// string is dumped in its place.
							byte[] s1Bytes = (s1 == null ? "" : s1).getBytes();
							System.out.println("getString() 후 getBytes() 한 결과");
							System.out.println(HexUtil.dump(s1Bytes));
							
							// The default-charset bytes of the string are reinterpreted as UTF-8;
							// when the default charset is not UTF-8, non-ASCII text comes out
							// different from s1, and the dump below shows those bytes.
							String s2String = new String(s1Bytes, "UTF-8");
							System.out.println("getString() 후 getBytes() 한 것을 다시 new String(UTF-8)로 한 결과");
							s1Bytes = s2String.getBytes();
							System.out.println(HexUtil.dump(s1Bytes));
							
							if ( b2String == null ) {
								b2String = "";
							}
							
							System.out.println("getBytes() 후 new String() 결과");
							// This line is reached even when b1 is null, so a NULL column prints
							// as null.
							System.out.println("[b1]" + s[di] + ":" + (b1 == null ? null : new String(b1)) + "]");
							System.out.println("getBytes() 후 new String() UTF-8 결과");
							System.out.println("[b1]" + s[di] + ":" + (b1 == null ? null : new String(b1, "UTF-8")) + "]");
							System.out.println("getBytes() 후 UTF-8 -> EUC-KR 변경 후");
							System.out.println("[b2]" + s[di] + ":" + b2String + "]");
							System.out.println("getString() 후 toCharArray , getBytes() 변경 후");
							System.out.println("[b3]" + s[di] + ":" + s2String + "]");
							
							
							if ( s1 == null ) {
								s1 = "";
							}
							
							// Prints three lengths for the same column: raw bytes from the driver,
							// UTF-8 bytes of the string, and default-charset bytes. For example,
							// two Korean syllables give 6 bytes in UTF-8 and 4 under an EUC-KR
							// default.
							if ( b1 != null ) {
								byte[] uByte = s1.getBytes("UTF-8");
								byte[] dByte = s1.getBytes();
								System.out.println(b1.length + ":" + uByte.length + ":" + dByte.length);
								System.out.println(HexUtil.dump(b1));
							}
						}
						data = new StringBuffer();
					}
					rs.close();
					stmt.close();
				} else {
					// A missing or blank query fails the first pass and, through the catch below,
					// ends the method.
					throw new Exception("query is null.");
				}				
				
				// Pause between passes; the last pass also sleeps before the method returns.
				Thread.sleep(interval);
			}			
		} catch ( Exception ex ) {
			DefaultLogger.logE(ex, "failed to process query");
		}
	}
	
	/**
	 * Copies rows from target into the repository under today's date. connect() runs inside the
	 * try, so a connection failure is logged and followed by a rollback on oracle like any other
	 * error.
	 */
	public void execute2() {
		ResultSet rs1 			= null;
		Statement stmt1 		= null;
		
		PreparedStatement pstmt = null;
		
		try {
			connect();
			
			// The query given with -q is replaced here, so this method runs this fixed selection.
			query_to_process = "SELECT acno, dlb_msg_ctnt FROM DBOWN.FIS_DLB_MAS WHERE TRXDT = '20100531' AND ACNO = '100011995418'";
			
			stmt1 = target.createStatement();
			rs1   = stmt1.executeQuery(query_to_process);					
			String[] columns = target.getColumnNames(rs1);
			
			// 1. 우선 모든 데이터를 읽어 온다.
			
			Vector dataV = new Vector();

			// All rows are read into memory first, each column as a string, so the insert loop
			// below does not work against the open result set.
			while( rs1.next() ) {
				Object[] data = new Object[columns.length];
				for ( int i = 0 ; i < columns.length ; i++ ) {
					data[i] = rs1.getString(i+1);
				}
				dataV.add(data);
			}
			
			// The insert has three placeholders: the selected columns fill the first ones and
			// today's date the last, so the query has to return exactly two columns.
			pstmt = oracle.createPreparedStatement("insert into  fis_dlb_mas( acno, dlb_msg_ctnt, trxdt ) values( ?, ?, ?)");
						
			// 2. 읽은 데이터를 오늘 날짜로 입력한다.
			for ( int i = 0 ; i < dataV.size() ; i++ ) {
				Object[] data = (Object[])dataV.get(i);
				
				for ( int di = 0 ; di < data.length ; di++ ) {
					oracle.setParameter(pstmt, di+1, (String)data[di]);
				}
				// Example: with two columns the values go to parameters 1 and 2, and the date in
				// yyyyMMdd form goes to parameter 3.
				oracle.setParameter(pstmt, data.length+1, Utility.getFormattedDate("yyyyMMdd", new Date()));
				
				pstmt.execute();
			}			
			
			// One commit after all rows, so on any failure the rollback in the catch undoes every
			// insert of this run.
			oracle.commit();
		} catch (Exception ex) {
			DefaultLogger.logE(ex, "failed to connect to target system");			
			// A failing rollback is ignored so the error already logged stays the reported one.
			try { oracle.rollback(); } catch ( Exception e ) {}
		} finally {
			if ( rs1 != null ) { try { rs1.close(); } catch ( Exception ignored ) {} }
			if ( stmt1 != null ) { try { stmt1.close(); } catch ( Exception ignored ) {} }
			if ( pstmt != null ) { try { pstmt.close(); } catch ( Exception ignored ) {} }
		}
	}	
	
	/**
	 * Gets the rule cache manager, rethrowing its failure, then opens the repository connection
	 * with auto-commit off.
	 */
	public void init() throws ISMException {
		try {
			mgr = RuleCacheManager.getInstance("");
		} catch (ISMException e) {
			DefaultLogger.logE(e, "failed to init rule cache manager");
			throw e;
		}		
				
		DBCommon prop = new DBCommon();
		// Settings for the repository connection come from the resource named repository.
		prop = Common.getResourceDB("repository");
		
		{
			oracle = DatabaseFactory.getDatabase( prop._DB_TYPE, prop, false);
			oracle.init(prop);
			oracle.connect();
			oracle.setAutoCommit(false);
			
			// A failed connection is only logged and init returns normally, so oracle is left set
			// to an unconnected database.
			if ( ! oracle.isConnected() ) {
				Exception connEx  = oracle.getException();
				
				if ( connEx != null ) {
					DefaultLogger.logE(connEx, "failed to connect to repository");
				}
			
				return;
			}			
		}
	}
}
