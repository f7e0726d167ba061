/*
 * Holds a DB filter rule as a serializable value object extending RuleVo: a DBFilterIdVo key plus
 * CRUD type and value strings. Fields are public and also reachable through plain accessors that
 * store and return values unchanged.
 */
package com.galtetia.util.agent.rule.vo.service;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.service.id.DBFilterIdVo;

public class DBFilterVo extends RuleVo {
	private static final long serialVersionUID = 1L;

	public DBFilterIdVo id;
	
	/** CRUD  테이블 제어 및 검색319xml참조*/	
	public String crudType;

	/** 조회컬럼의 값  - 사용안할경우 빈칸 */
	public String value;
	
	public DBFilterVo() {}
	
	/**
	 * Only the key is set here, so crudType and value stay null until their setters run.
	 */
	public DBFilterVo(DBFilterIdVo id) {
		
		this.id = id;
	}
	
	public DBFilterIdVo getId() {
		return id;
	}
	public void setId(DBFilterIdVo id) {
		this.id = id;
	}
	public String getCrudType() {
		return crudType;
	}
	public void setCrudType(String crudType) {
		this.crudType = crudType;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
