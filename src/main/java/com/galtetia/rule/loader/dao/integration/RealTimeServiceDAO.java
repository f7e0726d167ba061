package com.galtetia.rule.loader.dao.integration;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.integration.RealTimeService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads the real-time logging and async retry settings of an integration service.
 */
public class RealTimeServiceDAO extends AbstractDAO
{
	// table name 설정
	private static String tname = "RealTimeService";

	// sql 설정
	private static String sql = "" ;
	
static{
	// The static block runs during class initialisation, so sql is assigned before any constructor
	// passes it to super.
	sql =  " select msgLog, processLog," +
			" asyncretrycount, asyncretrytimeout"+
			" from " + tname +
			" where" +
		      " integrationserviceid = ? ";

}

/** RealTimeServiceDAO 생성자
 *
 *  @param  db  CommonDatabase       객체
 */								
public RealTimeServiceDAO(CommonDatabase db)
{
	super(db, sql, tname);
}


/** getRealTimeService 메소드 (RealTimeService 테이블 조회용)
 *
 *  @param  integrationserviceid   조회할 용도
 */						    
public RealTimeService getRealTimeService(String integrationserviceid)
           throws SQLException
           {

// -- 변수선언
ResultSet            rs         = null;
RealTimeService     realtimeservice     = null;

try
{
	// -- 테이블 조회 	
	rs = getData(integrationserviceid);
	
	// -- DB 값 해당 Entity에 저장
	while (rs.next()) {
			// asyncretrycount and asyncretrytimeout are read as int, so a SQL NULL becomes 0. If
			// several rows match, the last one wins.
			realtimeservice = new RealTimeService( rs.getString(1)
			    ,rs.getString(2)
                ,rs.getInt(3)
                ,rs.getInt(4)
                );
  }

   
}
finally
{
	// -- Resultset 종료
	closeStmt(rs);
}

// Returns null when no row exists; it is logged only when the logger level is 2 or higher.
if ( realtimeservice== null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) 
    DefaultLogger.logN("[" + integrationserviceid + "] " + tname + " does not exist");


// -- entity return
  return realtimeservice;
}								
}
