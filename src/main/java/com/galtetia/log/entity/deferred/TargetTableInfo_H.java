/*
 * Describes a target table for an integration service with the same fields and ordering as the
 * source-table bean: table name, two alternate name fields and a target index.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class TargetTableInfo_H implements Serializable, Comparable<TargetTableInfo_H>
{
	private static final long serialVersionUID = 1L;
	
	private String integrationServiceId;
	private String tableName;
	private String tableNameChange;
	private String tableNameManager;
	private int targetIndex;
	
	/**
	 * Compares integration service ids only, so rows for one service tie at 0 whatever their table
	 * or index. Sorted collections that drop ties keep only one of them, and a null id throws
	 * NullPointerException.
	 */
	public int compareTo(TargetTableInfo_H targetTableInfo)
	{
		return integrationServiceId.compareTo(targetTableInfo.getIntegrationServiceId());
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
