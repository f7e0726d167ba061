package com.galtetia.util.agent.rule.vo.service;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.service.id.DBServiceIdVo;

/**
 * <b>DB Service 연계 정보에 대한 정보</b>
 * 
 */
public class DBServiceVo extends RuleVo {
	/**
	 * Fields are public and also exposed through getters and setters, so callers may read or write
	 * either way and no setter validates its input.
	 */
	private static final long serialVersionUID = 1L;
	public DBServiceIdVo id;

	/** CRUD 타입 */
	public String crudType;
	
	/** 조회대상 테이블의 이름 */
	public String tableName;
	/** 메인 질의어 */
	public String query;
	/** 조건문 질의어 */
	public String query2;
	/** 메인 질의 타입
	 * 	1	SELECT 문 - 응답 데이터를 가져오기 위한 쿼리문
		2	N/A
		3	UPDATE 문
		4	DELETE 문
		5	INSERT 문
		6	Class option - 응답데이터 생성을 위한 쿼리문용 클래       스파일의 패스/메쏘드명 정보(tableNameInitializeClass, queryHandler클래스, filterCheckQueryHandler 패촤
		7	Class option - 응답데이터 생성을 위한 쿼리문응답 데이터 처리를 위한 클래스파일의 패스/메쏘드명 정보(. Class , method시 phase 가 appender 인 경우는 응답 데이터 스트럭쳐 정의 파일을 읽어들이고 , queryHandler 클래스가 지정된 경우엔 setQuery() method를 무조건호출함)
	 */
	public String queryType;
	
	/** Max fetch count - 한번에 읽어들일 row의 수가 지정된 수치보다 큰 경우에 여러번의 fetch를 수행한다 */
	public Integer targetFetchCount;
	
	/** 테이블 명 분석 클래스 
	 * 테이블 명 분석 및 조정(Replace, Append, 월단위 변환 등)을 처리하기 위한 클래스파일의 패스/메쏘드명 정보(. Class , method
	 * 프레임워크 API의 getApiFetchers method 참고
	 * 예:
	 * com.tmax.dse.server.common.util.TestDateMgrs.replaceDate
	 * */
	public String tableNameInitClass;
	/** 
	 * 쿼리 사전 처리/후 처리 (Placeholder처리 등)를 위한 클래스파        일의 패스/메쏘드명 정보(. Class , method시 phase 가 appension 인 경우는 응답 데이터 스트럭쳐 정의 파일을 읽어들이고 , queryHandler 클래스가 지정된 경우엔 setQuery() method를 무조건 호출함)
	 * 지정 안할 경우 빈칸 또는 null처리 함 */
	public String queryHandlerClass;
	
	/** 날짜 관리 클래스 */
	public String dateManageClass;
	
	/** 쿼리가 프로시져인경우 */
	public String spType;
	
	/** default crud 타입 S,I,U,D */
	public String defaultCrudType;

	/** filter Check Type */
	public String filterCheckType;
	/** Filter Handler */
	public String filterHandler;

	/**
	 * The no-argument constructor leaves every field null, including id.
	 */
	public DBServiceVo() {}
	public DBServiceVo(DBServiceIdVo id) {
		this.id = id;
	}
	public DBServiceIdVo getId() {
		return id;
	}
	public void setId(DBServiceIdVo id) {
		this.id = id;
	}
	public String getCrudType() {
		return crudType;
	}
	public void setCrudType(String crudType) {
		this.crudType = crudType;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public String getQuery2() {
		return query2;
	}
	public void setQuery2(String query2) {
		this.query2 = query2;
	}
	public String getQueryType() {
		return queryType;
	}
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	public String getDateManageClass() {
		return dateManageClass;
	}
	public void setDateManageClass(String dateManageClass) {
		this.dateManageClass = dateManageClass;
	}
	public String getTableNameInitClass() {
		return tableNameInitClass;
	}
	public void setTableNameInitClass(String tableNameInitClass) {
		this.tableNameInitClass = tableNameInitClass;
	}
	public String getQueryHandlerClass() {
		return queryHandlerClass;
	}
	public void setQueryHandlerClass(String queryHandlerClass) {
		this.queryHandlerClass = queryHandlerClass;
	}
	public String getSpType() {
		return spType;
	}
	public void setSpType(String spType) {
		this.spType = spType;
	}
	public String getDefaultCrudType() {
		return defaultCrudType;
	}
	public void setDefaultCrudType(String defaultCrudType) {
		this.defaultCrudType = defaultCrudType;
	}
	public String getFilterCheckType() {
		return filterCheckType;
	}
	public void setFilterCheckType(String filterCheckType) {
		this.filterCheckType = filterCheckType;
	}
	public String getFilterHandler() {
		return filterHandler;
	}
	public void setFilterHandler(String filterHandler) {
		this.filterHandler = filterHandler;
	}
	/**
	 * Null when not configured; the field comment says a row count above this value is read in
	 * several fetches, so a caller has to decide what null means.
	 */
	public Integer getTargetFetchCount() {
		return targetFetchCount;
	}
	public void setTargetFetchCount(Integer targetFetchCount) {
		this.targetFetchCount = targetFetchCount;
	}
}
