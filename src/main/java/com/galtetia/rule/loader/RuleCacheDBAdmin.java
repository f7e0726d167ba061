/*
 * Command-line tool that exports, imports or removes rule cache tables across every configured
 * database instance. main initializes Common, then parseArguments puts -c and -f into static
 * fields, and the constructor opens the connections. execute then dispatches on the command. Each
 * loop pairs conns[i] with derbyPorts[i] and dbNames[i], so those arrays must line up index by
 * index.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * rule cache 정보 admin에 대한 사항을 export, import, remove 하는 작업을 수행할 file format 내용을 관리한다. 
 * 사용 method : export_rules(), import_rules(), remove_rules()
 * 
 */
public class RuleCacheDBAdmin extends RuleDBCommon {

	/**
	 * These are static, set by parseArguments, and read by execute, export_rules and import_rules.
	 */
	private static String _command = null;
	private static String _file_name = null;
	
	public RuleCacheDBAdmin() {
		super();
		init();
	}
	
	private void init() {
		getDbInfo();
		initConnections();
		conns = getConnections();
	}
	public void export_rules() throws Exception {
		// rule cache 의 backup 정보를 제공한다. 

		String[] tables = getTableNames();
	
        // For each instance, this builds one Hashtable from table name to that table's selectRules
        // result and writes it, serialized, to a single file.
        for (int i = 0; i < conns.length; i++) {
        	Hashtable allnows = new Hashtable();
        	for (int j = 0; j < tables.length; j++) {
        		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        			DefaultLogger.logN("export rule cache for " + tables[j]);
        		}
        		String connUrl = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
        		System.out.println("conn url : " + connUrl);
        		Hashtable obj = RuleDBQueryHandler.selectRules(connUrl, conns[i], tables[j]);
        		allnows.put(tables[j], obj);
        	}
        	byte[] obj_arr = Utility.getBytes(allnows);
        	if (_file_name == null) {
        		// The name is chosen only once, from dbPath, the first instance's dbNames entry
        		// and the time in yyyyMMdd_HHmmss form. Every later instance then reuses it, as it
        		// does a name given with -f.
        		_file_name = dbPath + dbNames[i] + "." + Utility.getFormattedDate("yyyyMMdd_HHmmss", new Date());
        	}
        	
        	File dfile = new File(_file_name);
            FileOutputStream fos = null;
            try {
            	fos = new FileOutputStream(dfile);
            	fos.write(obj_arr);
            	fos.flush();
            }finally {
            	if (fos != null) {
            		try { fos.close(); }catch(Exception e){}
            	}
            }
            
        }
        
	}
	/**
	 * Reads a file in the layout export_rules writes, a serialized table name to rules Hashtable,
	 * and saves every table into every instance.
	 */
	public void import_rules() throws Exception {

        File dfile = new File(_file_name);
        FileInputStream fis = new FileInputStream(dfile);
        long fileLength = dfile.length();
        // The file length is cast to int, so the whole file must fit in one array.
        byte[] buff = new byte[(int)fileLength];
        
        int length = -1;
        // A single read must fill the buffer. A shorter read throws IOException before anything is
        // deserialized or saved.
        if ((length = fis.read(buff)) != buff.length) {
        	throw new IOException("file length and read length different. length = " + fileLength + ", read = " + length);
        }
        
        Hashtable result = (Hashtable)Utility.getObject(buff);
        
        Enumeration keys = result.keys();
        while (keys.hasMoreElements()) {
        	String tableName = (String)keys.nextElement();
        	Hashtable rules = (Hashtable)result.get(tableName);
        	
        	// tableName 에 해당하는 정보를 각각의 indexdb에 저장
        	for (int i = 0; i < conns.length; i++) {
        		String connUrl = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
        		// The same rules are written to each instance in turn. A failure partway leaves
        		// the earlier instances already updated.
        		RuleDBQueryHandler.saveRules(connUrl, conns[i], tableName, rules);
        	}
        }
        
	}
	/**
	 * Calls removeRules for every JDBM table on every instance.
	 */
	public void remove_rules() throws Exception {
        
		String[] tables = getTableNames();
	
        for (int i = 0; i < conns.length; i++) {
        	for (int j = 0; j < tables.length; j++) {        		
        		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        			DefaultLogger.logV("remove rule cache for " + tables[j]);
        		}
        		String connUrl = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
        		RuleDBQueryHandler.removeRules(connUrl, conns[i], tables[j]);
        	}
        	
        }
        
	}
	/**
	 * Same collection of JDBM field values as in RuleCacheBackup, but any field that throws is
	 * dropped without logging.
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
            }
        }
        String[] retStr = new String[ret.size()];
        for (int i = 0; i < ret.size(); i++) {
            retStr[i] = (String)ret.get(i);
        }
        
        return retStr;
	
	}
	
	public void execute() {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("input command : " + _command);
		}
		
		try {
			// Any other command, including none, does nothing beyond the log line.
			if ("export".equals(_command)) {
				export_rules();
			}else if ("import".equals(_command)) {
				if (_file_name != null) {
					import_rules();
				} else {
					DefaultLogger.logE("no import file specified");
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to handle rule cache");
		}
		
	}

	/**
	 * -c and -f each take the next argument unless it starts with "-", and a repeated flag keeps
	 * the last value. For example, "-f -c import" leaves the file unset and sets the command to
	 * import.
	 */
	public static void parseArguments(String[] args) {

		for (int i = 0 ; i < args.length; i++) {
			if ("-c".equals(args[i])) {
				if (i + 1 < args.length && !args[i+1].startsWith("-")) {
					_command = args[i+1];
				}
			} 
			if ("-f".equals(args[i])) {
				if (i + 1 < args.length &&!args[i+1].startsWith("-")) {
					_file_name = args[i+1];
				}
			}
			

		}
		
	}
	
	public static void main(String[] args) {

		
		try {
			// A failed Common.init is only logged, and the tool still goes on.
			Common.init();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	
		parseArguments(args);
		
		RuleCacheDBAdmin manager = new RuleCacheDBAdmin();
		
		manager.execute();

	}
}
