/*
 * Maps a history table name, or any prefix of one, to its rule type name.
 */
package com.galtetia.rule.typemap;

public final class TableTypeResolver {
	public TableTypeResolver(String id, String version, String tableName) {
		toTypeName(tableName);
	}
	
	public static String toTypeName(String tableName) {
		// Matches when tableName is a prefix of the constant, checked in this order, so "FIELD"
		// yields FIELDGROUP and "HEADER" yields HEADER; no match gives null, and a null tableName
		// throws NullPointerException.
		return "INTERFACEINFO_H".startsWith(tableName) ? "INTERFACE" :
				"SERVICE_H".startsWith(tableName) ? "SERVICE" :
				"TASK_H".startsWith(tableName) ? "TASK" :
				"APPLICATION_H".startsWith(tableName) ? "APPLICATION" :
				"SERVER_H".startsWith(tableName) ? "SERVER" :
				"APPSYSTEM_H".startsWith(tableName) ? "APPSYSTEM" :
				"HEADER_H".startsWith(tableName) ? "HEADER" :
				"HEADERMAPPINGRULE_H".startsWith(tableName) ? "HEADERMAPPINGRULE" :
            	"DATASTRUCTURE_H".startsWith(tableName) ? "DATASTRUCTURE" : 
            	"FIELDGROUP_H".startsWith(tableName) ? "FIELDGROUP" : 
            	"FIELD_H".startsWith(tableName) ? "FIELD" : 
				"DATAMAPPINGRULE_H".startsWith(tableName) ? "DATAMAPPINGRULE" : null;
	}
}
