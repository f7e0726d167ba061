/*
 * Fetches the SimultaneousSystem rows for one integration service id and entity order, sorted by
 * simnulindex. The method calls the inherited getData with both keys and adds one
 * SimultaneousSystem per row. It closes the result set through closeStmt in finally and returns an
 * array, which is empty rather than null when nothing matched.
 */
package com.galtetia.rule.loader.dao.integration;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.integration.SimultaneousSystem;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SimultaneousSystemDAO extends AbstractDAO
{
    // table name 설정
    private static String tname = "SimultaneousSystem";

    // sql 설정
    private static String sql = " select systemid, parserName, timeout " +
                                " from " + tname +
                                " where IntegrationServiceId = ? and EntityOrder = ? " +
                                " order by simnulindex ";

    /** SimultaneousSystemDAO 생성자
    *
    *  @param  db  CommonDatabase             객체
    */								
    public SimultaneousSystemDAO(CommonDatabase db)
    {
        super(db, sql, tname);
    }


    /** getSimultaneousSystem 메소드 (SimultaneousSystem 테이블 조회용)
    * 
    *  @param  integrationserviceid  조회할 용도
    *  @param  entityOrder  조회할 용도
    */						    
    public SimultaneousSystem []  getSimultaneousSystem(String integrationserviceid, int entityOrder)   throws SQLException
	{
		
	// -- 변수선언
	  ResultSet             rs         = null;
	  ArrayList<SimultaneousSystem>  simultaneoussystems  = new ArrayList<SimultaneousSystem>();
	
		try
		{
	
	// -- 테이블 조회 	
		rs = getData(integrationserviceid, entityOrder);
		
	// -- DB 값 해당 Entity에 저장
		while (rs.next()) {
			// systemid and parserName are read as strings. timeout, column 3, is read with getInt,
			// which gives 0 for SQL NULL.
			simultaneoussystems.add (new SimultaneousSystem( rs.getString(1),rs.getString(2),rs.getInt(3) ));
		}
	 
		}
		finally
		{
		// -- Resultset 종료
			closeStmt(rs);
		}
		
		// The message names only the service id, not entityOrder, so it does not show which entity
		// order had no rows.
		if ( simultaneoussystems.size()==0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
			DefaultLogger.logN("[" + integrationserviceid + "] " + tname + "  does not exist");
	
	// -- entity return
	  return simultaneoussystems.toArray(new SimultaneousSystem[0]);
	}	

}
