/*
 * Refreshes or deletes a single ServiceMappingRule by symbol name in the database-backed store.
 * getChanged loads the rule with a ServiceMappingRuleManager, saves it back and writes history
 * under "serviceMapping"; remove and the "remove" action only delete it. initDB must run before
 * the manager is built because the manager takes db, and closeDB in finally closes the connection
 * whatever happens.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ServiceMappingRuleManager;

import java.sql.SQLException;

public class ServiceMappingRuleAction extends AbstractAction {
	
	/**
	 * Reloads the rule from the database and saves it.
	 */
	@Override
	public byte[] getChanged(String symbolName) throws ISMException {
		return getChanged(symbolName, "");
	}
	
	/**
	 * Reloads the rule from the database and saves it,
	 * or removes it when action is "remove".
	 */
	@Override
	public byte[] getChanged(String symbolName, String action) throws ISMException {
		initDB();
		
		ServiceMappingRuleManager mgr = new ServiceMappingRuleManager(db);
		try {
			// Only the exact lowercase word triggers deletion. This path returns early but still
			// reaches closeDB through finally.
			if("remove".equals(action)) {
				mgr.remove(symbolName, 0L);
				return symbolName.getBytes();
			}
			ServiceMappingRule object = null;
			// A null load stops the call with a RuleNotFoundException naming the type and the
			// symbol, so nothing is saved or written to history.
			if((object = (ServiceMappingRule) mgr.load(symbolName)) == null) {
				String params[] = ExUtil.params("ServiceMappingRule", symbolName);
				throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, params), params);
			}
			mgr.save(symbolName, 0L, object);

			saveHistory(symbolName, bTreeName, object);				
		
		} catch (SQLException sqle) {
			// SQLException is rethrown as RuleNotFoundException with the database error code, and
			// sqle is kept as the cause.
			String params[] = ExUtil.params(sqle.getMessage(), sqle.getErrorCode());
			throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, params), params, sqle);				
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
	
	public ServiceMappingRuleAction() {
		bTreeName = "serviceMapping";	
	}
	
	/**
	 * Removes the rule from the database.
	 */
	@Override
	public byte[] remove(String symbolName, String fileName) throws ISMException {
		initDB();
		ServiceMappingRuleManager mgr = new ServiceMappingRuleManager(db);
		try {
			mgr.remove(symbolName, 0L);
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
}
