/*
 * Describes a source table for an integration service: the table name, two alternate name fields
 * and a target index, ordered by service id.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class SourceTableInfo_H implements Serializable, Comparable<SourceTableInfo_H>
{
	private static final long serialVersionUID = 1L;
	
	private String integrationServiceId;
	private String tableName;
	private String tableNameChange;
	private String tableNameManager;
	private int targetIndex;
	
	/**
	 * Only the service id is compared, so two entries for the same service but different tables
	 * compare as 0, and a TreeSet or TreeMap using this ordering keeps just one of them. A null id
	 * throws NullPointerException.
	 */
	public int compareTo(SourceTableInfo_H sourceTableInfo)
	{
		return integrationServiceId.compareTo(sourceTableInfo.getIntegrationServiceId());
	}
	
	public String getIntegrationServiceId() {
		return integrationServiceId;
	}
	
	public String getTableName() {
		return tableName;
	}
	public String getTableNameChange() {
		return tableNameChange;
	}
	
	public String getTableNameManager() {
		return tableNameManager;
	}
	
	public int getTargetIndex() {
		return targetIndex;
	}
	
	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setTableNameChange(String tableNameChange) {
		this.tableNameChange = tableNameChange;
	}
	
	public void setTableNameManager(String tableNameManager) {
		this.tableNameManager = tableNameManager;
	}
	
	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}
}
