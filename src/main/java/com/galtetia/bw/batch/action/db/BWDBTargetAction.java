/*
 * Runs SQL for a batch DB target by sending it as an event to a connector request listener that it
 * fetches from the parent object. getResults builds a plain string event when there are no
 * parameters. Otherwise it builds a prepared-statement event whose values are converted to
 * StmtParam by createParameters. It then invokes the listener, unwraps nested failures into a
 * BatchTargetException, and sums the update counts in the reply events. putResult delegates to
 * getResults and drops the count. close, commit and rollback are empty here.
 */
package com.galtetia.bw.batch.action.db;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.action.db.DBTargetAction;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.bw.util.StmtParamFactory;
import com.galtetia.common.database.CacheKey;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.connectors.framework.common.EventInvocationException;
import com.vitria.connectors.rdbms.RDBException;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.flow.RequestListener;
import com.vitria.fc.meta.EventDef;
import com.vitria.fc.meta.MetaLib;
import com.vitria.fc.object.ORB;
import com.vitria.jct.EventLib;

import java.util.Date;

import vtRDBMSConnectorEvents.StmtParam;
import vtRDBMSConnectorEvents.paramtype;

public class BWDBTargetAction extends DBTargetAction {	
	public BWDBTargetAction(ActionContext context) {
		super(context);
	}
	
	/**
	 * Event definitions for plain SQL and for prepared statements, looked up by IDL name from the
	 * metadata library once per instance.
	 */
	private EventDef _stringEventDef = MetaLib.getEventDef("IDL:vtEvents/stringEventInterface:1.0#stringEvent");
	private EventDef _preparedStmtEventDef = MetaLib.getEventDef("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#PreparedStmtEvent");
	
	/**
	 * One ORB shared by the class, used by createParameter to create the Any that carries a double
	 * value.
	 */
	private static ORB orb = ORB.init( );	
	
	@Override
	public void close() { }

	@Override
	public void commit() { }

	/**
	 * A null parameter array makes getResults send the SQL as a plain string event.
	 */
	public int getResults(String sql) throws BatchTargetException {
		return getResults(sql, null);
	}

	@Override
	public int getResults(String sql, Object[] params) throws BatchTargetException {
		// _method and _parent are inherited; both must be set, or the call fails with
		// JOB_PROC_UPDATE_FAIL before any event is built.
		if (_method == null || _parent == null)
			throw new BatchTargetException(ErrorCode.JOB_PROC_UPDATE_FAIL, "Target method or object not set. check method or object is set");

		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("sql : ["+sql+"]");
		}

		// For example, params {"A", 5} are logged as "params:[0=A][1=5]".
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			StringBuffer buff = new StringBuffer();
			if(params != null) {
				for(int i=0; i<params.length; i++) {
					buff.append("["+i+"="+params[i]+"]");
				}
			}

			DefaultLogger.logT("params:"+buff.toString());
		}
		

		RequestListener rl; // actual RequestListener
		EventBody request = null;
		
		// Only a null array selects the string event; an empty array still takes the
		// prepared-statement route with zero parameters.
		if(params == null) {
			request = EventLib.createEventFromJavaObjects(_stringEventDef, new Object[] { sql });
		} else {
			StmtParam[] stmtParams = createParameters(params);
			request = EventLib.createEventFromJavaObjects(_preparedStmtEventDef, new Object[] { sql, stmtParams });
		}

		EventBody[] result;
		
		try {
			// The request listener is obtained again through reflection on every call.
			rl = (RequestListener) _method.invoke(_parent, null);
			
			result = rl.request(request);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			
			// Unwraps up to two layers: first the target exception inside an event invocation
			// failure, then the linked exception of a database connector error. Utility.findCause
			// therefore starts from the innermost cause these types expose.
			if(e instanceof EventInvocationException) {
				Throwable exception = ((EventInvocationException)e).getTargetException ( );
				
				if(exception != null) {
					e = (Exception)exception;	
				}
			}
			
			if(e instanceof RDBException) {
				DefaultLogger.logE("1. find error cause.... from exception : "+e.getClass().getName());
				Throwable cause = ((RDBException) e).getLinkedException ( );

				if(cause != null) {
					DefaultLogger.logE("2. find error cause.... from exception : "+cause.getClass().getName());
					e = (Exception)cause;
				}
			}
			
			Throwable tr = Utility.findCause(e);
			throw new BatchTargetException(ErrorCode.DB_COMMON, tr);
		}
		
		int count = 0;
		
		// The first Java parameter of each reply is parsed as an update count and added to the
		// total; for example, replies "2" and "3" give 5. A reply that fails to parse is logged
		// and skipped. The verbose log prints the running total, not the count for that reply.
		for(int i=0; i<result.length; i++) {
			try { 
				count += Integer.parseInt(result[i].getJavaParameters()[0].toString());
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV((i+1)+"th row update count ["+count+"]");
				}
			} catch(Exception e) {
				DefaultLogger.logE(e, (i+1)+" failed to update : "+e.getMessage());
			}
		}		
		
		return count;
	}    
	
	/**
	 * Same as getResults without parameters, with the update count discarded.
	 */
	public void putResult(String result) throws BatchTargetException {
		getResults(result);
	}

	public void putResult(String result, Object[] params) throws BatchTargetException {
		getResults(result, params);
	}

	@Override
	public void rollback() {
	}
	
	
	
	/**
	 * Converts each value by its runtime type into a StmtParam at the same index. Strings, Dates,
	 * byte arrays and CacheKeys use their own factory methods. Long, Integer and Float are passed
	 * as primitives, and Double goes through createParameter. Any other type throws BAT_COMMON.
	 */
	private StmtParam[] createParameters(Object[] p) throws BatchTargetException {
		StmtParam[] params = new StmtParam[p.length]; 
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("input param size : "+p.length);
		}
		for(int i=0; i<p.length; i++) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("createParameters PARAM["+i+"]["+p[i]+"] " + (p[i] == null ? "" : p[i].getClass().getName()));
			}
			// instanceof is false for null, so a null value skips every typed branch and lands in
			// the null branch below; that is the only case where isNull is true.
			boolean isNull = p[i] == null ? true : false;

			if(p[i] instanceof String) {
				params[i] = com.galtetia.bw.util.StmtParamFactory.createParam((String)p[i], isNull);
			} else if(p[i] instanceof Date) {
				DefaultLogger.logV("param["+i+"] is date type");
				
				params[i] = com.galtetia.bw.util.StmtParamFactory.createParam((Date)p[i], isNull);
			} else if(p[i] instanceof Number) {
				String typeName = p[i].getClass().getName();
				
				if(typeName.equals("java.lang.Long")) {
					params[i] = com.galtetia.bw.util.StmtParamFactory.createParam(((Long)p[i]).longValue(), isNull);
				} else if(typeName.equals("java.lang.Integer")) {
					params[i] = com.galtetia.bw.util.StmtParamFactory.createParam(((Integer)p[i]).intValue(), isNull);
				} else if(typeName.equals("java.lang.Float")) {
					params[i] = com.galtetia.bw.util.StmtParamFactory.createParam(((Float)p[i]).floatValue(), isNull);
				} else if(typeName.equals("java.lang.Double")) {
					params[i] = createParameter(((Double)p[i]).doubleValue(), isNull);
				} else {
					params[i] = com.galtetia.bw.util.StmtParamFactory.createParam(String.valueOf(p[i]), isNull);
				}
			} else if(p[i] == null) {
				// A null value becomes an empty string parameter flagged as null.
				params[i] = com.galtetia.bw.util.StmtParamFactory.createParam("", isNull);
			} else if(p[i] instanceof byte[]) {
				params[i] = StmtParamFactory.createParam((byte[])p[i], isNull);
			} else if(p[i] instanceof CacheKey) {
				params[i] = StmtParamFactory.createParam((CacheKey)p[i], isNull);
			} else {
				throw new BatchTargetException(ErrorCode.BAT_COMMON, 
						"failed to create paramter.["+p[i].getClass().getName()+"]");
			}
		}
		
		return params;
	}
	
	/**
	 * Builds an IN parameter whose value is a CORBA Any holding the double, created through the
	 * shared orb.
	 */
	public static StmtParam createParameter(double doVal, boolean isNull) {
	  StmtParam par = new StmtParam();
	
	  par.value = orb.create_any();
	  par.value.insert_double(doVal);
	  par.type = paramtype.IN;
	  par.isNull = isNull;
	  return par;
	}	

}
