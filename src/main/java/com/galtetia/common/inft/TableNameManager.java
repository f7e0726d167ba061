package com.galtetia.common.inft;

/**
 * A lookup may throw any Exception, so callers must handle a failed mapping themselves.
 */
public interface TableNameManager {
	
 /**
  * project 별로 table name이 다름으로 그 mapping 관계를 정의 하도록 한다. 
  */	
	public  String getTableName(String projectCode,String tableName,boolean useTableRef) throws Exception ;
}
