/*
 * Command-line tool that turns a field group held in the rule cache into an Oracle-style "create
 * table" statement and logs it rather than running it. main reads the -g and -t arguments into
 * static fields, then builds an instance whose constructor calls init to set up the rule cache
 * manager and a repository connection, and finally calls generate. The static field_group_id and
 * table_name must be set before generate runs, and generate overwrites table_name when it is null.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;

import java.util.Hashtable;

public class FieldGroupToTable 
{
	private static String description = "ISM Table Schema Importer";
	private static String[] options = {"-s", "-g" ,"-t" };
	private static String[] values = {"target system id", "field group id", "target table name" };
	private static String field_group_id = null;
	private static String table_name = null;
	
    private RuleCacheManager mgr = null;
	private CommonDatabase oracle = null;

	public static void main(String[] args) 
	{
		try{
			// If this setup fails, the stack trace is printed and the run goes on.
			Common.init();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Usage text is printed on every run, before any arguments are checked.
		Utility.printUsage(description, options, values);
		Hashtable h = Utility.parseArguments(args);
		field_group_id = (String)h.get("-g");
		table_name = (String)h.get("-t");
		// Without -g nothing is generated; -t is optional.
		if(field_group_id == null){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("enter field group id");
			return;
		}
		
		FieldGroupToTable table = new FieldGroupToTable();
		try{
			table.generate();
		}catch(Exception e){
			DefaultLogger.logE(e, e.getMessage());
		}
	}
	
	public FieldGroupToTable()
	{
		try{
			// Failures are logged and not rethrown, so construction always finishes.
			init();
		}catch(Exception e){
			DefaultLogger.logE(e, "failed to initialize...");
		}
	}
	
	public void generate() throws Exception
	{
		FieldGroup fg = mgr.getFieldGroup(field_group_id);
		FieldGroupMap[] maps = fg.getFields();
		Field[] fields = new Field[maps.length];
		// fields[i] lines up with maps[i], so the key type read from maps[i] below applies to
		// fields[i].
		for(int i = 0; i < maps.length; i++)
			fields[i] = mgr.getField(maps[i].getFieldId());
		
		// With no -t, the table takes the field group's name.
		if(table_name == null)
			table_name =fg.getFieldGroupName();
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_key = new StringBuffer();
		sb_key.append("primary key(");
		sb.append("create table " + table_name + "(");
		boolean haveKeyColumn = false;
		// Example: key field A (type 0, length 10) and non-key field B (type 1, length 5) give
		// "create table T( A VARCHAR2(10),\n B NUMBER(5),\nprimary key(A)\n)\n".
		for(int i = 0; i < fields.length; i++){
			if(maps[i].getKeyType() != Constants.KEY_NOTKEY){
				haveKeyColumn = true;
				sb_key.append(fields[i].getName() + ",");
			}
			sb.append(" " + fields[i].getName() + " " + getTypeValue(fields[i].getType(), fields[i].getLength()));
			// a trailing comma is still needed after the last column when a primary key clause follows
			if(i < fields.length - 1)
				sb.append(",");
			else if (haveKeyColumn)
				sb.append(",");	
			sb.append("\n");
		}
		if(haveKeyColumn)
			sb.append(sb_key.toString().substring(0, (sb_key.toString().length() - 1)) + ")\n");
		sb.append(")\n");
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN(sb.toString());
	}
	
	public void init() throws ISMException	
	{
        try{
            // Failure is logged and then rethrown so the constructor's handler also reports it.
            mgr = RuleCacheManager.getInstance("");
        }catch (ISMException e){
        	DefaultLogger.logE(e, "failed to init rule cache manager");
        	throw e;
		}
        
        
		DBCommon rdb = new DBCommon();
		rdb = Common.getResourceDB("repository");
		// The factory picks the database implementation from the resource's _DB_TYPE.
		oracle = DatabaseFactory.getDatabase(rdb._DB_TYPE, rdb, false);
        oracle.init(rdb);

		oracle.connect();
		oracle.setAutoCommit(false);
		// On a failed connect, the stored exception, if any, is logged and init returns without
		// throwing.
		if(oracle.isConnected() == false){
			Exception e = oracle.getException();
			if(e != null)
				DefaultLogger.logE(e, "failed to connect to repository");
			return;
		}
	}
	
	private String getTypeValue(int type, int len)
	{
		// Type 1 gives NUMBER(len), 2 gives DATE, 3 gives BLOB, and 0 or any other code gives
		// VARCHAR2(len).
		if (type == 1)
			return ("NUMBER(" + len + ")");
		else if (type == 2)
			return "DATE";

		else if (type == 0)
			return ("VARCHAR2(" + len + ")");
		else if(type == 3)
			return "BLOB";

		return ("VARCHAR2(" + len + ")");
	}
	
}
