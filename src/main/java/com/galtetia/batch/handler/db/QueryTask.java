/*
 * Runnable that runs one query for a DBHandler2 owner. run calls the owner's async or plain save
 * method depending on extended and stores the returned row count for getRowCount. It logs any
 * failure to both the default logger and a LogAction instead of throwing.
 */
package com.galtetia.batch.handler.db;

import com.galtetia.batch.log.LogAction;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;

final class QueryTask implements Runnable {
	private String sourceName;

	private String taskName;

	private String query;

	private long rowCount;

	private Object lock;

	private boolean done;

	private int fetchSize;

	private DBHandler2 owner;

	private int type;

	private boolean extended;

	private NameValue[] parameters;

	private int batchSize;

	public QueryTask(DBHandler2 owner, String sourceName, String taskName,
					 String query, int defaultFetchSize, long rowCount, int fetchSize, int type,
					 Object lock, boolean extended, NameValue[] parameters, int batchSize) {
		super();
		this.owner = owner;
		this.extended = false;
		this.fetchSize = 0;
		this.done = false;
		this.batchSize = 0;
		this.sourceName = sourceName;
		this.taskName = taskName;
		this.query = query;
		// The default fetch size is kept on the owner, not on this task, and run reads it back
		// there, so a task built later for the same owner changes the value an earlier task uses
		// if it has not run yet.
		owner.defaultFetchSize = defaultFetchSize;
		this.rowCount = rowCount;
		this.fetchSize = fetchSize;
		this.type = type;
		this.lock = lock;
		this.extended = extended;
		this.parameters = parameters;
		this.batchSize = batchSize;
	}

	public final long getRowCount() {
		return rowCount;
	}

	public final void run() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> DBHandler.QueryHandler.run()");
		}
		try {
			// Only the extended path passes the starting row count, fetch size, lock and batch
			// size; both paths replace rowCount with the return value.
			if (extended) {
				this.rowCount = owner.saveRecordDataAsync(this.sourceName,
						this.taskName, this.query, owner.defaultFetchSize,
						rowCount, this.fetchSize, this.type, this.lock,
						this.parameters, this.batchSize);
			} else {
				this.rowCount = owner.saveRecordData(this.sourceName,
						this.taskName, this.query, owner.defaultFetchSize,
						this.type, this.parameters);
			}
			// done becomes true only when the save returned without throwing.
			this.done = true;
		} catch (DBHandleException e) {
			DefaultLogger.logE(e, "DB Handle error during data collection.");
			LogAction logAction = new LogAction(this.taskName, null,
					owner.ruleId);
			logAction.printStackTrace(e.getMessage(), e);
		} catch (Exception e) {
			DefaultLogger.logE(e, "error during data collection.");
			LogAction logAction = new LogAction(this.taskName, null,
					owner.ruleId);
			logAction.printStackTrace(e.getMessage(), e);
		}
		owner.setQueryRunning(true);
		// Only a failed run notifies the lock, waking one waiting thread; a null lock skips this.
		if (done == false) {
			try {
				if (lock != null) {
					// notify() requires holding the lock's monitor
					synchronized (lock) {
						lock.notify();
					}
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< DBHandler.QueryHandler.run()");
		}
	}
}
