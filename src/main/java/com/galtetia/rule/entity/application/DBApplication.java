/*
 * Carries a database application's settings as a Rule; the constructor sets every field once,
 * turning a one-letter database code into a number, and the getters only read them back.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.rule.entity.Rule;

public class DBApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	private String dbName;
	private String appSystemName;
	private int jdbcType;
	private int dbType;
	private String dbParameter;
	
	public String getAppSystemName() {
		return appSystemName;
	}

	public DBApplication(String dbName, int jdbcType, String dbType, String dbParameter, String appSystem)
	{
		this.dbName = dbName;
		// Set before the lookup, so a null or unrecognised code such as "X" leaves 0, the same
		// result as "O".
		this.dbType = 0;
		if(dbType!=null){
			// Letters compare case-insensitively and yield the DBTYPE_ values of Constants, e.g.
			// "u" gives 10 (DBTYPE_DB2_UNIVERSAL) and "t" gives 5 (DBTYPE_TERADATA).
			if(dbType.equalsIgnoreCase("O"))this.dbType=0;
			else if(dbType.equalsIgnoreCase("D"))this.dbType=1;
			else if(dbType.equalsIgnoreCase("U"))this.dbType=10;
			else if(dbType.equalsIgnoreCase("I"))this.dbType=2;
			else if(dbType.equalsIgnoreCase("M"))this.dbType=3;
			else if(dbType.equalsIgnoreCase("S"))this.dbType=4;
			else if(dbType.equalsIgnoreCase("Y"))this.dbType=6;
			else if(dbType.equalsIgnoreCase("A"))this.dbType=7;
			else if(dbType.equalsIgnoreCase("B"))this.dbType=8;
			else if(dbType.equalsIgnoreCase("T"))this.dbType=5;
			else if(dbType.equalsIgnoreCase("E"))this.dbType=9;
			
		}
		// A null, empty or all-blank parameter leaves the field null.
		if(dbParameter!=null && dbParameter.trim().length()>0) this.dbParameter = dbParameter;
		this.jdbcType = jdbcType;
		this.appSystemName=appSystem;
	}

	public String getDbName() {
		return dbName;
	}

	public int getJdbcType() {
		return jdbcType;
	}

	public int getDbType() {
		return dbType;
	}

	public String getDbParameter() {
		return dbParameter;
	}
	
}
