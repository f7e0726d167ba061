/*
 * Runs SQL through a request listener obtained by reflection and reports the update count. A
 * caller first names a no-argument method on a parent object with setTargetMethod. Each getResults
 * call invokes that method to fetch a RequestListener, wraps the SQL into an event, sends it, and
 * sums the update count carried by each reply. For prepared statements the event also carries the
 * parameters converted by createParameters. Failures during the request are unwrapped to a root
 * cause and rethrown as a DeferredException; the putResult variants run the same path but drop the
 * count.
 */
package com.galtetia.bw.deferred;

import com.galtetia.bw.util.StmtParamFactory;
import com.galtetia.common.database.CacheKey;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.action.db.DBTargetAction;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.connectors.framework.common.EventInvocationException;
import com.vitria.connectors.rdbms.RDBException;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.flow.RequestListener;
import com.vitria.fc.meta.EventDef;
import com.vitria.fc.meta.MetaLib;
import com.vitria.fc.object.ORB;
import com.vitria.jct.EventLib;

import java.lang.reflect.Method;
import java.util.Date;

import vtRDBMSConnectorEvents.StmtParam;
import vtRDBMSConnectorEvents.paramtype;

public class BWTargetAction extends DBTargetAction
{
	/**
	 * Public method found by setTargetMethod and invoked with no arguments; its return value is
	 * cast to RequestListener, so it must return one.
	 */
	private Method method;
	private ProcessModelContext context;
	private Object parent;
	/**
	 * Shared by all instances; createParameter uses it to create the Any that holds a double.
	 */
	private static ORB orb = ORB.init();
	
	/**
	 * Event definitions looked up by repository id when each instance is created: stringEventDef
	 * carries plain SQL, and preparedStmtEventDef carries SQL plus a StmtParam array.
	 */
	protected EventDef stringEventDef = MetaLib.getEventDef ("IDL:vtEvents/stringEventInterface:1.0#stringEvent");
	protected EventDef preparedStmtEventDef = MetaLib.getEventDef ("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#PreparedStmtEvent");
	
	/**
	 * Keeps the first method in getMethods() whose name matches, which includes inherited public
	 * methods and ignores parameter types. If none matches, the method field keeps its earlier
	 * value, so on a fresh instance getResults still throws.
	 */
	public void setTargetMethod(Object ia_parent, String is_method) 
	{
		parent = ia_parent;
		
		Method table[] = ia_parent.getClass().getMethods();
		for ( int i=0; i<table.length; i++ )
		{
			if ( !table[i].getName().equals(is_method) ) 
				continue;
			method = table[i];
			return;
		}
	}
	
	public void setContext(ProcessModelContext ctx)
	{
		this.context = ctx;
	}
	
	/**
	 * Empty: the class holds no connection or transaction of its own to close, commit or roll
	 * back.
	 */
	public void close()
	{
	}
	
	public void commit()
	{
	}
    
	public void rollback()
	{
	}	
	
	/**
	 * Returns the sum of the update counts in the reply events; for example, replies carrying 3
	 * and 2 give 5. A reply whose first parameter is missing or not an integer is logged as a
	 * warning and adds nothing.
	 */
	public int getResults(String ia_sql,Object[] ia_params) throws Exception
	{
		if ( method==null || parent==null )
			throw new Exception("Target method or object not set. check method or object is set");
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("sql : ["+ ia_sql +"]");
		}
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
		{
			StringBuffer buf = new StringBuffer();
			if ( ia_params!=null )
			{
				for ( int i=0; i<ia_params.length; i++ )
					buf.append("["+i+"="+ia_params[i]+"]");
			}
			DefaultLogger.logT("params:"+buf.toString());
		}

		// Parameters are converted before the listener is fetched, so an unsupported parameter
		// type fails without invoking the target method.
		StmtParam[] params = createParameters(ia_params);
		Object[] args = {};
		// The listener is fetched anew on every call rather than kept between calls.
		RequestListener listener = (RequestListener) method.invoke(parent,args);
		EventBody ea_request = EventLib.createEventFromJavaObjects(
								preparedStmtEventDef, new Object[]{ia_sql,params});

		EventBody[] eventBodies ;
		int rows = 0;

		try { eventBodies = listener.request(ea_request); }
		catch ( Exception ex ) {
			DefaultLogger.logE("failed to execute query[" + ex.getClass().getName()
					+ "] " + (ex.getMessage()==null? "" : ex.getMessage()));
			if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			{
				DefaultLogger.logV(ex,"["+ex.getClass().getName()+"]"+ex.getMessage() );
			}

			// Unwraps the target exception of an invocation failure so the RDBException check
			// below sees the connector's own exception.
			if (ex instanceof EventInvocationException)
			{
				Throwable e = null;
				if ((e = ((EventInvocationException)ex).getTargetException()) != null)
				{
					ex = (Exception)e;
				}
			}

			if ( ex instanceof RDBException )
			{
				DefaultLogger.logE("1. find error cause.... from exception["
						+ ex.getClass().getName() + "] " + ex.getMessage());
				// Steps to the linked exception, which may be null, before Utility.findCause looks
				// for the root cause that is wrapped into the DeferredException.
				if ( (ex = ((RDBException) ex).getLinkedException()) != null )
				{
					DefaultLogger.logE("2. find error cause.... from exception["
							+ ex.getClass().getName() + "] "+ex.getMessage());
				}
			}
			Throwable th = Utility.findCause(ex);
			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, th);
		}

		// each returned event carries an update count in its first parameter
		for ( int i=0; i<eventBodies.length; i++ )
		{
			try 
			{
				Object[] jparams = eventBodies[i].getJavaParameters();
				rows += Integer.parseInt(jparams[0].toString());
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				{
					// Logs the running total so far, not this event's own count.
					DefaultLogger.logV((i+1)+" th row update count ["+rows+"]");
				}
			}
			catch ( Exception ex )
			{
				DefaultLogger.logW((i+1)+" failed to get update count : "+ex.getMessage());
			}
		}

		return rows;
	}
	
	/**
	 * Same flow as the prepared-statement variant, but sends the SQL alone as a string event and
	 * does not unwrap EventInvocationException before the RDBException check.
	 */
	public int getResults(String ia_sql) throws Exception
	{
	    if ( method==null || parent==null )
			throw new Exception("Target method or object not set. check method or object is set");
		
		Object[] args = {};
		RequestListener listener = (RequestListener) method.invoke(parent,args);

		EventBody ea_request = EventLib.createEventFromJavaObjects(
								stringEventDef,new Object[]{ia_sql});

		EventBody[] eventBodies ;
		int rows = 0;
				
		try { eventBodies = listener.request(ea_request); }
		catch ( Exception ex ) {
			DefaultLogger.logE(ex, ex.getMessage());
			if ( ex instanceof RDBException )
			{
				DefaultLogger.logE("1. find error cause.... from exception["
						+ ex.getClass().getName() + "]");
				if ( (ex = ((RDBException) ex).getLinkedException()) != null )
				{
					DefaultLogger.logE("2. find error cause.... from exception["
							+ ex.getClass().getName() + "]");
				}
			}
			Throwable th = Utility.findCause(ex);
			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, th);
		}
		
		for ( int i=0; i<eventBodies.length; i++ )
		{
		    try 
			{
				Object[] jparams = eventBodies[i].getJavaParameters();
		    	rows += Integer.parseInt(jparams[0].toString());
		    	if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				{
					DefaultLogger.logV((i+1)+"th row update count [" +rows + "]");
				}				
			} 
			catch ( Exception ex )
			{
				DefaultLogger.logW((i+1)+" failed to get update count:"+ex.toString());
			}
		}

		return rows;
	}

	/**
	 * Runs the statement for its effect only; the update count is discarded.
	 */
	public void putResult(String ia_sql,Object[] ia_params) throws Exception
	{
		getResults(ia_sql,ia_params);
	}

	public void putResult(String ia_sql) throws Exception
	{
		getResults(ia_sql);
	}

		
	/**
	 * Maps each argument to a StmtParam by runtime type, keeping positions. isNull is true only
	 * for a null element, which becomes an empty-string parameter. Numbers are matched by exact
	 * class name: Long, Integer and Float go through StmtParamFactory, Double goes through
	 * createParameter here, and any other Number, such as a Short 5, is sent as the string "5".
	 * Any other type, for example Boolean, throws a TargetException.
	 */
	public StmtParam[] createParameters(Object[] params) throws Exception 
	{
		StmtParam parameters[] = new StmtParam[params.length];
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logT("input param size : "+params.length);
		}

		for ( int i=0; i<params.length; i++ )
		{
			boolean isNull = false;
			if (params[i] == null)
			{
				isNull = true;
			}

			if (params[i] instanceof String)
			{
				parameters[i] = StmtParamFactory.createParam ((String)params[i], isNull);
			}
			else if(params[i] instanceof Date) {
				parameters[i] = StmtParamFactory.createParam ((Date)params[i], isNull);
			}
   		else if(params[i] instanceof Number)
			{
				String cname = params[i].getClass().getName();
				if ( cname.equals("java.lang.Long") )
					parameters[i] = StmtParamFactory.createParam(((Long) params[i]).longValue(), isNull);
				else if ( cname.equals("java.lang.Integer") )
				{
					parameters[i] = StmtParamFactory.createParam(((Integer) params[i]).intValue(), isNull);
				}
				else if ( cname.equals("java.lang.Float") )
				{
					parameters[i] = StmtParamFactory.createParam(((Float) params[i]).floatValue(), isNull);
				}
				else if ( cname.equals("java.lang.Double") )
				{
					parameters[i] = createParameter((Double) params[i], isNull);
				}
				else
					parameters[i] = StmtParamFactory.createParam(String.valueOf(params[i]), isNull);
			}
			else if (params[i] == null)
				parameters[i] = StmtParamFactory.createParam("", isNull);

			else if(params[i] instanceof byte[]) 
				parameters[i] = StmtParamFactory.createParam((byte[])params[i], isNull);
			
			else if(params[i] instanceof CacheKey)
				parameters[i] = StmtParamFactory.createParam((CacheKey)params[i], isNull);
			
			else
				throw new TargetException(ErrorCode.DFD_TARGET_SQL_TRANSFORMER_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TARGET_SQL_TRANSFORMER_ERROR));
		}

		return parameters;
	}
	/**
	 * Builds an IN parameter holding the double in an Any created from the shared ORB.
	 */
	public static StmtParam createParameter(double value, boolean isNull)
		{
		StmtParam param = new StmtParam();
		param.value = orb.create_any();
		param.value.insert_double(value);
		param.type = paramtype.IN;
		param.isNull = isNull;
		return param;
		}	
}
