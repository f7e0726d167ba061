/*
 * Reloads, stores or deletes one Server rule by name through a ServerManager built on the db
 * connection that initDB opens. Each method closes that connection in finally, so it is released
 * on success, on the early remove return and when an exception is thrown.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ServerManager;

import java.sql.SQLException;

public class ServerAction extends AbstractAction {
	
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
		
		ServerManager mgr = new ServerManager(db);
		try {
			// The match is exact and case-sensitive. The "" from the one-argument overload, or any
			// other word, leads to a reload and save.
			if("remove".equals(action)) {
				mgr.remove(symbolName, 0L);
				return symbolName.getBytes();
			}
			Server object = null;
			if((object = (Server) mgr.load(symbolName)) == null) {
				// A null load means no Server exists under this name; the error parameters are the
				// type label and the name.
				String params[] = ExUtil.params("Server", symbolName);
				throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, params), params);
			}
			mgr.save(symbolName, 0L, object);

			// This runs only after save succeeds, and files the entry under the "svr" name set in
			// the constructor.
			saveHistory(symbolName, bTreeName, object);				
		
		} catch (SQLException sqle) {
			// SQL failures become a RuleNotFoundException that carries the driver message and the
			// vendor error code.
			String params[] = ExUtil.params(sqle.getMessage(), sqle.getErrorCode());
			throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, params), params, sqle);				
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
	
	public ServerAction() {
		bTreeName = "svr";	
	}
	
	/**
	 * Removes the rule from the database.
	 */
	@Override
	public byte[] remove(String symbolName, String fileName) throws ISMException {
		initDB();
		ServerManager mgr = new ServerManager(db);
		try {

			mgr.remove(symbolName, 0L);
		} finally {
			closeDB();
		}
		return symbolName.getBytes();
	}
}
