package com.galtetia.rule.loader.dao.data.tsk;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads a single Task row by taskid, reading only rows whose ruleStatus is 'R'.
 */
public class TaskDAO extends AbstractDAO
{
	// table name 설정
private static String tname = "Task";

// sql 설정
private static String sql = " select taskname " +
							" from " + tname +
							" where taskid = ? " +
							" and ruleStatus = 'R'";
							
private static String listSql = " select distinct taskid from " + tname;

public String [] getList()  throws SQLException {
	return getList(listSql);
}
						
/** TaskDAO 생성자
 *
 *  @param  db  CommonDatabase       객체
 */								
public TaskDAO(CommonDatabase db)
{
	super(db, sql, tname);
}


/** getTask 메소드 (Task 테이블 조회용)
 *
 *  @param  taskid   조회할 용도
 */						    
public Task getTask(String taskid) throws SQLException {
	// -- 변수선언
   	ResultSet 		rs           = null;
	Task 			entity		 = null;
	
	try
	{
		// -- 테이블 조회 	
		rs = getData(taskid);
		
		// -- DB 값 해당 Entity에 저장
		while (rs.next()) {
			// If several rows match, each overwrites the previous, so the last row returned wins.
			entity = new Task( taskid, rs.getString(1) );
		}
		 
	}
	finally
	{
		// -- Resultset 종료
		closeStmt(rs);
	}
	
	// A missing task returns null; it is logged only when the logger level is 2 or higher.
	if ( entity == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
		DefaultLogger.logN("[" + taskid + "] " + tname + " does not exist");
	
	return entity;
}								

}
