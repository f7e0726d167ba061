/*
 * Sets up database-backed batch actions: init records the action info through setActionInfo, keeps
 * the DB service and its query handler class name, and takes the fetch size from the integration's
 * batch settings.
 */
package com.galtetia.batch.action.db;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.service.DBService;

public class DBAction extends AbstractAction {
    protected DBService _service = null;
    protected String _sql;
    protected String queryHandlerClass = null;
    protected int fetchSize = 10000;

    public DBAction(ActionContext ctx) {
        super(ctx);
    }

    protected void init(String projectName, IntegrationService intfSvc, String connSvc, int index, DBService svc) throws BatchException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DBAction.init(String, IntegrationService, String, int, DBService)");
        }
        this.setActionInfo(projectName, intfSvc, connSvc, index);

        this._service = svc;
        this.queryHandlerClass = svc.getQueryHandlerClass();

        // A fetch count of zero or less in the batch settings falls back to 10000, so after init
        // the fetch size is positive.
        this.fetchSize = intfSvc.getBatchSvc().getFetchCount();
        if (this.fetchSize <= 0) {
            this.fetchSize = 10000;
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DBAction.init(String, IntegrationService, String, int, DBService)");
        }
    }
}
