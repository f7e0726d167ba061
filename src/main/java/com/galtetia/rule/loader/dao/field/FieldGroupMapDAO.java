/*
 * Fetches the layout of one field group from the FieldGroupMap table: every field entry for the
 * group id, in fieldIndex order, as an array of FieldGroupMap entities. The method calls the
 * inherited getData with the group id and adds one entity per row. It closes the result set
 * through closeStmt in finally and logs when nothing was found.
 */
package com.galtetia.rule.loader.dao.field;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class FieldGroupMapDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "FieldGroupMap";

	// sql 설정
    private static String sql = " select fieldindex, fieldid, fieldoffset, "+
                                " diffvalue, iskey, isnull, issqlfunction,"+
                                " LengthFIeldType, inOutType, filterType " +
                                " from " + tname +
                                " where FieldGroupid = ? " + 
                                " order by fieldIndex ";

/** FieldGroupMapDAO 생성자
 *
 *  @param  db  CommonDatabase           객체
 */								
    public FieldGroupMapDAO(CommonDatabase db)
    {
            super(db, sql, tname);
    }


/** getFields 메소드 (FieldGroupMap 테이블 조회용)
 *
 *  @param  fieldgroupid  조회할 용도
 */						    
    public FieldGroupMap []  getFields(String fieldgroupid )   throws SQLException
    {
        
    // -- 변수선언
        ResultSet         rs         = null;
        // A list is used because the number of fields per group is not fixed. It also makes an
        // empty group come back as a zero-length array, never null.
        ArrayList <FieldGroupMap>        fields     = new ArrayList<FieldGroupMap>();
    
        try
        {
    
    // -- 테이블 조회 	
          rs = getData(fieldgroupid);
        
    // -- DB 값 해당 Entity에 저장
          while (rs.next()) {
              // Positions follow the select list. fieldindex, fieldoffset and diffvalue (columns
              // 1, 3 and 4) are read with getInt, which gives 0 for SQL NULL, and the other seven
              // columns are read as strings.
              fields.add (new FieldGroupMap( rs.getInt(1),rs.getString(2),rs.getInt(3),rs.getInt(4)
                               ,rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8)
                               ,rs.getString(9),rs.getString(10)
                    ));
        }
         
        }
        finally
        {
        // -- Resultset 종료
          closeStmt(rs);
        }
        
        if ( fields.size()==0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
          DefaultLogger.logN("[" + fieldgroupid + "] " + tname + " does not exist");
    
    // -- entity return
      return fields.toArray(new FieldGroupMap[0]);
    }
}
