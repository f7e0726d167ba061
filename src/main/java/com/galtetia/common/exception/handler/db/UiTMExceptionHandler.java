/*
 * Extends DBExceptionHandler and overrides only the array-based transform handler, so source and
 * target failures still use the parent's insert-then-update logic. For transform failures it
 * writes no row when the error message contains "TypeCheck". In every other case it inserts a row
 * with no update fallback, so a second failure for the same record ends in a TransformerException.
 */
package com.galtetia.common.exception.handler.db;

import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.transformer.exception.TransformerException;

import java.util.Date;

/**
 * Exception handler that ignores type check failures and only inserts into the exception table.
 */
public class UiTMExceptionHandler extends DBExceptionHandler {

	/**
	 * no parameter Constructor
	 */
	public UiTMExceptionHandler() {
		// The parent constructor has already looked up the rule cache manager; _mgr is assigned
		// again here, and a failure is only logged.
		super();
		try {
			_mgr = RuleCacheManager.getInstance("");
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get rule cache manager");
		}
	}


	@Override
	public void handleTransformException(String contextid, String serviceid,
			Object[] values, Throwable me) throws TransformerException {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("transformation error ... " + me.getMessage());
		
		for(int i=0; values != null && i<values.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(String.valueOf(values[i]));
		}
		
		// Messages containing "TypeCheck" are skipped and no row is written; a null message is
		// recorded like any other error.
		if(me.getMessage() != null && me.getMessage().indexOf("TypeCheck") != -1) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				DefaultLogger.logV("type check fail exception. just ignore - intentional");
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; values != null && i < values.length; i++) {
			sb.append("[").append(values[i]).append("]");
		}
		
		RuntimeContext rc = RuntimeContextFactory.getRuntimeContext();
		// Same "file.record" form as in the parent, for example "2.15"; it becomes part of the row
		// key.
		String recordIndex = (String) rc.get(RuntimeContext.FILEINDEX) + "." + (String) rc.get(RuntimeContext.RECORDINDEX);
		String jobid = (String) rc.get(RuntimeContext.CONTEXTID);
		String serviceid2 = (String) rc.get(RuntimeContext.SERVICEID);
		String targetindex = (String) rc.get(RuntimeContext.TARGETINDEX);
		Throwable cause = Utility.findCause(me);
		Object[] cvalues = { jobid,
				serviceid2, recordIndex, targetindex, sb.toString(),
				cause == null ? "no errormessage" : cause.getMessage(),
				new Date() };

		// Only an insert is tried; any failure, including a duplicate key for a record that was
		// already stored, is rethrown as a TransformerException.
		try {
			executeQuery(sql, cvalues);
		} catch (ISMException ie) {
			throw new TransformerException(ie.getErrorCode(),
					"failed to insert error data into exception table", ie);
		}
	}


	
}
