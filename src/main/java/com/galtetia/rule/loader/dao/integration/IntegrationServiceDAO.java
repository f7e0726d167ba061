/*
 * Reads one integration service from the IntegrationService table, limited to rows whose
 * ruleStatus is 'R', and lists the distinct service ids. getIntegrationService calls the inherited
 * getData with the id and builds an IntegrationService from the row. It then closes the result set
 * through closeStmt in finally, and logs and returns null when no row matched. getList hands a
 * distinct-id query to the inherited getList.
 */
package com.galtetia.rule.loader.dao.integration;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IntegrationServiceDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "IntegrationService";

    // sql 설정
    private static String           sql =  " select IntegrationServiceId, serviceTempleteId," +
                                                                          " isTwoPhaseCommit, messagevalidate, integrationType, workCode " +
                                                                          " from " + tname +
                                                                          " where IntegrationServiceId = ? " +
                                                                          " and ruleStatus = 'R'";
    /**
     * This query has no ruleStatus filter, so it can list ids that getIntegrationService does not
     * return.
     */
    private static String listSql= " select distinct IntegrationServiceId from " + tname;

  public String [] getList()  throws SQLException {
    return getList(listSql);
  }
                                    
    /** IntegrationServiceDAO 생성자
    *
    *  @param  db  CommonDatabase       객체
    */								
    public IntegrationServiceDAO(CommonDatabase db)
    {
        super(db, sql, tname);
									
    }

    /** getIntegrationService 메소드 (IntegrationService 테이블 조회용)
    *
    *  @param  integrationserviceid   조회할 용도
    */						    
    public IntegrationService getIntegrationService( String integrationserviceid ) throws SQLException {

        // -- 변수선언
        ResultSet               rs         	= null;
        IntegrationService   	svc     	= null;

        try
        {

        // -- 테이블 조회 	
            rs = getData(integrationserviceid);
            
          // -- DB 값 해당 Entity에 저장
            while (rs.next()) {
                // Column 1 is selected but never read; the id passed in is used instead. Columns 2
                // to 6 (serviceTempleteId, isTwoPhaseCommit, messagevalidate, integrationType,
                // workCode) are all read as strings. With several matching rows, the last one
                // replaces the rest.
                svc = new IntegrationService(integrationserviceid, rs.getString(2)
                                                                                  , rs.getString(3)
                                                                                  ,rs.getString(4)
                                                                                  , rs.getString(5)
                                                                                  , rs.getString(6));
            }

        }
        finally
        {
        // -- Resultset 종료
            closeStmt(rs);
        }

        // The message is logged only when no active row was found and the level is NORMAL or
        // higher.
        if ( svc == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
            DefaultLogger.logN("[" + integrationserviceid + "] " + tname + "  does not exist");
        }
        
        // -- entity return
        return svc;
    }						      


}
