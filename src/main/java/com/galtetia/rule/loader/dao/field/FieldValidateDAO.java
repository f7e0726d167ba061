/*
 * Reads validation rows for fields of a field group from the FieldValidate table.
 * getFieldValidates selects the rows for one group id and one field index, in ValidateIndex order,
 * and returns them as an array. getFieldValidateCount counts the rows of a group across every
 * field index with its own count query. Both methods close their result set through closeStmt in
 * finally.
 */
package com.galtetia.rule.loader.dao.field;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.FieldValidate;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class FieldValidateDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "FieldValidate";

    // sql 설정
    private static String sql = " select ValidateMethod, ValidateValue, ValidateRelation" +
                                " from " + tname +
                                " where FieldGroupid = ? and FieldIndex = ? " + 
                                " order by ValidateIndex ";

    /** FieldValidateDAO 생성자
    *  @param  db  CommonDatabase       객체
    */								
    public FieldValidateDAO(CommonDatabase db)
    {
        super(db, sql, tname);
    }


    /** getFieldValidates 메소드 (FieldValidate 테이블 조회용)
    *  @param  fieldgroupid  조회할 용도
    *  @param  fieldindex  조회할 용도
    */						    
    public FieldValidate []  getFieldValidates(String fieldgroupid, int fieldindex)   throws SQLException
    {

    // -- 변수선언
      ResultSet        rs        = null;
      // The list is untyped, so the array from toArray below needs a cast. With no rows, the
      // result is an empty array.
      ArrayList        fields     = new ArrayList();

        try
        {

    // -- 테이블 조회 	
        rs = getData(fieldgroupid, fieldindex);

    // -- DB 값 해당 Entity에 저장
        while (rs.next()) {
            fields.add (new FieldValidate( rs.getString(1),rs.getString(2),rs.getString(3)
                    ));
        }

        }
        finally
        {
    // -- Resultset 종료
        closeStmt(rs);
        }

        if ( fields.size()==0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
            DefaultLogger.logN("[" + fieldgroupid + "," + fieldindex +" ] " + tname + " does not exist");

    // -- entity return
        return (FieldValidate []) fields.toArray(new FieldValidate[0]);
    }
	
  public int getFieldValidateCount(String fieldgroupid)   throws SQLException
  {
    
  // -- 변수선언
    ResultSet rs = null;
    int counts = 0;
    
    try
    {
              
    // -- 테이블 조회 	
        stmt = db.createPreparedStatement(sqlCount); 
        db.setParameter(stmt,1,fieldgroupid);
        
    // -- 테이블 조회 	
        rs = db.query(stmt);
    
    // -- DB 값 해당 Entity에 저장
        while (rs.next()) {
            // A count query returns one row, so the loop sets counts once; with no row at all,
            // counts would stay 0.
            counts = rs.getInt(1);
        }
    
    }
    finally
    {
    // -- Resultset 종료
        closeStmt(rs);
    }
  
  return counts;
  }
  /**
   * Although declared below the method, this static field is set at class initialization in
   * textual order, after tname. Because tname is declared first, the concatenation sees its value
   * rather than null.
   */
  private static String sqlCount = " select count(FieldGroupId) as countx  from " + tname +
                                   " where FieldGroupid = ? ";


}
