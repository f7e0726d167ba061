package com.galtetia.deferred.action;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.HashMap;
import java.util.List;

/**
 * Base class for deferred targets that deliver data as messages to a connector.
 */
public abstract class MessageTargetAction
    extends AbstractTargetAction
{

    /**
     * Constructor
     */
    public MessageTargetAction()
    {
        super();
        // Runs once per instance; the cache manager is only looked up when _manager is still null.
        initCache();
    }


    /**
     * This is executed when the deferred target is set to commit; does nothing here
     */
    public void commit()
    {
    }


    /**
     * Not supported by message targets; always returns null
     */
    public TargetResult execute( int batchCnt, List row, AbstractTargetAction previous, String column, String vm )
    throws TargetException
    {
        // Message targets deliver through sendToConnector instead, so row-based execution yields
        // no result object.
        return null;
    }


    /**
     * Not supported by message targets; always returns null
     */
    public TargetResult executeFromFile( int batchCnt, String fileName, AbstractTargetAction previous, String column, String vm )
    throws TargetException
    {
        return null;
    }


    /**
     * Not supported by message targets; always returns null
     */
    public TargetResult executeFromFile( int batchCnt, String filename, AbstractTargetAction previous, String column, String vm, int packageNumber)
    throws TargetException
    {
        return null;
    }


    /**
     * Not supported by message targets; always returns null
     */
    public DBJobReturn executeSection( List list, int operation )
    throws TargetException
    {
        return null;
    }


    /**
     * Not supported by message targets; always returns 0
     */
    public int getResults( String queryString, Object[] dateValue )
    throws Exception
    {
        // Zero is returned for any query, so callers get no count from a message target.
        return 0;
    }


    /**
     * This initializes this class; does nothing here
     */
    public void init()
    throws TargetException
    {
    }


    /**
     * This is executed when the deferred target is set to rollback; does nothing here
     */
    public void rollback()
    {
    }


    /**
     * This sends the message to the connector
     * 
     * @param message Byte stream of the message
     * @param connector Target system of the message
     */
    public abstract boolean sendToConnector( byte[] message, AppSystem connector, int operation, int nodeNumber )
    throws TargetException;


    /**
     * Not supported by message targets; always returns null
     */
    public HashMap transform( List list )
    throws TargetException
    {
        return null;
    }


    /**
     * This initializes the rule cache manager if not yet done
     */
    private void initCache()
    {
        // Skips the lookup when _manager is already set, so an existing manager is never replaced.
        if ( _manager==null )
        {
            try
            {
                // Uses _projectName as it stands when the constructor runs; a null or unset name
                // is passed through unchanged.
                _manager = RuleCacheManager.getInstance( _projectName );
            }
            catch ( RuleInterfaceException ex )
            {
                // A lookup failure is only logged, not thrown, so construction still succeeds and
                // _manager may stay null.
                DefaultLogger.logE( ex, "failed to initialize rule cache manager" );
            }
        }
    }
}
