/*
 * Loads the DeferredService row of one integration service as a single DeferredService, or null if
 * the id has no row. The method calls the inherited getData with the service id and reads sixteen
 * columns by position. It closes the result set through closeStmt in finally, even when a getter
 * throws.
 */
package com.galtetia.rule.loader.dao.integration;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.integration.DeferredService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DeferredServiceDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "DeferredService";

	// sql 설정
    private static String sql = " select fetchinterval, datamaxseq, sequenceinitcondition, fetchcount, "+
                                " dayclosefieldvalue, dayclosefieldname, "+
                                " sequencefield, datefield, autogenerate, geninterval," +
                                " pretaskid, posttaskid, rollbacktype, excludeValue," +
                                " includeEndValue, closeHandler " +
                                " from " + tname +
                                " where integrationserviceid = ? ";

/** DeferredServiceDAO 생성자
 *
 *  @param  db  CommonDatabase           객체
 */								
    public DeferredServiceDAO(CommonDatabase db)
    {
            super(db, sql, tname);
    }


/** getDeferredService 메소드 (DeferredService 테이블 조회용)
 *
 *  @param  integrationserviceid   조회할 용도
 */						    
    public DeferredService getDeferredService(String integrationserviceid) throws SQLException {

        // -- 변수선언
        ResultSet           rs         = null;
        DeferredService     deferredservice     = null;

        try
        {
        // -- 테이블 조회 	
            rs = getData(integrationserviceid);

        // -- DB 값 해당 Entity에 저장
            while (rs.next()) {
                // Positions must match the select list exactly. fetchinterval (1), fetchcount (4)
                // and geninterval (10) are read with getInt, giving 0 for SQL NULL, and the other
                // thirteen columns are read as strings. Inserting a column into sql shifts every
                // later index here. If more than one row matched, the last one read wins.
                deferredservice = new DeferredService( rs.getInt(1),rs.getString(2),rs.getString(3),rs.getInt(4)
                                    ,rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9)
                                    ,rs.getInt(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14)
                                    ,rs.getString(15),rs.getString(16) );
            }

        }
        finally
        {
        // -- Resultset 종료
            closeStmt(rs);
        }

        // Null means the id had no row. The message is written only at NORMAL log level or above,
        // and the caller receives null either way.
        if ( deferredservice == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
            DefaultLogger.logN("[" + integrationserviceid + "] " + tname + " does not exist");

    // -- entity return
        return deferredservice;
    }	
}
