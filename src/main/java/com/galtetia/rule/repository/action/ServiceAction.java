/*
 * Keeps one Service rule in step with the database. The two-argument getChanged either deletes the
 * rule or loads, saves and records history for it, and remove only deletes it. A ServiceManager is
 * built on each call on the connection from initDB, and closeDB in finally releases that
 * connection on every exit path.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ServiceManager;

import java.sql.SQLException;

public class ServiceAction extends AbstractAction {
	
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
		
		ServiceManager mgr = new ServiceManager(db);
		try {
			// The comparison uses equals, so "Remove" or "REMOVE" does not delete here; those
			// values load and save the rule instead.
			if("remove".equals(action)) {
				mgr.remove(symbolName, 0L);
				return symbolName.getBytes();
			}
			Service object = null;
			// A missing service raises RuleNotFoundException instead of saving a null.
			if((object = (Service) mgr.load(symbolName)) == null) {
				String params[] = ExUtil.params("Service", symbolName);
				throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, params), params);
			}
			mgr.save(symbolName, 0L, object);

			// History entries use the "svc" name assigned in the constructor.
			saveHistory(symbolName, bTreeName, object);				
		
		} catch (SQLException sqle) {
			String params[] = ExUtil.params(sqle.getMessage(), sqle.getErrorCode());
			throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, params), params, sqle);				
		} finally {
			closeDB();
		}
		// getBytes encodes the name with the platform default charset.
		return symbolName.getBytes();
	}
	
	public ServiceAction() {
		bTreeName = "svc";	
	}
	
	/**
	 * Removes the rule from the database.
	 */
	@Override
	public byte[] remove(String symbolName, String fileName) throws ISMException {
		initDB();
		ServiceManager mgr = new ServiceManager(db);
		try {
			mgr.remove(symbolName, 0L);
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
}
