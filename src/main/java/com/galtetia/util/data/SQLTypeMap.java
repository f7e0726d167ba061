/*
 * Translates a java.sql.Types code into a column type name for one of several database products.
 * sqlTypes and the four name arrays are parallel, with 22 entries each: the index where a code is
 * found in sqlTypes selects the name at the same index in the chosen product's array.
 * getSQLTypeNames chooses the product from a numeric database type and delegates to the matching
 * lookup.
 */
package com.galtetia.util.data;

import java.sql.Types;

import com.galtetia.common.logger.DefaultLogger;

public class SQLTypeMap {
	
	/**
	 * Adding, removing or reordering an entry here must be mirrored in every name array, or the
	 * lookups return the wrong name or run past the end of a shorter array.
	 */
	public static int[] sqlTypes = {
		Types.CHAR,
		Types.BLOB,
		Types.CLOB,
		Types.DATE,
		Types.DECIMAL,
		Types.TIMESTAMP,
		Types.TIME,
		Types.INTEGER,
		Types.LONGVARBINARY,
		Types.LONGVARCHAR,
		Types.SMALLINT,
		Types.BIGINT,
		Types.BINARY,				
		Types.DOUBLE,				
		Types.REAL,
		Types.VARBINARY,
		Types.VARCHAR,
		Types.BOOLEAN,
		Types.FLOAT,
		Types.NUMERIC,
		Types.TINYINT,
		Types.ARRAY
	};
	
	/**
	 * Several codes share a name; for example BOOLEAN, at index 17, maps to TINYINT here, NUMBER
	 * in the Oracle array and SMALLINT in the DB2 array.
	 */
	public static String[] mysqlTypeNames = {
		"CHAR",
		"LONGBLOB",
		"LONGTEXT",
		"DATE",
		"NUMERIC",
		"DATETIME",
		"TIME",
		"INTEGER",
		"MEDIUMBLOB",
		"MEDIUMTEXT",
		"SMALLINT",
		"BIGINT",
		"BINARY",				
		"DOUBLE",				
		"FLOAT",
		"VARBINARY",
		"VARCHAR",
		"TINYINT",
		"DOUBLE",
		"DECIMAL",
		"SMALLINT",
		"LONGBLOB"
	};

	public static String[] sqlServerTypeNames = {
		"CHAR",
		"IMAGE",
		"TEXT",
		"DATE",
		"NUMERIC",
		"DATETIME",
		"TIME",
		"INTEGER",
		"MEDIUMBLOB",
		"MEDIUMTEXT",
		"SMALLINT",
		"BIGINT",
		"BINARY",				
		"DOUBLE",				
		"FLOAT",
		"VARBINARY",
		"VARCHAR",
		"TINYINT",
		"DOUBLE",
		"DECIMAL",
		"SMALLINT",
		"LONGBLOB"
	};		
	
	public static String[] oracleTypeNames = {
		"CHAR",
		"BLOB",
		"CLOB",
		"DATE",
		"NUMBER",
		"TIMESTAMP",
		"DATE",
		"NUMBER",
		"BLOB",
		"CLOB",
		"NUMBER",
		"NUMBER",
		"LONG",				
		"NUMBER",				
		"NUMBER",
		"BLOB",
		"VARCHAR2",
		"NUMBER",
		"NUMBER",
		"NUMBER",
		"NUMBER",
		"BLOB"
	};
	
	public static String[] db2UniversalTypeNames = {
		"CHAR",
		"BLOB",
		"CLOB",
		"DATE",
		"DECIMAL",
		"TIMESTAMP",
		"TIME",
		"INTEGER",
		"BLOB",
		"CLOB",
		"SMALLINT",
		"DECIMAL",
		"BLOB",				
		"DOUBLE",				
		"REAL",
		"BLOB",
		"VARCHAR",
		"SMALLINT",
		"REAL",
		"DECIMAL",
		"SMALLINT",
		"BLOB"
	};	
	
	/**
	 * A type code not found in sqlTypes, such as BIT or NVARCHAR, gives the name for VARCHAR. The
	 * other three lookups behave the same way.
	 */
	public static String getMySQLTypeNames(int type) {
		int i;
		// Linear scan for the first match; when nothing matches, i ends equal to sqlTypes.length,
		// which selects the fallback name.
		for ( i = 0 ; i < sqlTypes.length ; i++ ) {
			if ( sqlTypes[i] == type) {
				break;
			}
		}
		
		return i < sqlTypes.length ? mysqlTypeNames[i] : "VARCHAR";
	}

	public static String getOracleTypeNames(int type) {
		int i;
		for ( i = 0 ; i < sqlTypes.length ; i++ ) {
			if ( sqlTypes[i] == type) {
				break;
			}
		}
		
		// Oracle's fallback is VARCHAR2 rather than VARCHAR.
		return i < sqlTypes.length ? oracleTypeNames[i] : "VARCHAR2";
	}	
	
	public static String getSqlServerTypeNames(int type) {
		int i;
		for ( i = 0 ; i < sqlTypes.length ; i++ ) {
			if ( sqlTypes[i] == type) {
				break;
			}
		}
		
		return i < sqlTypes.length ? sqlServerTypeNames[i] : "VARCHAR";
	}
	
	public static String getDb2UniversalTypeNames(int type) {
		int i;
		for ( i = 0 ; i < sqlTypes.length ; i++ ) {
			if ( sqlTypes[i] == type) {
				break;
			}
		}
		
		return i < sqlTypes.length ? db2UniversalTypeNames[i] : "VARCHAR";
	}
	
	/**
	 * Return Type Name for Support Database
	 * @param _type database type
	 * @param _jdcbType java.sql.Types value
	 * @return type name of the database
	 */
	public static String getSQLTypeNames(int _type, int _jdcbType) {
		// Type 6 uses the MySQL names, 0 and 9 the Oracle names, 3 the SQL Server names and 10 the
		// DB2 names; any other value, for example 4, is logged at NORMAL level and gets the Oracle
		// name.
		if ( _type == 6 ) {
			return getMySQLTypeNames(_jdcbType);
		} else if ( _type == 0 ) {
			return getOracleTypeNames(_jdcbType);
		} else if ( _type == 9 ) {
			return getOracleTypeNames(_jdcbType);
		} else if ( _type == 3 ) {
			return getSqlServerTypeNames(_jdcbType);
		} else if ( _type == 10 ) {
			return getDb2UniversalTypeNames(_jdcbType);
		}
		
		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			DefaultLogger.logN("metched db type not found for mapping data type. just use oracle data type");
		}
		
		return getOracleTypeNames(_jdcbType);
	}
}
