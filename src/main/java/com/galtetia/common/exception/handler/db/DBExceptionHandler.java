/*
 * Stores a failed record as a row in the ertable table. Each handler joins the record values into
 * bracketed text, reads the job, service, record and target ids from the current RuntimeContext,
 * and inserts a row. When the insert fails on a duplicate key, it updates that row instead.
 * executeQuery borrows a connection through init, binds and runs the statement, commits, and gives
 * the connection back through close in finally, so idb points to a live connection only during a
 * call.
 */
package com.galtetia.common.exception.handler.db;

import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.IExceptionHandler;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.exception.TransformerException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Records failed records into the exception table.
 */
public class DBExceptionHandler implements IExceptionHandler {

	/**
	 * Set to true by init; close does not reset it.
	 */
	protected boolean initialized = false;

	/**
	 * Filled by the constructor; if the lookup fails, it stays null and the failure is only
	 * logged.
	 */
	protected RuleCacheManager _mgr;

	/**
	 * The datasource argument is not read; the connection always comes from the "rule.db.resource"
	 * pool entry.
	 */
	protected void init(String datasource) throws ISMException {
		ConnectionManager2 cm = ConnectionManager2.getInstance();

			idb = cm
					.getConnection("rule.db.resource");

		initialized = true;
	}

	/**
	 * Returns the connection to ConnectionManager2 and does not close it; idb still refers to that
	 * connection until the next init replaces it.
	 */
	protected void close() {
		if (idb != null) {
			ConnectionManager2 cm = ConnectionManager2.getInstance();
			// connection close는 ConnectionManager에서만.
			cm.freeConnection("rule.db.resource", idb);
		}
	}

	protected CommonDatabase idb;

	protected Field[] fields;

	/**
	 * The seven placeholders are in the order jobid, integrationid, recordindex, targetindex,
	 * errordata, errorcause, lastupdated, and each first cvalues array follows that order.
	 */
	protected String sql = "insert into ertable(jobid, integrationid, recordindex, targetindex, errordata, errorcause, lastupdated) values(?,?,?,?,?,?,?)";

	/**
	 * The three changed columns come first and the four key columns last, so the update cvalues
	 * array puts the same values in that order.
	 */
	protected String usql = "update ertable set errordata = ?, errorcause = ?, lastupdated = ? where jobid = ? and integrationid = ? and recordindex = ? and targetindex = ?";

	/**
	 * no parameter Constructor
	 */
	public DBExceptionHandler() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("DBExceptionHandler version 1.0");
		
		// Because the failure is only logged, the constructor always completes.
		try {
			_mgr = RuleCacheManager.getInstance("");
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get rule cache manager");
		}
	}

	public void handleSourceException(String serviceid,
			Object[] values, Throwable me) throws ISMException {
		StringBuffer sb = new StringBuffer();
		// Each value is wrapped in brackets, so {"a", null, 3} becomes "[a][null][3]"; a null
		// array gives "".
		for (int i = 0; values != null && i < values.length; i++) {
			sb.append("[").append(values[i]).append("]");
		}
		
		RuntimeContext rc = RuntimeContextFactory.getRuntimeContext();
		// Joins the file and record index with a dot, for example "2" and "15" give "2.15"; a
		// missing entry shows up as the text "null".
		String recordIndex = (String) rc.get(RuntimeContext.FILEINDEX) + "." + (String) rc.get(RuntimeContext.RECORDINDEX);
		String jobid = (String) rc.get(RuntimeContext.CONTEXTID);
		String serviceid2 = (String) rc.get(RuntimeContext.SERVICEID);
		String targetindex = (String) rc.get(RuntimeContext.TARGETINDEX);
		// The text stored in errorcause is the message of the cause found by Utility.findCause, or
		// "no errormessage" when none is found.
		Throwable cause = Utility.findCause(me);
		Object[] cvalues = { jobid,
				serviceid2, recordIndex, targetindex, sb.toString(),
				cause == null ? "no errormessage" : cause.getMessage(),
				new Date() };

		try {
			executeQuery(sql, cvalues);
		}  catch (ISMException ie) {
			Throwable fault;
			// A duplicate key means a row already exists for this job, service, record and target,
			// so its data and cause are replaced by the latest error and a new timestamp.
			if (Utility.isSQLDuplicated((Exception)(fault = Utility.findCause(ie)))) {
				// now go for update
				cvalues = new Object[] { sb.toString(),
						cause == null ? "no errormessage" : cause.getMessage(),
						new Date(), jobid, serviceid2, recordIndex, targetindex };
				try {
					executeQuery(usql, cvalues);
					// The return skips the throw below; any other insert failure, or a failed
					// update, becomes a TransformerException that carries the update's error code
					// but has the insert failure as its cause.
					return;
				} catch (ISMException ie2) {
					throw new TransformerException(
							ie2.getErrorCode(),
							"failed to insert error data into exception table",
							ie);
				}
			} 
			throw new TransformerException(ie.getErrorCode(),
					"failed to insert error data into exception table", ie);
			 
		}
	}

	
	/**
	 * Follows the same insert-then-update flow as handleSourceException; the ids written to the
	 * row come from RuntimeContext, not from the contextId and serviceid arguments.
	 */
	public void handleTargetException(int ds_index, IntegrationService isl,
			DBService dbsvc, String contextId, String serviceid,
			Object[] params, Throwable me) throws ISMException {
		// me must not be null, because its message is read when NORMAL logging is on.
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("db target error ... " + me.getMessage());
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; params != null && i < params.length; i++) {
			sb.append("[").append(params[i]).append("]");
		}
		
		RuntimeContext rc = RuntimeContextFactory.getRuntimeContext();
		String recordIndex = (String) rc.get(RuntimeContext.FILEINDEX) + "." + (String) rc.get(RuntimeContext.RECORDINDEX);
		String jobid = (String) rc.get(RuntimeContext.CONTEXTID);
		String serviceid2 = (String) rc.get(RuntimeContext.SERVICEID);
		String targetindex = (String) rc.get(RuntimeContext.TARGETINDEX);
		Throwable cause = Utility.findCause(me);
		Object[] cvalues = { jobid,
				serviceid2, recordIndex, targetindex, sb.toString(),
				cause == null ? "no errormessage" : cause.getMessage(),
				new Date() };

		try {
			executeQuery(sql, cvalues);
		} catch (ISMException ie) {
			Throwable fault;
			if (Utility.isSQLDuplicated((Exception) (fault = Utility.findCause(ie)))) {
				// now go for update
				cvalues = new Object[] { sb.toString(),
						cause == null ? "no errormessage" : cause.getMessage(),
						new Date(), jobid, serviceid2, recordIndex, targetindex };
				try {
					executeQuery(usql, cvalues);
					return;
				} catch (ISMException ie2) {
					throw new TransformerException(
							ie2.getErrorCode(),
							"failed to insert error data into exception table",
							ie);
				}
			} 
			throw new TransformerException(ie.getErrorCode(),
					"failed to insert error data into exception table", ie);
		}
	}


	/**
	 * Records nothing and never throws, so a DSObject transform failure leaves no row.
	 */
	public void handleTransformException(String contextid, String serviceid,
			DSObject values, Throwable me) throws TransformerException {

	}
	
	/*
	 * transformation error handler.
	 * 
	 */
	public void handleTransformException(String contextid, String serviceid,
			Object[] values, Throwable me) throws TransformerException {
		
		// Logs the error and then each value on its own line before storing the row with the same
		// insert-then-update logic as the source handler.
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("transformation error ... " + me.getMessage());
		
		for(int i=0; values != null && i<values.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(String.valueOf(values[i]));
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; values != null && i < values.length; i++) {
			sb.append("[").append(values[i]).append("]");
		}
		
		RuntimeContext rc = RuntimeContextFactory.getRuntimeContext();
		String recordIndex = (String) rc.get(RuntimeContext.FILEINDEX) + "." + (String) rc.get(RuntimeContext.RECORDINDEX);
		String jobid = (String) rc.get(RuntimeContext.CONTEXTID);
		String serviceid2 = (String) rc.get(RuntimeContext.SERVICEID);
		String targetindex = (String) rc.get(RuntimeContext.TARGETINDEX);
		Throwable cause = Utility.findCause(me);
		Object[] cvalues = { jobid,
				serviceid2, recordIndex, targetindex, sb.toString(),
				cause == null ? "no errormessage" : cause.getMessage(),
				new Date() };

		try {
			executeQuery(sql, cvalues);
		} catch (ISMException ie) {
			Throwable fault;
			if (Utility.isSQLDuplicated((Exception) (fault = Utility.findCause(ie)))) {
				// now go for update
				cvalues = new Object[] { sb.toString(),
						cause == null ? "no errormessage" : cause.getMessage(),
						new Date(), jobid, serviceid2, recordIndex, targetindex };
				try {
					executeQuery(usql, cvalues);
					return;
				} catch (ISMException ie2) {
					throw new TransformerException(
							ie2.getErrorCode(),
							"failed to insert error data into exception table",
							ie);
				}
			} 
			throw new TransformerException(ie.getErrorCode(),
					"failed to insert error data into exception table", ie);
		}
	}


	/**
	 * Borrows a connection through init on every call and returns it in finally, so each statement
	 * runs on its own borrowed connection; parameters must not be null, because the bind loop
	 * reads its length directly; the result is the update count.
	 */
	protected int executeQuery(String query, Object[] parameters)
			throws ISMException {

		PreparedStatement ps = null;
		init("");
		int result = 0;
		try {
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; parameters != null && i < parameters.length; i++) {
					sb.append("["+parameters[i]+"]");
				}
				DefaultLogger.logV("exception handler parameter="+sb.toString());
			}
			
			ps = idb.createPreparedStatement(query);
			int i = 0;
			// JDBC parameter positions start at 1, hence i + 1.
			for (i = 0; i < parameters.length; i++) {
				if(parameters[i] instanceof String) {
					idb.setParameter(ps, i + 1, (String) parameters[i]);
				} else if(parameters[i] instanceof Long) {
					idb.setParameter(ps, i + 1, ((Long)parameters[i]).longValue());
				} else if(parameters[i] instanceof Float) {
					idb.setParameter(ps, i + 1, ((Float)parameters[i]).floatValue());
				} else if(parameters[i] instanceof Double) {
					idb.setParameter(ps, i + 1, ((Double)parameters[i]).doubleValue());
				} else if(parameters[i] instanceof Timestamp) {
					idb.setParameter(ps, i + 1, (Timestamp)parameters[i]);
				} else if(parameters[i] instanceof java.util.Date) {
					idb.setParameter(ps, i + 1, (java.util.Date)parameters[i]);
				} else if(parameters[i] instanceof BigDecimal) {
					// Bound as plain text without an exponent, so 1E+3 is stored as "1000".
					idb.setParameter(ps, i + 1, ((BigDecimal)parameters[i]).toPlainString());
				} else {
					// A null value takes this branch and is bound through the String overload; any
					// other non-null type fails the cast with a ClassCastException, which is not
					// caught here, though finally still releases the statement and the connection.
					idb.setParameter(ps, i + 1, (String) parameters[i]);
				}
			}
			
			result = ps.executeUpdate();
			// Each error row is committed at once, on the connection borrowed for this call.
			idb.commit();
		} catch (SQLException e) {
			try {
				// Rollback failures are ignored so that the original SQLException is the one
				// wrapped with EXCEPTION_HANDLER_FAIL; the handlers look at its root cause to
				// detect a duplicate key.
				idb.rollback();
			} catch (Exception e2) {
			}
			throw new ISMException(ErrorCode.EXCEPTION_HANDLER_FAIL, e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e2) {
				}
			}
			// Runs on success and on failure, so the borrowed connection always goes back to the
			// pool.
			close();
		}

		return result;
	}


	
}
