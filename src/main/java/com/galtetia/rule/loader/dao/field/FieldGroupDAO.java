/*
 * Looks up one field group's delimiter and name in the FieldGroup table, restricted to ruleStatus
 * 'R', and lists all distinct group ids. getFieldGroup runs the query through the inherited
 * getData and builds a FieldGroup from the row. It closes the result set in finally, so closing
 * happens even if reading a column throws.
 */
package com.galtetia.rule.loader.dao.field;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FieldGroupDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "FieldGroup";

    // sql 설정
    private static String sql = " select FieldDelimeter, FIELDGROUPNAME " +
                                 " from " + tname +
                                 " where FieldGroupID = ?" +
                                " and ruleStatus = 'R'";
    
    /**
     * This query has no ruleStatus condition, so the listed ids may include groups that
     * getFieldGroup does not return.
     */
    private static String listSql = " select distinct FieldGroupID from " + tname;
    
  public String [] getList()  throws SQLException {
    return getList(listSql);
  }
								
    /** FieldGroupDAO 생성자
    * 
    *  @param  db  CommonDatabase       객체                           
    */
    public FieldGroupDAO(CommonDatabase db)
    {
        super(db, sql, tname);
    }


    /** getFieldGroup 메소드 (FieldGroup 테이블 조회용)
    * 
    *  @param  fieldgroupid   조회할 용도
    */						    
    public FieldGroup getFieldGroup(String fieldgroupid) throws SQLException {
        // -- 변수선언
        ResultSet     rs         = null;
        FieldGroup    fieldgroup = null;

        try
        {
        // -- 테이블 조회 	
            rs = getData(fieldgroupid);

        // -- DB 값 해당 Entity에 저장
            while (rs.next()) {
                // The id comes from the argument, not the row. If several rows match, each
                // overwrites the last, leaving the final one.
                fieldgroup = new FieldGroup( fieldgroupid, rs.getString(1), rs.getString(2) );
        }

        }
        finally
        {
        // -- Resultset 종료
            closeStmt(rs);
        }

        // Reaching here with null means the id had no row with ruleStatus 'R'; the message depends
        // on the NORMAL log level.
        if ( fieldgroup == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
            DefaultLogger.logN("[" + fieldgroupid + "] " + tname + " does not exist");

    // -- entity return
        return fieldgroup;
    }	
    
}
