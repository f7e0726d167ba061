package com.galtetia.rule.loader;

import com.galtetia.common.database.CommonDatabase;

/**
 * RuleFileManagerImpl is a database manager to manage rules in file DB.
 * 
 **/
public abstract class RuleFileManagerImpl extends RuleDBManager implements IRuleDBManager
{
	/**
	 * Static, so every constructed instance overwrites the database shared by all subclasses.
	 */
	protected static CommonDatabase db = null; 
	
	public RuleFileManagerImpl(String name, CommonDatabase db) 
	{
	  super(name);
	  RuleFileManagerImpl.db = db;
	}
	
}
