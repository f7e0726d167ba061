/*
 * Batch check that reads every row of the repository's online-log table for the day of the -d date
 * and parses each message logged on that date again through ProcessAgent.getLogMessage2. main
 * calls parseArguments, Common.init, the constructor, execute and close in that order. The
 * constructor opens the repository connection from Common's resource settings, so Common.init has
 * to run before it. Rows whose parse gives no fields or throws are collected and logged together
 * at the end.
 */
package com.galtetia.agent.util;

import com.galtetia.agent.type.ProcessAgent;
import com.galtetia.agent.vo.OnlineMessageVo;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class OnlineMessageViewer2 {

	private static String newLine = "\n";
	
	private CommonDatabase database = null;
	
	private static String date;
	
	public OnlineMessageViewer2() {
	  init();
	}
	
	protected void init() {
		DBCommon repositoryCommon = Common.getResourceDB("repository");
		database = DatabaseFactory.getDatabase(repositoryCommon._DB_TYPE, repositoryCommon, false);
		database.init(repositoryCommon);
		database.connect();
		database.setAutoCommit(false);
	}
	
	private void close() {
		try {
			if(database != null) database.close();
			database = null;
		} catch(Exception e) {
			// errors on close are ignored
		}
	}

	public static void printUsage() {
		StringBuffer sb = new StringBuffer();
		sb.append("-f file_name -i interface_id -g global_id -d date -s step -n number").append(newLine);
		
		sb.append("file_name    : data file name with path").append(newLine);
		sb.append("interface_id : interface id").append(newLine);
		sb.append("global_id    : global id").append(newLine);
		sb.append("date         : log date. yyyyMMdd").append(newLine);
		sb.append("step         : log step. R01, S02, R03, S04").append(newLine);
		sb.append("number       : data sequence. ").append(newLine);
		
		System.out.println(sb.toString());
	}

	/**
	 * Only -d is read, and any non-empty argument list is accepted, so leaving out -d leaves date
	 * null.
	 */
	public static void parseArguments(String args[]) {
		if (args.length <= 0) {
			printUsage();
			System.exit(1);
		}
		
		for (int i = 0; i < args.length; i++) {
			if ("-d".equals(args[i]) && (i + 1<args.length)) {
				if(!args[i+1].startsWith("-")) date = args[i + 1];
			}
		}
	}
	
	public void execute() throws Exception {
		Vector vErrorList = new Vector();
		ProcessAgent agent = new ProcessAgent();
		
		// Only the two-digit day of the yyyyMMdd date picks the table: a date ending in 15 gives
		// md "15" and queries fiss_onl_log15.
		String md = Utility.getFormattedDate("dd", Utility.getDate("yyyyMMdd", date));
		
		String sql = "select * from fiss_onl_log"+md;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("query:" + sql);
	
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = database.createPreparedStatement(sql);
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				
				String intf_id = rs.getString("INTF_ID");
				String glob_id = rs.getString("GLOB_ID");
				String proc_step = rs.getString("PROC_STEP");
				int proc_seq = rs.getInt("PROC_SEQ");
				String proc_dt = rs.getString("PROC_DT");
				
				// The table is chosen by day alone, so it can hold rows from other months. Only an
				// exact PROC_DT match is kept. A null PROC_DT throws here, outside the per-row
				// catch, and ends the loop.
				if(!proc_dt.equals(date)) {
					continue;
				}
				
				try {
					
					// The step is wrapped as "|step"| with literal quotes, the form getLogMessage2
					// receives as raw data.
					String tRawData = "\"|"+proc_step+"\"|";
					
					// main process
					OnlineMessageVo vo = agent.getLogMessage2(intf_id, glob_id, date, tRawData, "", proc_seq, 0, 0);
					
					int size = vo.getSize();
					
					// A parse that yields no fields counts as a failure and is recorded without
					// stopping the loop.
					if(size <= 0) {
						
						vErrorList.add(intf_id+":"+proc_step+"[parse data result is 0]");
						
						DefaultLogger.logW("failed to parse data["+intf_id+", proc_step = "+ proc_step + ", proc_seq = " + proc_seq);
					}
				} catch (Throwable t) {
					// Any Throwable is caught per row, so one bad record does not stop the rest.
					DefaultLogger.logE(t, "failed to process id "+intf_id);
					
					vErrorList.add(intf_id+":"+proc_step+"["+t.getMessage()+"]");
				}
			}
		} catch (Exception e) {
			// A query failure is only printed, and execute still logs the errors collected before
			// it.
			e.printStackTrace();
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception ee) {
				}
			}
			
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ee) {
				}
			}
		}
		
		// The collected failures appear only when the log level is at least NORMAL.
		for(int i = 0; i < vErrorList.size(); i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN((String)vErrorList.get(i));
		}
	}

	public static void main(String args[]) {
		OnlineMessageViewer2 pt = null;
		try {
			parseArguments(args);
			
			Common.init();

			pt = new OnlineMessageViewer2();
			pt.execute();
			// close runs only after execute returns normally. An exception skips it, and main just
			// prints the trace.
			pt.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
