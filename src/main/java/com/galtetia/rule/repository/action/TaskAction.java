/*
 * Refreshes or deletes one Task rule by name. The two-argument getChanged deletes the rule when
 * action is exactly "remove"; otherwise it loads the rule through a TaskManager, saves it and
 * records history under "task". remove always deletes. The connection from initDB is closed in
 * finally on every path.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.TaskManager;

import java.sql.SQLException;

public class TaskAction extends AbstractAction {
	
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
		
		TaskManager mgr = new TaskManager(db);
		try {
			if("remove".equals(action)) {
				mgr.remove(symbolName, 0L);
				return symbolName.getBytes();
			}
			Task object = null;
			// When no Task is found under symbolName, the call fails with RuleNotFoundException
			// and saves nothing.
			if((object = (Task) mgr.load(symbolName)) == null) {
				String params[] = ExUtil.params("Task", symbolName);
				throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, params), params);
			}
			mgr.save(symbolName, 0L, object);

			saveHistory(symbolName, bTreeName, object);				
		
		} catch (SQLException sqle) {
			// Database errors become a RuleNotFoundException with the SQL message and the vendor
			// code as parameters.
			String params[] = ExUtil.params(sqle.getMessage(), sqle.getErrorCode());
			throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, params), params, sqle);				
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
	
	public TaskAction() {
		bTreeName = "task";	
	}
	
	/**
	 * Removes the rule from the database.
	 */
	@Override
	public byte[] remove(String symbolName, String fileName) throws ISMException {
		initDB();
		TaskManager mgr = new TaskManager(db);
		try {
			// There is no catch here, so any exception from the manager reaches the caller after
			// closeDB has run.
			mgr.remove(symbolName, 0L);
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
}
