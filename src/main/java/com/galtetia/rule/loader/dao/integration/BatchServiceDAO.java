/*
 * Reads the BatchService row of one integration service and returns it as a BatchService, or null
 * when no row exists. getBatchService calls the inherited getData with the service id, copies the
 * nine columns by position, and closes the result set through closeStmt in finally. Unlike the
 * Field lookups, the row is chosen by integrationserviceid alone, with no ruleStatus condition.
 */
package com.galtetia.rule.loader.dao.integration;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.integration.BatchService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BatchServiceDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "BatchService";

    // sql 설정
    private static String sql = " select fetchcount, rollbacktype, waittimeout, fileseparatorclass,"+
                                " checksize, pretaskid, posttaskid, isdirect, binaryMode " +
                                " from " + tname +
                                " where integrationserviceid = ? ";

    /** BatchServiceDAO 생성자
    *
    *  @param  db  CommonDatabase       객체
    */								
    public BatchServiceDAO(CommonDatabase db)
    {
        super(db, sql, tname);
    }


    /** getBatchService 메소드 (BatchService 테이블 조회용)
    * 
    *  @param  integrationserviceid   조회할 용도
    */						    
    public BatchService getBatchService(String integrationserviceid) throws SQLException {
        // -- 변수선언
        ResultSet     rs         		 = null;
        BatchService  batchservice     = null;

        try
        {
        // -- 테이블 조회 	
            rs = getData(integrationserviceid);

          // -- DB 값 해당 Entity에 저장
            while (rs.next()) {
                // fetchcount and waittimeout, columns 1 and 3, are read with getInt, so an SQL
                // NULL becomes 0; the other columns are strings. A second matching row would
                // replace the first.
                batchservice = new BatchService( rs.getInt(1),rs.getString(2),rs.getInt(3),rs.getString(4)
                            ,rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9) );
            }

        }
        finally
        {
        // -- Resultset 종료
            closeStmt(rs);
    }

    // Null here means no row matched. The caller receives null, and the message is only logged at
    // NORMAL level or above.
    if ( batchservice == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
        DefaultLogger.logN("[" + integrationserviceid + "] " + tname + " does not exist");

    // -- entity return
        return batchservice;
    }								

}
