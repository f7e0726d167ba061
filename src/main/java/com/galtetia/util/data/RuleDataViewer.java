/*
 * Debugging viewer that opens the repository database and dumps the DATA column of every task-list
 * row whose tasktype is N. Each value is printed first as raw byte values and then line by line
 * inside brackets, so embedded line terminators become visible. init must have connected the
 * repository before view runs.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class RuleDataViewer {
	
    static String system_id;							
    static String[] table_name_array;					
    static String[] file_name_array;
    
    static  int type;
    static  final int RULE = 1; 
    static  final int SERVICE = 2;
    static  final int FIELD = 3;
    static  final int DATASTRUCTURE = 4;
    static  final int HEADER = 9;
    static  final int FIELDGROUP = 5;
    static  final int FIELD_COUNT = 5;
    static  final int MAPPING = 6;
    static  final int SERVER = 7;
    static  final int APPSYSTEM = 8;
    
	/**
	 * A flag takes the next argument only if one exists and it does not start with "-"; values for
	 * -t and -f are comma-split.
	 */
	public static void parseArguments(String[] args) {
		for(int i=0; i<args.length; i++) {
			if("-s".equals(args[i])) {
				if(i+1 < args.length && !args[i+1].startsWith("-")) {
					system_id = args[i+1];
				}
			} else if ("-t".equals(args[i])) {
				if(i+1 < args.length && !args[i+1].startsWith("-")) {
					DefaultLogger.logN("input option : -t " + args[i+1]);
					
					String t = args[i+1];
					table_name_array = t.split(",");
					DefaultLogger.logN("table list size : " + table_name_array.length);
				}
			} else if ("-f".equals(args[i])) {
				if(i+1 < args.length && !args[i+1].startsWith("-")) {
					DefaultLogger.logN("input option : -f " + args[i+1]);
					
					String f = args[i+1];
					file_name_array = f.split(",");
				}
			}
		}
	}
	
	protected DBCommon 			_props = new DBCommon();
	protected RuleCacheManager	mgr = null;
	/**
	 * Repository database opened by init and queried by view.
	 */
	CommonDatabase oracle;
	
	PreparedStatement pstmt = null;
	
	public RuleDataViewer()
	{
		try{
			init();
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}
	
	/**
	 * Loads the rule cache manager and rethrows its failure. It then opens the repository with
	 * auto-commit off. If the connection fails, it only logs the stored exception and returns.
	 */
	public void init() throws ISMException
	{
		try{
			mgr = RuleCacheManager.getInstance( "" );
		} catch(ISMException e) {
			DefaultLogger.logE("failed to init rule cache manager");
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
	
	public void view()
	{
		String sql = "select * from tasklist_h where tasktype = 'N'";
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = oracle.createStatement();
			rs = stmt.executeQuery(sql);
			while(rs.next()) {
				System.out.println();
				String value = rs.getString("DATA");
				// getBytes uses the platform default charset; each byte prints as a signed decimal
				// value, so a carriage return shows as 13, as the header line states.
				byte[] bytes = value.getBytes();
				System.out.println("\\r = 13");
				for(int i = 0; i < bytes.length; i++) {
					System.out.print(bytes[i] + " ");
				}
				// readLine splits on \n, \r or \r\n and drops the terminator, so each bracketed
				// piece is one line.
				BufferedReader br = new BufferedReader(new StringReader(value));
				String line = null;
				while((line = br.readLine()) != null) {
					System.out.println("[" + line + "]");
				}
			}
		} catch(Exception e) {
		} finally {
			// Close failures are ignored so that the second close still runs.
			if(stmt != null) try{stmt.close();} catch(Exception ignore) {}
			if(rs != null) try{rs.close();} catch(Exception ignore) {}
		}
	}

}
