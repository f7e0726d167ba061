/*
 * Runs the stored-procedure call held in the task's SQL against the action's system. execute
 * builds a DBHandler2 for the project and system and configures it with the retry count, retry
 * interval and fetch count. It then calls the procedure, logs the update count and returns a
 * JobResult marked successful with this action's type. Every HandleException, from configuring or
 * from the call, is turned into a BatchTaskException, so execute either succeeds or throws.
 */
package com.galtetia.batch.action.db;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchTaskException;
import com.galtetia.batch.handler.db.DBHandler2;
import com.galtetia.batch.job.JobResult;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.logger.DefaultLogger;

/**
 * Stored procedure execution action
 * 
 * 
 */
public class SPTaskAction extends DBTaskAction {

    /**
     * Constructor of SPTaskAction
     * 
     * @param ctx
     */
    public SPTaskAction(ActionContext ctx) {
        super(ctx);
        // Type code copied into every JobResult this action returns.
        this.actionType = 1;
    }

    @Override
    public JobResult execute() throws BatchTaskException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> SPTaskAction.execute(String)");

        String sql = _ctx.getTaskInfo().getSQL();

        DBHandler2 handler = new DBHandler2(this._projectName, systemId);
        
        try {
			// Configuration has to happen before callProcedure. A failure here is reported with
			// the handler's own error code, before any SQL runs.
			handler.configure(_retryCount, retryInterval, _intf.getBatchSvc().getFetchCount());
		} catch (HandleException e1) {
			throw new BatchTaskException(e1.getErrorCode(), e1.toString(), e1);
		}
        
        try {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("execute sql query[" + sql + "]");
            }

            try {
                int updateCount = handler.callProcedure(sql);
                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                    DefaultLogger.logN("update count ["+updateCount+"]");
            } catch (HandleException e) {
                // Rewraps the call failure under DB_QUERY_HANDLER; the outer catch then turns it
                // into a BatchTaskException carrying that code.
                throw new HandleException(ErrorCode.DB_QUERY_HANDLER, ErrorMessage.getMessage(ErrorCode.DB_QUERY_HANDLER, e.getMessage()), e);
            }

            JobResult result = new JobResult();
            result.setSuccess(true);
            result.setType(actionType);

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("success : " + _ctx.getTaskInfo().getSQL());
            }

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                DefaultLogger.logT("< SPTaskAction.execute(String, int)");

            return result;
        }catch(HandleException e) {
            throw new BatchTaskException(e.getErrorCode(), e.toString(), e);
        }
    }
}
