/*
 * Fills a dummy_table with repeated BLOB rows on every database connection that RuleDBCommon
 * provides. The constructor opens the connections. main then reads the payload size (-s) and row
 * count (-n) and builds one payload. For each connection it deletes old rows, creates the table
 * and inserts the rows. Delete and create failures are logged and skipped for that connection,
 * while an insert failure ends the run.
 */
package com.galtetia.util.cache;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.loader.RuleDBCommon;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.Vector;

public class RuleCacheAdmin extends RuleDBCommon{

	/**
	 * Rows inserted per connection; replaced by -n when it parses.
	 */
	private static int loopCount = 1000;
	
	private static String agentDescription = "ISM cache management agent";
	
	private static String[] optionNames = 
		{
			 "-c",
			 "-s",
			 "-n",
			 "-r",
			 "-p"
		};
	
	/**
	 * Number of binary strings built as the payload source before conversion to bytes; replaced by
	 * -s.
	 */
	private static int dummyDataSize = 1024;
	
	private static String[] usageLines = 
		{
			"command. g : get properties,\n " +
				"\tgi : get integration server properties, \n " +
				"\tgc : get connector properties, \n " +
				"\tgs : get system properties, \n " +
				"\ts : set properties, \n " +
				"\tsi set integration server properties" +
				"\tsc set connector server properties" +
				"\tss set system server properties",
			"dummy data size" ,
			"loop count",
			"connector name. if not specified, get all connector properties " ,
			"parameter name value pairs, name=value,name=value,... "
		};
	
	
	 
	public static void main(String[] args) {


		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		RuleDBCommon admin = new RuleCacheAdmin();
		
		Utility.printUsage(agentDescription, optionNames, usageLines);
		Hashtable<String, String> arguments = Utility.parseArguments(args);
		
		try{
			
			
			// Both values parse in one try, so if -s fails to parse, -n is never read and both
			// keep their defaults. If only -n fails, the new size is kept with 1000 rows.
			String dummyDataSizeStr = arguments.get("-s");
			dummyDataSize = Integer.parseInt(dummyDataSizeStr);
			
			String loopCntStr = arguments.get("-n");
			loopCount = Integer.parseInt(loopCntStr);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		


		Connection[] conns = ((RuleCacheAdmin) admin).getConnections();

		
		String insertQuery = "INSERT INTO dummy_table(RULE_ID, RULE_OBJ) VALUES (?, ?)";
		String createTableQuery ="CREATE TABLE dummy_table(RULE_ID VARCHAR(50) NOT NULL PRIMARY KEY, RULE_OBJ BLOB)";
		String deleteTableQuery = "delete from dummy_table";
		
		PreparedStatement stmt = null;		
		PreparedStatement deleteStmt = null;		
		PreparedStatement createStmt = null;		
		
		
		int arrayLength = dummyDataSize;
		
		// With size 4 the vector holds "0", "1", "10" and "11", and Utility.getBytes turns it into
		// the single payload reused for every row.
		Vector<String> vOfIntegers = new Vector<String>();
		
		for (int k = 0; k < dummyDataSize; k++) {
			vOfIntegers.add(Integer.toBinaryString(k));
		}
		
		byte[] dummyArray = Utility.getBytes(vOfIntegers);
		
		try {
			// The delete is committed per connection. If one connection fails, the error is logged
			// and the rest are still cleared; only the last statement is closed.
			for (int i = 0; i < conns.length; i++) {
				try {
					deleteStmt = conns[i].prepareStatement(deleteTableQuery);
					int delCnt = deleteStmt.executeUpdate();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("deleted data [" + delCnt + "]");
					}
					conns[i].commit();
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed execute query["+deleteTableQuery+"]");
				}
			}
		}catch(Exception e){
			//delete 실패시 테이블이 존재하지 않는다는 의미
			DefaultLogger.logE(e, "failed execute query["+deleteTableQuery+"]");
		} finally {

			if (deleteStmt != null) {
				try {
					deleteStmt.close();
				} catch (Exception e) {
				}
			}
		}
		
		
		
	
		// CREATE TABLE fails on a connection where the table already exists; that error is logged
		// and the next connection is tried.
		try {
			for (int i = 0; i < conns.length; i++) {

				try {
					createStmt = conns[i].prepareStatement(createTableQuery);

					createStmt.executeUpdate();
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed execute query["+createTableQuery+"]");
				}
				
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed execute query["+createTableQuery+"]");
		} finally {

			if (createStmt != null) {
				try {
					createStmt.close();
				} catch (Exception e) {
				}
			}
		}	
		

	
		try {
			for (int i = 0; i < conns.length; i++) {

				// Keys run from the formatted index 0 up to loopCount-1. Because RULE_ID is the
				// primary key, the earlier delete is what lets a rerun insert the same keys again.
				stmt = conns[i].prepareStatement(insertQuery);
				 
				for (int cntIdx =0; cntIdx <loopCount; cntIdx++ ){
					 
					String ruleId = "rule-"+Utility.formatString(Integer.toString(cntIdx),8, (short)1,'0');
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("insert key - " + ruleId);
					}		
					
					// A new stream is made for each row, so every insert reads the payload from
					// its start.
					stmt.setBinaryStream(2, new ByteArrayInputStream(dummyArray), dummyArray.length);
					stmt.setString(1, ruleId);
					stmt.executeUpdate();
					stmt.clearParameters();	
					// Each row is committed on its own. Any exception leaves the loops and
					// returns, so later connections get no rows.
					conns[i].commit();
				}
			}			
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed execute query["+insertQuery+"]");
			return;
		} finally {

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}		
		
		
		
		
	}
	
	/**
	 * Connections are opened here, so getConnections in main has them ready before any statement
	 * runs.
	 */
	public RuleCacheAdmin(){
		super.initConnections();
	}

	
}
