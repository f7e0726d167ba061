package com.galtetia.rule.model;

import java.util.Hashtable;

/**
 * Holds a rule's name with its field, mapping and extra tables, keeping the passed-in table
 * references as given.
 */
public final class RuleRecord {
	private String name;
	private Hashtable fieldTable;
	private Hashtable mappingTable;
	private Hashtable extraTable;
	
	static {
		String actionGrp[] = {"SKIP", "UPDATE", "VERSION UP"};
	}

	/**
	 * The extra table is not set here and stays null until setExtraTable is called.
	 */
	public RuleRecord(String name, Hashtable fieldTable, Hashtable mappingTable){
		this.name = name;
		this.fieldTable = fieldTable;
		this.mappingTable = mappingTable;
	}
	/**
	 * @return Returns the mappingTable.
	 */
	public final Hashtable getMappingTable() {
		return mappingTable;
	}
	/**
	 * @return Returns the name.
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @return Returns the fieldTable.
	 */
	public final Hashtable getFieldTable() {
		return fieldTable;
	}
	/**
	 * @return Returns the extraTable.
	 */
	public final Hashtable getExtraTable() {
		return extraTable;
	}
	/**
	 * @param extraTable The extraTable to set.
	 */
	public final void setExtraTable(Hashtable extraTable) {
		this.extraTable = extraTable;
	}
}
