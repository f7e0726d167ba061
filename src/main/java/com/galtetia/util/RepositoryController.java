/*
 * Base for tasks that work on the "repository" database. Subclasses implement execute. init opens
 * a connection with auto-commit turned off and creates a RuleCacheManager once. close releases the
 * connection and clears the field, and reset calls close and then init, so one call reconnects.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;

public abstract class RepositoryController implements ConnectionStatusListener
{
    protected CommonDatabase database;
    protected RuleCacheManager rmgr;

    protected void init()
    {
        DBCommon dbi = new DBCommon();
        dbi = Common.getResourceDB("repository") ;
        // The configuration from Common decides both which database type the factory builds and
        // what is passed to its init.
        database = DatabaseFactory.getDatabase(dbi._DB_TYPE, dbi, false);
        database.addStatusListener(this);
        database.init(dbi);
        database.addStatusListener(this);
        database.connect();

        // Auto-commit is off, so changes made by execute stay uncommitted until a subclass commits
        // them.
        database.setAutoCommit(false);

        try
        {
            // The cache manager survives reset because close leaves rmgr set; a failure here is
            // only logged, and rmgr can stay null.
            if(rmgr == null)
            {
                rmgr = RuleCacheManager.getInstance("");
            }
        }
        catch(Exception e)
        {
            DefaultLogger.logE(e, "failed to initialize rule cache manager");
        }
    }

    public abstract void execute();

    public void close()
    {
        try
        {
            if(database != null)
            {
                database.close();
            }
            // Clearing the field makes a later close do nothing and makes init create a fresh
            // database object.
            database = null;
        }
        catch(Exception e)
        {
        }
    }

    public void reset()
    {
        DefaultLogger.logW("reset called");

        close();
        init();
    }
}
