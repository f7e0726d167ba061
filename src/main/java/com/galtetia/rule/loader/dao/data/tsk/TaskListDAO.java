/*
 * Loads every TaskList row stored for one task id, in sequence order, and turns each row into a
 * TaskList entity. The constructor hands the fixed select text and table name to AbstractDAO.
 * getTasks then calls the inherited getData with the task id, copies the rows into a list, closes
 * the result set through closeStmt in a finally block, and returns the list as an array.
 */
package com.galtetia.rule.loader.dao.data.tsk;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.task.TaskList;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TaskListDAO extends AbstractDAO
{
  // table name 설정
  private static String tname = "TaskList";

  // sql 설정
  private static String sql =  " select sequence, data, filename, issync, name" +
                ", handlername, tasktype, systemid, taskruleid, port, parser " +
                " from " + tname +
                " where taskid = ? " +
                " order by sequence ";

  /** taskListDAO 생성자
   *
   *  @param  db  CommonDatabase       객체
   */								
  public TaskListDAO(CommonDatabase db)
  {
    super(db, sql, tname);
  }
  
  public TaskList []  getTasks(String taskid)  throws SQLException
          {
        
          // -- 변수선언
            ResultSet     rs         = null;
            // A list holds however many rows match, and it makes a task with no rows come back as
            // an empty array rather than null.
            ArrayList <TaskList>     tasks     = new ArrayList<TaskList>();
        
          try
          {
            // -- 테이블 조회 	
            rs = getData(taskid);
            
            // -- DB 값 해당 Entity에 저장
            while (rs.next()) {
              // Columns are read by position in select-list order. Column 1 (sequence) and column
              // 10 (port) go through getInt, which yields 0 for an SQL NULL. Adding or reordering
              // a column in sql means changing every later index here.
              tasks.add (new TaskList( rs.getInt(1),rs.getString(2),rs.getString(3),rs.getString(4)
                 ,rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8)
                 ,rs.getString(9),rs.getInt(10),rs.getString(11) ));
            }
             
          }
          finally
          {
            // -- Resultset 종료
            closeStmt(rs);
          }
          
          // The message is written only when no row matched and the logger level is at least
          // NORMAL.
          if ( tasks.size()==0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
            DefaultLogger.logN("[" + taskid + "] " + tname + " does not exist");
        
        
        // -- entity return
          return tasks.toArray(new TaskList[0]);
        }
    }
