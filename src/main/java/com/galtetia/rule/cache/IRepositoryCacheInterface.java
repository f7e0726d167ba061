package com.galtetia.rule.cache;

import com.galtetia.rule.exception.RuleInterfaceException;

/**
 * 규칙 캐쉬 연동을 위한 인터 페이스
 */
public interface IRepositoryCacheInterface {
	/***
	 * 규칙캐쉬 없을때 규칙 로딩 
	 * @param type
	 * @param tname
	 * @return
	 * @throws RuleInterfaceException
	 */
	public int getRuleFromDB(String type, String tname) throws RuleInterfaceException;
}
