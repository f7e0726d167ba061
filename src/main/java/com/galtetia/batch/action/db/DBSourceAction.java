/*
 * Pulls source records out of a database for a batch job. init has to run first: it stores the
 * field group and copies the service's query into _sql. count and execute each turn the job
 * context's query parameter string into a name table with parseParameters. convertSql then
 * replaces the #name# placeholders, writes the result back to _sql and returns bind values ordered
 * by where they appear. count asks a DBHandler2 for the row total and checks it against an
 * optional limit, while execute runs the query in the foreground or in the background with a lock
 * wait and reports the files the handler wrote.
 */
package com.galtetia.batch.action.db;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchSourceException;
import com.galtetia.batch.handler.db.DBHandler2;
import com.galtetia.batch.job.JobResult;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.HandleException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;

public class DBSourceAction extends DBAction {
    /**
     * Lower bound, in seconds, on how long execute waits for a background query; a larger
     * configured wait timeout wins.
     */
    private static final int _WAIT_TIMEOUT = 300;

    /**
     * Field group set by init; execute takes its field ids from it and getFieldDelimeter takes its
     * delimiter.
     */
    private FieldGroup _fGroup;

    public DBSourceAction(ActionContext ctx) {
        super(ctx);
        // Copied into every JobResult this action returns as its type.
        actionType = 1;
    }

    /**
     * Returns a result holding only the row total; a negative total or one over the limit becomes
     * a BatchSourceException instead.
     */
    public JobResult count() throws BatchSourceException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.count()");
        }

        DBHandler2 handler = new DBHandler2(this._projectName, this.systemId);
        try {
            // -1 means no limit; getLimitCount describes how the value is found.
            long limitCount = getLimitCount(_intf.getId());
            handler.configure(_retryCount, retryInterval, _intf.getBatchSvc().getFetchCount());
            handler.setColumnSeparator(getFieldDelimeter());
            NameValue bindParams = null;
            bindParams = new NameValue("n", "v");

            // Query type 1 selects bind mode, where placeholders become ? and their values go in
            // bindParams.children; any other type pastes the values into the SQL text.
            bindParams = convertSql(_sql, parseParameters(_ctx.getQueryParam()), (this._service.getQuerytype() == 1));
            this._sql = (String) bindParams.value;
            if (queryHandlerClass != null && queryHandlerClass.trim().length() > 0) {
                handler.setQueryHandler(queryHandlerClass);
            }
            int timeout = 0;
            timeout = _intf.getBatchSvc().getWaitTimeout();
            // A wait timeout of zero in the batch settings becomes 60 seconds, which is passed to
            // getDataCount as is.
            if (timeout == 0) {
                timeout = 60;
            }
            int count = handler.getDataCount(_sql, bindParams.children, timeout);
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("record count to be processed : " + count);
            }
            if (count < 0) {
                throw new BatchSourceException(ErrorCode.BAT_SOURCE_NO_QUERY_RESULT, ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_NO_QUERY_RESULT));
            }
            // A limit of zero or less disables the check. With a limit of 5000, 7000 rows fail
            // with "[5000:7000]" in the message, while exactly 5000 rows pass.
            if (limitCount > 0 && limitCount < count) {
                throw new BatchSourceException(ErrorCode.BAT_GET_COUNT_LIMIT, ErrorMessage.getMessage(ErrorCode.BAT_GET_COUNT_LIMIT, "[" + limitCount + ":" + count + "]"));
            }
            JobResult result = null;
            result = new JobResult();
            result.setTotalCount(count);
            result.setSuccess(true);
            result.setType(actionType);
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("< DBSourceAction.count():" + count);
            }
            return result;
        } catch (HandleException e) {
            // The handler's error code is kept on the wrapping exception.
            throw new BatchSourceException(e.getErrorCode(), e.toString(), e);
        }
    }

    /**
     * Returns the row limit for the given interface id, or -1 for none, and reads nothing unless
     * batch.db.limit.use is true. The file named by batch.db.limit.config, after environment
     * substitution, is searched for a line id=value. A value of zero or less, no matching line, a
     * missing file or any read or parse error leads on to the global batch.db.limit.count
     * property, and an unparsable global value gives -1.
     */
    private long getLimitCount(String id) {
        boolean useLimit = Common.getPropertyBoolean("batch.db.limit.use");
        if (!useLimit)
            return -1;
        long ret = -1L;

        String configFile = Common.getProperty("batch.db.limit.config");
        configFile = Common.replaceEnv(configFile);
        if (configFile != null) {
            File f = new File(configFile);
            if (f.exists() && f.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(f));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // The = in the prefix keeps id A from matching a line for AB; the first
                        // matching line wins, so "A= 2500" gives 2500.
                        if (line.startsWith(id + "=")) {
                            String value = line.substring(id.length() + 1);
                            value = value.trim();
                            ret = Long.parseLong(value.trim());
                            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                                DefaultLogger.logN("[" + id + "] db limit count : " + ret);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The error is only logged; -1 sends the lookup on to the global property.
                    DefaultLogger.logE(e, "failed limit config file.");
                    ret = -1L;
                } finally {
                    Utility.close(reader);
                }
            }
        }

        if (ret <= 0) {
            String limit = Common.getProperty("batch.db.limit.count");
            if (limit != null && limit.trim().length() > 0) {
                try {
                    ret = Long.parseLong(limit.trim());
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("file limit count : " + ret);
                    }
                } catch (Exception e) {
                    ret = -1L;
                }
            }
        }
        return ret;
    }

    /**
     * Runs the source query and returns the handler's result files, with the converted SQL stored
     * under JobContext.SOURCE_SQL. acknowledge reaches only the background query call.
     */
    public JobResult execute(boolean acknowledge) throws BatchSourceException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.execute()");
        }

        DBHandler2 handler = new DBHandler2(this._projectName, this.systemId);

        JobResult result = new JobResult();
        try {
            handler.configure(_retryCount, retryInterval, _intf.getBatchSvc().getFetchCount());
            handler.setColumnSeparator(getFieldDelimeter());
            boolean isCustomHandler = false;

            NameValue bindParams = null;
            bindParams = new NameValue("n", "v");

            bindParams = convertSql(_sql, parseParameters(_ctx.getQueryParam()), (this._service.getQuerytype() == 1));
            this._sql = (String) bindParams.value;

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logT("collect query :" + this._sql);
            }
            // Each field map entry is looked up by id in _rMgr; if a lookup throws, the error is
            // logged, the loop stops, the later slots stay null and execution goes on with that
            // array.
            FieldGroupMap[] fMap = this._fGroup.getFields();
            Field[] fields = new Field[fMap.length];
            try {
                for (int i = 0; i < fMap.length; i++)
                    fields[i] = this._rMgr.getField((fMap[i]).getFieldId());
            } catch (Exception e) {
                DefaultLogger.logE(e, "failed to get field infos");
            }
            handler.setRuleFields(fields);
            if (queryHandlerClass != null && queryHandlerClass.trim().length() > 0) {
                handler.setQueryHandler(queryHandlerClass);
                isCustomHandler = true;
            }
            // The handler is given this lock; only the background branch waits on it.
            Object lock = new Object();
            int timeout = 0;
            timeout = _intf.getBatchSvc().getWaitTimeout();
            if (timeout == 0)
                timeout = 60;
            // The handler gets ten seconds less than the configured wait: 0 becomes 60 and then
            // 50, 30 becomes 20, and a value below 10, such as 5, stays as it is.
            if (timeout >= 10)
                timeout -= 10;
            // Message validation or a custom query handler forces a foreground query. Otherwise
            // the else branch runs, since isCustomHandler being false means no handler class is
            // set.
            if (this._intf.isMessageValidate() || isCustomHandler) {
                handler.queryInForeground(_intf.getId(), this._ctx.getJobID(), this._sql, this.fetchSize, this._ctx.getTotalCount(), this._ctx.getJobIndex(), this._index, lock, bindParams.children, timeout);
            } else if (queryHandlerClass == null || queryHandlerClass.trim().length() <= 0L) {
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("> DBSourceAction.waitFinish(Object)");
                }
                // the lock is held while the query starts so its completion notify cannot come before the wait
                synchronized (lock) {
                    try {
                        handler.queryInBackground(_intf.getId(), this._ctx.getJobID(), this._sql, this.fetchSize, this._ctx.getTotalCount(), this._ctx.getJobIndex(), this._index, lock, acknowledge, bindParams.children, timeout);
                        // Waits for the larger of 300 seconds and the configured wait timeout, so
                        // 600 gives 600000 ms; a timeout is not told apart from a notify, and the
                        // result is built either way.
                        lock.wait(Math.max(_WAIT_TIMEOUT, _intf.getBatchSvc().getWaitTimeout()) * 1000L);
                    } catch (InterruptedException e) {
                        // an interrupted wait goes on with the result collected so far
                    }
                }
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("< DBSourceAction.waitFinish(Object)");
                }
            }
            result.setType(actionType);
            result.setSuccess(true);
            // Both the file names and the original file names are set from the handler's result
            // files.
            result.setFilenames(handler.getResultFiles());
            result.setOriginalFilenames(handler.getResultFiles());
            result.setProperties(this._ctx.getContextProperties());
            result.addProperty("JobContext.SOURCE_SQL", this._sql);
        } catch (HandleException e) {
            throw new BatchSourceException(e.getErrorCode(), e.toString(), e);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.execute()");
        }
        return result;
    }

    /**
     * Must run before count or execute. It passes the context's target index to the base init,
     * then keeps the field group and starts _sql from the service's query.
     */
    public void init(String projectName, IntegrationService intfSvc, String connSvc, FieldGroup fGroup, DBService svc) throws BatchException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.init(String, IntegrationService, String, int, DBService)");
        }

        init(projectName, intfSvc, connSvc, this._ctx.getTargetIndex(), svc);
        this._fGroup = fGroup;
        this._sql = this._service.getQuery();

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.init(String, IntegrationService, String, int, DBService)");
        }
    }

    /**
     * Returns a NameValue whose value is the converted SQL and, in bind mode, whose children are
     * the bind values in order of appearance. Offsets come from the SQL before any replacement.
     * With A=1 and B=2 in bind mode, "where a='#A#' and b=#B#" becomes "where a=? and b=?" with
     * children A=1 then B=2; without bind mode it becomes "where a='1' and b=2".
     */
    private NameValue convertSql(String sql, Hashtable params, boolean bindMode) throws BatchSourceException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.convertSql(String, Hashtable, boolean):" + sql + " : " + bindMode);
        }
        TreeMap m = getParameterOffsetFromSql(sql, params);
        NameValue rt = new NameValue("query", sql);

        Enumeration enumeration = params.keys();

        String keys = "";

        while (enumeration.hasMoreElements()) {
            try {
                String key = (String) enumeration.nextElement();
                if (bindMode) {
                    // The key is built into a regular expression; in the other branch
                    // quoteReplacement keeps dollar signs and backslashes in a value literal.
                    sql = sql.replaceAll("#" + key + "#", "?");
                } else {
                    sql = sql.replaceAll("#" + key + "#", Matcher.quoteReplacement((String) params.get(key)));
                }
                keys = keys + key + ",";
            } catch (Exception e) {
                DefaultLogger.logE(e, "SQL Convert Error:" + e.getMessage());
            }
        }
        Set keySet = m.keySet();

        String keys2 = "";
        // TreeMap keys are offsets in ascending order, so the children follow the ? marks from
        // left to right, and a name used twice adds two children.
        Integer[] pos = (Integer[]) keySet.toArray(new Integer[0]);
        for (int i = 0; i < pos.length; i++) {
            String key = (String) m.get(pos[i]);
            if (bindMode) {
                rt.addChild(new NameValue(key, params.get(key)));
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("Added parameter [" + i + "]" + key + ":" + (String) params.get(key));
                }
            }
            keys2 = keys2 + key + ",";
        }

        int errorIdx1 = -1;
        int errorIdx2 = -1;
        // Any two # characters left after replacement, placeholder or not, fail the conversion.
        // With only A given and #B# in the SQL, the message gets "A" as the known keys and "A,B"
        // as the offset keys plus the first leftover name.
        if ((errorIdx1 = sql.indexOf("#")) >= 0 && (errorIdx2 = sql.indexOf("#", errorIdx1 + 1)) >= 0) {
            if (keys.length() > 0) {
                keys = keys.substring(0, keys.length() - 1);
            }
            String keyMsg = keys2 + sql.substring(errorIdx1 + 1, errorIdx2);
            String msg = ErrorMessage.getMessage(ErrorCode.BAT_SQL_INPUT_PARAM_NOT_MATCH, keys, keyMsg);
            throw new BatchSourceException(ErrorCode.BAT_SQL_INPUT_PARAM_NOT_MATCH, msg);
        }

        if (bindMode) {
            // Turns '?' back into a bare ?, since a quoted ? would be a string literal and not a
            // parameter.
            sql = removeQuotation(sql);
        }

        rt.value = sql;

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.convertSql(String, Hashtable, boolean)");
        }
        return rt;
    }

    /**
     * A null or empty delimiter gives the \024 control character. A delimiter of only whitespace,
     * such as a tab, is kept whole; any other is trimmed, so " | " gives "|".
     */
    private String getFieldDelimeter() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.getFieldDelimeter()");
        }
        String delimeter = this._fGroup.getFieldDelimeter();
        if (delimeter == null || delimeter.length() == 0) {
            delimeter = "\024";
        } else if (delimeter.trim().length() > 0) {
            delimeter = delimeter.trim();
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.getFieldDelimeter():[" + delimeter + "]");
        }
        return delimeter;
    }

    /**
     * Maps each offset of #key# in the SQL to its key. The key is trimmed for the search but
     * stored as given, and each scan resumes after the previous match, so a placeholder used twice
     * gets two entries.
     */
    private TreeMap getParameterOffsetFromSql(String sql, Hashtable params) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.getParameterOffsetFromSql(String, Hashtable) : " + sql);
        }
        TreeMap m = new TreeMap<>();
        Enumeration enumeration = params.keys();
        while (enumeration.hasMoreElements()) {
            String key2 = (String) enumeration.nextElement();
            String key = key2;
            int offset = 0;
            int index = 0;
            if (key2 != null) {
                String encStrKey = "#" + key2.trim() + "#";
                String tmp = sql;
                while ((index = tmp.indexOf(encStrKey, offset)) >= 0) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                        DefaultLogger.logT("index " + offset + ":" + index);
                    }
                    offset = index + encStrKey.length();

                    m.put(new Integer(index), key);
                }
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.getParameterOffsetFromSql(String, Hashtable)");
        }
        return m;
    }

    /**
     * Parses name=value pairs joined by & into a table; null gives an empty table, and one pair of
     * surrounding double quotes is dropped. For example, "A=1&B=x=y" gives A=1 and B=x=y, since
     * only the first = splits.
     */
    private Hashtable parseParameters(String orgCondition) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.parseParameters(String):" + orgCondition);
        }

        Hashtable params = new Hashtable<>();
        String condition = (orgCondition == null) ? "" : orgCondition;
        try {
            condition = condition.trim();
            if (condition.startsWith("\"")) {
                condition = condition.substring(1);
            }
            if (condition.endsWith("\"")) {
                condition = condition.substring(0, condition.length() - 1);
            }
            condition = condition.trim();
        } catch (Exception e) {
            DefaultLogger.logE(e, "SQL Condition[" + orgCondition + "] Convert Error:" + e.getMessage());
        }
        StringTokenizer str = new StringTokenizer(condition, "&");

        while (str.hasMoreElements()) {
            try {
                String param = (String) str.nextElement();
                int idx = 0;
                idx = param.indexOf('=');
                // A pair without = makes indexOf return -1, so substring throws and the pair is
                // logged and skipped.
                String name = param.substring(0, idx);
                String value = param.substring(idx + 1);

                // For a repeated name the first value stays.
                if (params.get(name) == null) {
                    params.put(name, value);
                } else {
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                        DefaultLogger.logV("SQL condition [" + name + "] is duplicated and ignored");
                }
            } catch (Exception e) {
                DefaultLogger.logE(e, "SQL Convert Error:" + e.getMessage());
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.parseParameters(String)");
        }
        return params;
    }

    private String removeQuotation(String sql) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.removeQuotation(String)");
        }
        String rt = sql;
        if (rt != null && rt.trim().length() > 0) {
            // Every '?' in the SQL is affected, including one that was quoted in the original
            // query.
            rt = rt.replaceAll("'\\?'", "\\?");
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.removeQuotation(String):" + rt);
        }
        return rt;
    }

    private void waitFinish(final Object lock) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBSourceAction.waitFinish(Object)");
        }

        synchronized (lock) {
            try {
                lock.wait(300000L);
            } catch (InterruptedException e) {
                return;
            }
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBSourceAction.waitFinish(Object)");
        }
    }
}
