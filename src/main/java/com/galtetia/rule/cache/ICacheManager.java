package com.galtetia.rule.cache;

import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.exception.RuleInterfaceException;

public interface ICacheManager {
	/**
	 * 룰아이디 대상의 룰객체 리턴 
	 * .로컬->규칙파일 
	 * @param ruleID
	 * @return
	 * @throws RuleInterfaceException
	 */
	public Rule getRule(String ruleID) throws RuleInterfaceException;
	
	/**
	 * 룰아이디 대상의 룰객체 리턴 
	 * @param ruleID
	 * @param progressCheck
	 * @return
	 * @throws RuleInterfaceException
	 */
	public Rule getRule(String ruleID, boolean progressCheck) throws RuleInterfaceException;
	
	/**
	 * 지정된 룰 ID에 해당하는 object를 다시 로딩한다.
	 * @param id
	 * @return
	 */
	public Rule reload(String id);
}
