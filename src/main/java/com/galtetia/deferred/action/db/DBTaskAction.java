/*
 * Target action that runs one SQL statement directly against the target system named by _systemId.
 * init(interfaceId, projectName, systemId) must be called first: it stores the ids, fetches the
 * project's rule cache manager if none is set yet, and then calls the no-argument init hook.
 * execute(String) builds a DBHandler on each call, runs the statement with a fixed 60-second
 * timeout and logs the update count. Handler failures are rethrown as DeferredException that keeps
 * the handler's error code. The list, file and section entry points, transform and getResults
 * return null or 0 here, and commit and rollback do nothing.
 */
package com.galtetia.deferred.action.db;

import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.DBHandler;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.HashMap;
import java.util.List;

public class DBTaskAction extends AbstractTargetAction {

	protected DBCommon _props = null;

	public DBTaskAction() {
		super();
		this._props = new DBCommon();
	}

	/**
	 * Nothing to do.
	 */
	public void commit() {
		// nothing
	}

	public TargetResult execute(int part, List sourceList, AbstractTargetAction sourceAction, String sourceSystemId,
		String collectSQL) throws TargetException {
		return null;
	}

	/*
	 * This method is used to access target system directly.
	 */
	public void execute(String sql) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBTaskAction.execute(String)");
		}
		// The handler is built from the system id stored by init, so init has to run before this
		// method.
		DBHandler handler = new DBHandler(this._systemId);

		try {
			int queryTimeout = 60; // second
			int count = 0;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append("] execute sql query[")
						.append(sql).append("]").toString());
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append(
						"] table task query timeout is fixed : ").append(queryTimeout).toString());
			}

			// The timeout is in seconds, and the update count returned here is only logged because
			// the method returns void.
			count = handler.executeUpdate2(sql, queryTimeout);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append("] update count [").append(
						count).append("]").toString());
			}
		} catch (HandleException ex) {
			throw new DeferredException(ex.getErrorCode(), ex.toString(), ex);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBTaskAction.execute(String)");
		}
	}

	public TargetResult executeFromFile(int part, String fileName, AbstractTargetAction sourceAction, String sourceSystemId,
		String sql) throws TargetException {
		// Passes a query timeout of 0 to the six-argument overload.
		return executeFromFile(part, fileName, sourceAction, sourceSystemId, sql, 0);
	}

	public TargetResult executeFromFile(int part, String fileName, AbstractTargetAction sourceAction, String sourceSystemId,
		String sql, int queryTimeout) throws TargetException {
		return null;
	}

	public DBJobReturn executeSection(List rows, int queryTimeout) throws TargetException {
		return null;
	}

	public int getResults(String sql, Object object[]) throws Exception {
		/**
		 * dead code : getResults FlatFile Table Action 에 의해 사용되는 method 며 DBTaskAction 에서는 File 처리를 사용하지 않음.
		 */
		return 0;
	}

	public void init() throws DeferredException {
		// nothing
	}

	public void init(String interfaceId, String projectName, String systemId) throws DeferredException {
		this._interfaceId = interfaceId;
		this._systemId = systemId;
		this._projectName = projectName;

		try {
			if (this._manager == null) {
				// The manager is fetched only while the field is unset, so calling init again with
				// another project name keeps the manager it already holds.
				this._manager = RuleCacheManager.getInstance(projectName);
			}
		} catch (RuleInterfaceException ex) {
			throw new DeferredException(ex.getErrorCode(), "failed to get target system information", ex);
		}

		// The hook runs last, after the ids and the manager are set, so an override can rely on
		// them.
		init();
	}

	/**
	 * nothing
	 */
	public void rollback() {
		// nothing
	}

	public HashMap transform(List dataList) throws TargetException {
		return null;
	}
}
