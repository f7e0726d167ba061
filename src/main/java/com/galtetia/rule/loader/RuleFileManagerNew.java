package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * RuleFileManager Implements functions 
 * for save/get the rule in local file. 
 * the rule files are located in the rule.cache directory, under repository/ by default
 * 
 */
public class RuleFileManagerNew 
{
	/** 
	 * directory where rule files are stored 
	 */
	protected String DATABASE        = null;

	/**  
	 * name of database binary tree  
	 */
	protected String BTREE_NAME      = null;

	/**
	 * default constructor
	 * @param filename name of rule file to save the rule
	 */
	public RuleFileManagerNew(String filename)
	{
	  this(filename, "repository");
	}

	/**
	 * constructor
	 * @param filename name of rule file to save the rule
	 * @param  subDir directory name under rule.cache
	 */
	public RuleFileManagerNew(String filename, String subDir)
	{
  		BTREE_NAME = filename;
		
  		// Rule files live at <rule.cache>/<subDir>/; the subdirectory is created here if missing.
  		DATABASE   = getCachePath() + "/" + subDir + "/";
  		new File(DATABASE).mkdirs();

		initialize();
	}
	
	private String getCachePath() {
		String path = Common.replaceEnv(Common.getProperty("rule.cache"));
		File dir = new File(path);
		if(dir.exists() == false) {
			boolean result = dir.mkdirs();
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("create cache directory(" + result + ") - " + path);
			}
		}
		return path;
	}

	/**
	 * initialize method
	 */
	public void initialize()
	{
	}

	/**
	 * save the rule objects.
	 */
	public void save(String ruleId, long timestamp, Object ruleObj)
	{
	  // Write failures are logged and not rethrown, so callers cannot tell a save failed.
	  ObjectOutputStream oos = null;

	  try
	  {
 		String filename = ruleId;
 		// A zero timestamp means an unversioned file; otherwise the name becomes e.g. "R1.1700"
 		// for id R1 and timestamp 1700.
 		if(timestamp != 0) filename = ruleId + "." + timestamp;
  
	    oos = new ObjectOutputStream(new FileOutputStream(DATABASE + filename));
	    oos.writeObject(ruleObj);
 		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) { 
	    DefaultLogger.logN("create '" + filename 
		                     + "' fileto directory " + DATABASE);  
		}
  		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) { 
	    DefaultLogger.logN("[" + filename + ": " 
						           + ruleObj.getClass().getName() 
                       + "] \n" + ruleObj.toString()); 	    
   		}

	  }catch(IOException ioe)
	  {
		DefaultLogger.logE(ioe, "failed to insert data");
	  }finally{
		Utility.close(oos);
	  }
	}

	/**
	 * get the rule object
	 */
	public Object get(String ruleId, long timestamp)
	{
		// Returns null when the file is missing or cannot be read or deserialized; errors are only
		// logged.
		String filename = ruleId;
		if(timestamp != 0) filename = ruleId + "." + timestamp;
		
		// Records every requested file name in table; entries are never removed.
		Object putData = table.get(filename);
		if(putData == null){
			table.put(filename, filename);
		}	
	
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("get " + filename + " from file database");  
		}
		File file = new File(DATABASE + filename);

		Object data = null;
		if(file.exists())
		{
	  		ObjectInputStream ois = null;
			try
			{
	    		ois = new ObjectInputStream(new FileInputStream(DATABASE + filename));
	    		data = ois.readObject();

    		}catch(FileNotFoundException fe){
		
			DefaultLogger.logE(fe, fe.getMessage());
		
	  		}catch(IOException ioe)
	  		{
		
				DefaultLogger.logE(ioe, ioe.getMessage());
	  		}catch(ClassNotFoundException ce)
	  		{
			
				DefaultLogger.logE(ce, ce.getMessage());
	  		}finally{
	
			if(ois != null) 
				try{ ois.close(); }catch(Exception ee){}
	  		}
 		}

		return data;
	}



	/**
	 * Initialized in field order, so it is already set before any constructor body runs.
	 */
	private Hashtable table = new Hashtable();

	public void cleanUp(){        
	}

	public void print()
	{
		System.out.println("ClassName" + this.getClass().getName());
	}
}
