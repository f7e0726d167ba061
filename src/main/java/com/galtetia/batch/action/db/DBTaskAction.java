/*
 * Runs a task's SQL statements against the database. execute passes the task SQL through split,
 * treats pieces starting with #$ as directives, of which only #$query.timeout is used, and joins
 * the rest with newlines. The joined text is cut at each ; and every non-blank statement goes to
 * DBHandler2.executeUpdateWithRetry with one shared timeout. init must run first to set the action
 * info.
 */
package com.galtetia.batch.action.db;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTaskException;
import com.galtetia.batch.handler.db.DBHandler2;
import com.galtetia.batch.job.JobResult;
import com.galtetia.common.Common;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.IntegrationService;

public class DBTaskAction extends AbstractAction {

    public DBTaskAction(ActionContext ctx) {
        super(ctx);
        // Copied into the returned JobResult as its type.
        actionType = 0;
    }

    public JobResult execute() throws BatchTaskException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBTaskAction.execute(String, int)");
        }
        int timeout = 0;
        String[] sqls = split(_ctx.getTaskInfo().getSQL());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sqls.length; i++) {
            // The check trims the piece, but the name is cut from the untrimmed piece, so leading
            // spaces keep it from matching #$query.timeout.
            if (sqls[i].trim().startsWith("#$")) {
                // A directive without = gives -1 here, so the next substring throws, and that
                // exception leaves execute.
                int pos = sqls[i].indexOf('=');
                String[] vars = new String[2];
                vars[0] = sqls[i].substring(0, pos);
                vars[1] = sqls[i].substring(pos + 1);
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT(sqls[i] + ":" + vars.length);
                }

                // vars always has two entries, so only the name decides. "#$query.timeout=120"
                // sets 120; a non-number is logged and the timeout stays 0.
                if (vars.length > 1 &&vars[0].equals("#$query.timeout")) {
                    try {
                        timeout = Integer.parseInt(vars[1].trim());
                    } catch (Exception e) {
                        DefaultLogger.logE(e, "failed to convert input timeout value[" + vars[1].trim() + "]");
                    }
                }
            } else {
                sb.append(sqls[i]).append("\n");
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("cmd : " + sqls[i]);
                }
            }
        }

        String sql = sb.toString();

        DBHandler2 handler = new DBHandler2(this._projectName, this.systemId);
        try {
            handler.configure(_retryCount, retryInterval, _intf.getBatchSvc().getFetchCount());
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("execute sql query[" + sql + "]");
            }
            // A directive timeout of zero or less yields to getTimeout.
            int t = timeout;
            if (timeout <= 0)
                t = getTimeout();
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("set table task query timeout to " + t);
            }
            // Every ; ends a statement, including one inside a string literal. Two statements that
            // each end in ; and a newline give two statements plus a blank last piece, which is
            // skipped.
            String[] patch = sql == null ? new String[0] : sql.split(";");
            if (patch != null && patch.length > 0)
                for (int i = 0; i < patch.length; i++) {
                    if (patch[i].trim().length() > 0) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("patched : " + patch[i].trim());
                        }
                        // Statements run one at a time in order; a HandleException from one
                        // becomes a BatchTaskException and the later ones are not run.
                        int updateCount = handler.executeUpdateWithRetry(patch[i].trim(), t);
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("update count [" + updateCount + "]");
                        }
                    }
                }
            JobResult result = null;
            result = new JobResult();
            result.setSuccess(true);
            result.setType(actionType);
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("< DBTaskAction.execute(String, int)");
            }
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                // Logs the task SQL as configured, directives included.
                DefaultLogger.logN("success : " + _ctx.getTaskInfo().getSQL());
            }
            return result;
        } catch (HandleException e) {
            throw new BatchTaskException(e.getErrorCode(), e.toString(), e);
        }
    }

    /**
     * Only records the action info; unlike DBSourceAction there is no service or query to keep.
     */
    public void init(String projectName, IntegrationService intfSvc, String connSvc, int index) throws BatchException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBTaskAction.setTaskActionInfo(String, IntegrationService, ApplicationInfo[], int)");
        }
        setActionInfo(projectName, intfSvc, connSvc, index);
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBTaskAction.setTaskActionInfo(String, IntegrationService, ApplicationInfo[], int)");
        }
    }

    /**
     * Reads batch.task.table.timeout; a missing value or one of zero or less gives 60.
     */
    private int getTimeout() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBTaskAction.getTimeout()");
        }

        String key = "batch.task.table.timeout";

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("check if default query timeout is set. - " + key);
        }
        int timeout = Common.getPropertyInt(key, -1);
        if (timeout <= 0) {
            timeout = 60;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBTaskAction.getTimeout()");
        }
        return timeout;
    }
}
