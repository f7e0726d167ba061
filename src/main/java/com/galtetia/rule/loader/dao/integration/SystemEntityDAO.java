package com.galtetia.rule.loader.dao.integration;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Lists a service's target systems ordered by EntityOrder, which callers can pass on to
 * SimultaneousSystemDAO.
 */
public class SystemEntityDAO extends AbstractDAO
{
	// table name 설정
	private static String tname = "SystemEntity";

	// sql 설정
	private static String sql = " select systemid, parserName, EntityOrder, timeout " +
								" from " + tname +
								" where IntegrationServiceId = ? " +
								" order by EntityOrder ";

/** SystemEntityDAO  생성자
 *
 *  @param  db  CommonDatabase             객체
 */								
public SystemEntityDAO(CommonDatabase db)
{
	super(db, sql, tname);
}


/** getSystemEntities 메소드 (SystemEntity 테이블 조회용)
 *
 *  @param  integrationserviceid  조회할 용도
 */						    
public SystemEntity []  getSystemEntities(String integrationserviceid)  throws SQLException
{
	
// -- 변수선언
  ResultSet             rs         = null;
  ArrayList <SystemEntity>        systementities     = new ArrayList<SystemEntity>();

	try
	{

// -- 테이블 조회 	
	rs = getData(integrationserviceid);
	
// -- DB 값 해당 Entity에 저장
	while (rs.next()) {
		systementities.add (new SystemEntity( rs.getString(1),rs.getString(2)
													,rs.getInt(3)
													,rs.getInt(4)
													) );
	}

	}
	finally
	{
	// -- Resultset 종료
		closeStmt(rs);
	}
	
	// Unlike the other DAOs, an empty result logs a warning at any level above 0, not only at
	// level 2 or higher.
	if ( systementities.size()==0 && DefaultLogger.getLevel() > 0 ) 
		DefaultLogger.logW("[" + integrationserviceid + "] " + tname + "  does not exist");

// -- entity return
  return systementities.toArray(new SystemEntity[0]);
}	

}
