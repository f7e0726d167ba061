/*
 * Reads one field definition from the Field table, limited to rows whose ruleStatus is 'R', and
 * also lists the distinct field ids. getField calls the inherited getData with the id, builds a
 * Field from the row, and closes the result set through closeStmt in finally. getList hands a
 * separate distinct-id query to the inherited getList.
 */
package com.galtetia.rule.loader.dao.field;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FieldDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "Field ";

    // sql 설정
    private static String sql = " select fieldname, fieldtype, fieldlength, fieldformat," +
                                " fillchar, aligntype " +
                                " from " + tname +
                                " where fieldid = ? " +
                                " and ruleStatus = 'R'";
    /**
     * Unlike sql, this list query has no ruleStatus filter, so it can yield ids that getField
     * reports as missing.
     */
    private static String listSql = " select distinct fieldid from " + tname;
    
  public String [] getList()  throws SQLException {
    return getList(listSql);
  }
                                
    /** FieldDAO 생성자
    * 
    *  @param  db  CommonDatabase       객체                       
    */								
    public FieldDAO(CommonDatabase db)
    {
        super(db, sql, tname);
    }


    /** getField 메소드 (Field 테이블 조회용)
    * 
    *  @param  fieldid   조회할 용도
    */						    
    public Field getField(String fieldid) throws SQLException {
        // -- 변수선언
        ResultSet     rs         = null;
        Field     field     = null;

        try
        {
        // -- 테이블 조회 	
            rs = getData(fieldid);

        // -- DB 값 해당 Entity에 저장
            while (rs.next()) {
                // Each row replaces the previous entity, so if several rows match, the last one
                // read is returned. Only fieldlength, column 3, is read as an int, where SQL NULL
                // becomes 0.
                field = new Field( fieldid, rs.getString(1),rs.getString(2),rs.getInt(3)
                                    ,rs.getString(4),rs.getString(5),rs.getString(6) );
            }

        }
        finally
        {
        // -- Resultset 종료
            closeStmt(rs);
        }

        // A null result means no row matched. The caller gets null, and the message appears only
        // at NORMAL log level or higher.
        if ( field == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
            DefaultLogger.logN("[" + fieldid + "] " + tname + " does not exist");

    // -- entity return
        return field;
    }								
    
	
	
}
