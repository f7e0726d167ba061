/*
 * Writes per-table backup files from the rule cache database on a background thread. Callers
 * record changed tables with addChangeEvent, and run loops until Common.shutdown is set. On each
 * pass it serializes every pending table from the first database instance that answers, then
 * sleeps. The static changeEvents table is the only state shared between the callers and the loop.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * stable instance와 별개의 cache 및 db에 있는 rule 정보를 가지고 backup을 생성해준다. 
 * 
 */
public class RuleCacheBackup extends RuleDBCommon implements Runnable {
	private static RuleCacheBackup instance = null;
	/**
	 * Maps each table name waiting for backup to the Calendar of its latest change, so a newer
	 * change to the same table replaces the older entry.
	 */
	private static Hashtable changeEvents = new Hashtable();
	
	
	public static synchronized RuleCacheBackup getInstance() {
		if (instance == null ) 
			instance = new RuleCacheBackup();
		
		return instance;
	}
	
	private RuleCacheBackup() {}
	
	public static void addChangeEvent(String tableName ) {
		// Each call stores a new Calendar object, and run relies on this to tell a later change
		// apart by reference.
		changeEvents.put(tableName, Calendar.getInstance());
	}
	
	public void run() {
		// drb 정보를 가져온다.
		getDbInfo();
		initConnections();
		// conns[i] is paired with derbyPorts[i] and dbNames[i] below, so these arrays must stay in
		// the same order.
		conns = getConnections();

		while (!Common.shutdown) {
			//changeEvents에 내용이 있으면 backup을 수행한다.
			Enumeration keys = changeEvents.keys();
			while (keys.hasMoreElements()) {
				String tableName = (String)keys.nextElement();
				Calendar changedTime = (Calendar)changeEvents.get(tableName);
				// 하나의 schema 에만 저장을 하기
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("backup " + tableName + " since changed item exists. last changed time " + Utility.getFormattedDate("yyyyMMdd HHmmssSS", changedTime.getTime()));
				}
				boolean isDone = false;
				// Tries the instances in order and stops at the first success. If every instance
				// fails, the entry stays in the table and is retried on the next pass.
				for (int i = 0; i < derbyPorts.length; i++) {
					String connUrl = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
					isDone = backup(connUrl, conns[i], tableName);
					if (isDone) {
						// backup 성공 
						synchronized (changeEvents) {
							// Compares by reference: if addChangeEvent stored a newer Calendar
							// while this backup ran, the entry is kept, so that newer change is
							// backed up on the next pass.
							if (changeEvents.get(tableName) == changedTime) {
								changeEvents.remove(tableName);
							}
						}
						break;
					}
				} // end for drb instance
			}
			
			// sleep operation
			try {
                int backupTime = Common.getPropertyInt("rule.cache.backuptime", 5 * 60); // default 5min
                // Sleeps in one-second steps so a shutdown is noticed within about a second. With
                // the default of 300 seconds, this takes up to 300 steps.
                for (int i = 0 ; i < backupTime && !Common.shutdown; i++) {
                    try {Thread.sleep(1000);}catch(Exception e) {}
                }
            }  catch (Exception e) {
                break;
            }

		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("stop rule cache backup operation...");
		}
		
	}

	/**
	 * Collects the values of Constants fields whose names start with JDBM. get(null) runs before
	 * the prefix check, so a field that is not static or not a String is logged as an error rather
	 * than quietly skipped.
	 */
	public String[] getTableNames() {

		Field[] fields = Constants.class.getDeclaredFields();
        ArrayList ret = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            try {
                String f_name = fields[i].getName();
                String table_name =  (String) fields[i].get(null);
                if (f_name.startsWith("JDBM")) {
                    ret.add(table_name);
                }
            }catch(Exception e) {
                DefaultLogger.logE(e, e.getMessage());
            }
        }
        String[] retStr = new String[ret.size()];
        for (int i = 0; i < ret.size(); i++) {
            retStr[i] = (String)ret.get(i);
        }
        return retStr;
	
	}

	private boolean backup(String connUrl, Connection conn, String tableName) {
		// db에서 읽은 테이블 내용을 직렬화해서 backup 파일로 저장한다.
		String dir = Common.replaceEnv(Common.getProperty("rule.cache"));
		
    	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    		DefaultLogger.logV("backup directory : " + dir + File.separator + "backup/");
    	}
		
    	File backup_dir = new File(dir + File.separator + "backup/");
        if (!backup_dir.exists()) {
        	// The result of mkdirs is not checked. If the directory is still missing, the
        	// FileOutputStream below fails and this method returns false.
        	backup_dir.mkdirs();
        }
        
		// There is one file per table, and each run overwrites it, for example
		// <rule.cache>/backup/<table>.backup.
		String cacheFile = dir + File.separator + "backup/" + tableName + ".backup";
		
		FileOutputStream fos = null;
		try {
			Hashtable objects = RuleDBQueryHandler.selectRules(connUrl, conn, tableName);
			byte[] obj_arr = Utility.getBytes(objects);
			fos = new FileOutputStream(cacheFile);
			fos.write(obj_arr);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to backup rule for " + tableName);
			// Returning false makes run move on to the next database instance.
			return false;
		} finally {
			if (fos != null) {
				try { fos.close();} catch(Exception e) {}
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("data backup finished for  : " + tableName);
		}
		return true;
	}
	
}
