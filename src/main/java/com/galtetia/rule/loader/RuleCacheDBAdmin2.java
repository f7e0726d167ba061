/*
 * Command-line tool that reports on the rule cache databases. main initializes Common, prints
 * usage, and reads -c. The value "i" prints each Derby network server's runtime info and
 * properties. Any other value, or none, prints the serialized size of each JDBM table per
 * instance.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

/**
 * rule cache 정보를 보여주거나, size 를 확인하는 
 * 
 */
public class RuleCacheDBAdmin2 extends RuleDBCommon {

	public RuleCacheDBAdmin2() {
		super();
		init();
	}
	
	private void init() {
		getDbInfo();
		initConnections();
		conns = getConnections();
	}


	/**
	 * Serializes each table's selectRules result and prints its byte count, then prints the
	 * per-instance total. A table that fails is logged and left out of the total.
	 */
	public void view_size() {
		String[] tables = getTableNames();
	    for (int i = 0; i < conns.length; i++) {
	    	long size = 0;
	    	String connUrl = "jdbc:derby://" + localIp + ":" + derbyPorts[i] + "/" + dbPath + "/" + dbNames[i];
	    	for (int j = 0; j < tables.length; j++) {
	    		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
	    			DefaultLogger.logN("export rule cache for " + tables[j]);
	    		}
	    		try {
	    			Hashtable obj = RuleDBQueryHandler.selectRules(connUrl, conns[i], tables[j]);
	    			System.out.println(tables[j] + ":" + Utility.getBytes(obj).length + " bytes");
	    			size += Utility.getBytes(obj).length;
	    		} catch (Exception e) {
	    			DefaultLogger.logE(e, e.getMessage());
	    		}
	    	}
	    	System.out.println("conn url : " + connUrl + "[" + size + "]");
	    }
	}
	
	public void view_info() {
	    
	    for (int i = 0; i < derbyPorts.length; i++) {
	        try {
	            // Connects to the Derby network server at localIp on each configured port. A
	            // failure on one port is logged, and the next port is still tried.
	            NetworkServerControl serverControl = new NetworkServerControl(InetAddress.getByName(localIp), Integer.parseInt(derbyPorts[i].trim()));
	            String str = serverControl.getRuntimeInfo();
	            System.out.println(str);
	            Properties p = serverControl.getCurrentProperties();
	            p.list(System.out);
	            
	        } catch (Exception e) {
	            DefaultLogger.logE(e, e.getMessage());
	        }
	    }
	}
    /**
     * Same JDBM field collection as the other admin class, with exceptions dropped without
     * logging.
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
	

    private static String VIEW_INFO = "i";   
    private static String description = "ISM Cache manager";
    /**
     * The text is matched to options by index, so values[0] describes -c.
     */
    private static String[] values = {"command. \n\ti : view info,\n \ts : view size, \n "};
    private static String[] options = {"-c"};
    
	public static void main(String[] args) {
	    try {
            Common.init();
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }

        // Usage is printed on every run, not only when arguments are wrong.
        Utility.printUsage(description, options, values);
		Hashtable arg_table = Utility.parseArguments(args);
	
		String command = (String)arg_table.get("-c");

		RuleCacheDBAdmin2 admin = new RuleCacheDBAdmin2();
		
		// Only the exact value "i" selects view_info, so a missing -c also falls through to
		// view_size.
		if (VIEW_INFO.equals(command)) {//view info
		    admin.view_info();
		} else { // view size
		    admin.view_size();
		}

	}
}
