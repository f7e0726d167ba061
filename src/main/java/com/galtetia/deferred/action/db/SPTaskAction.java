/*
 * Task action that runs its SQL as a stored procedure call instead of a plain update. It uses
 * DBTaskAction's init, commit and rollback as they are. execute(String) builds a DBHandler for
 * _systemId, calls the procedure with a fixed 60-second timeout and logs the count it returns. Any
 * ISMException is rethrown as DeferredException with one common target-process error code. The
 * list-based execute returns null.
 */
package com.galtetia.deferred.action.db;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.DBHandler;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;

import java.util.List;

public class SPTaskAction extends DBTaskAction {

	public SPTaskAction() {
		super();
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
			DefaultLogger.logT("> SPTaskAction.execute(String)");
		}
		DBHandler handler = new DBHandler(this._systemId);

		try {
			int queryTimeout = 60; // second
			int count = 0;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append("] execute sql query[")
						.append(sql).append("]").toString());
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append(
						"] table task query timeout is fixed : ").append(queryTimeout).toString());
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append(
						"] set table task query timeout to ").append(queryTimeout).toString());
			}
			// The count from callProcedure is only logged, since execute returns nothing.
			count = handler.callProcedure(sql, queryTimeout);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId).append("] update count [").append(
						count).append("]").toString());
			}
		} catch (ISMException ex) {
			// Unlike DBTaskAction, which keeps the handler's own error code, every failure here
			// gets the same common code. The original exception stays attached as the cause.
			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, ex.toString(), ex);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< SPTaskAction.execute(String)");
		}
	}
}
