package com.galtetia.common.handler;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.exception.HandleException;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.exception.TransformerException;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * query method를 사용하는 handler의 inteface
 *
 */
public interface QueryHandler {
	/**
	 * Key name "JOBID" that query handlers use for the job identifier.
	 */
	public static final String JOB_ID = "JOBID";

	/**
	 * IDM SQL Statement 정보를 Parsing하여 최종 적인 SQL Statement를 만들어서 리턴하도록 한다.
	 *
	 * @param targetFields	대상항목
	 * @param dbService		DB Service
	 * @param atDS			Source Data structure
	 * @param toDS			Target Data structure
	 * @param mappingRule	Mapping Rule
	 * @param params		파라미터 
	 * @param jobId			Job ID
	 * @param database		Common Database
	 * @return HashMap<String, String> 
	 * @throws TransformerException 
	 */
	HashMap makeQuery(String[][] targetFields, DBService dbService, DataStructure atDS, DataStructure toDS,
			ServiceMappingRule mappingRule, Hashtable params, String jobId, CommonDatabase database) throws TransformerException;
	
	/**
	 * 전체 Query 를 수행하여 결과값을 Count 하여 리턴한다.
	 * 
	 * @param database	{@link CommonDatabase} Object
	 * @param sql		Count Query 
	 * @return Count 결과값
	 * @throws HandleException
	 */
	int getCount(CommonDatabase database, String sql) throws HandleException;
	
	/**
	 * Parameter로 넘어온 Query를 실행하여 결과값을 임시 파일로 만들고 임시 파일의 개수를 리턴한다.
	 * params 로 부터 Count 쿼리의 결과값을 받아서 row 수를 체크한다.
	 * 
	 * @param database	{@link CommonDatabase} object
	 * @param sql		Query String
	 * @param params	Parameters
	 * @param nextSql	Next Query String
	 * @param jobId		Job ID
	 * @return Data 를 만들어진 임시 파일의 개수
	 * @throws HandleException
	 */
	int query(CommonDatabase database, String sql, String params, String nextSql, int startRow, long rowLimit, 
		int fetchSize, int jobId, String mode) throws HandleException;
	
	/**
	 * 결과 파일의 전체 List를 String Array로 가져오기 위한 method
	 * 
	 * @return String[] result files list
	 */
	String[] getResultFiles();
}
