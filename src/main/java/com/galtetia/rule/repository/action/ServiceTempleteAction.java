/*
 * Synchronizes one ServiceTemplete rule, by name, between its manager and the database. Every
 * method opens the connection with initDB, creates a ServiceTempleteManager on it, and closes it
 * in finally. The reload path saves the freshly loaded object and then records it in history under
 * "serviceTemplete".
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ServiceTempleteManager;

import java.sql.SQLException;

public class ServiceTempleteAction extends AbstractAction {
	
	/**
	 * Reloads the rule from the database and saves it.
	 */
	@Override
	public byte[] getChanged(String symbolName) throws ISMException {
		// Because it passes "", this overload never deletes.
		return getChanged(symbolName, "");
	}
	
	/**
	 * Reloads the rule from the database and saves it,
	 * or removes it when action is "remove".
	 */
	@Override
	public byte[] getChanged(String symbolName, String action) throws ISMException {
		initDB();
		
		ServiceTempleteManager mgr = new ServiceTempleteManager(db);
		try {
			if("remove".equals(action)) {
				mgr.remove(symbolName, 0L);
				return symbolName.getBytes();
			}
			ServiceTemplete object = null;
			// The cast expects the manager to return a ServiceTemplete; a null result is turned
			// into a rule-not-found error.
			if((object = (ServiceTemplete) mgr.load(symbolName)) == null) {
				String params[] = ExUtil.params("ServiceTemplete", symbolName);
				throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, params), params);
			}
			mgr.save(symbolName, 0L, object);

			// History is written after the save, so a save that throws leaves no history entry.
			saveHistory(symbolName, bTreeName, object);				
		
		} catch (SQLException sqle) {
			String params[] = ExUtil.params(sqle.getMessage(), sqle.getErrorCode());
			throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, params), params, sqle);				
		} finally {
			closeDB();
		}
		// Every path that does not throw returns the symbol name as bytes in the platform default
		// charset.
		return symbolName.getBytes();
	}
	
	public ServiceTempleteAction() {
		bTreeName = "serviceTemplete";	
	}
	
	/**
	 * Removes the rule from the database.
	 */
	@Override
	public byte[] remove(String symbolName, String fileName) throws ISMException {
		initDB();
		ServiceTempleteManager mgr = new ServiceTempleteManager(db);
		try {
			mgr.remove(symbolName, 0L);
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
}
