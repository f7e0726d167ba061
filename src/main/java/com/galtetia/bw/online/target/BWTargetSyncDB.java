/*
 * Runs database requests for a synchronous target through a wrapped platform object. The object is
 * found by the same reflection as the socket target, and the first "getOutPort" method returns a
 * RequestListener that takes event requests. executeUpdate runs one statement once per parameter
 * row and returns 'S' followed by five count bytes. The two-argument getResults sends a plain
 * string event or a prepared-statement event and adds up the update counts. The three-argument
 * getResults sends a string event or a stored-procedure event and collects the output parameter
 * values. createParameters turns Java values into StmtParam objects; initDBConnection and close
 * have empty bodies.
 */
package com.galtetia.bw.online.target;

import com.galtetia.bw.util.StmtParamFactory;
import com.galtetia.common.database.CacheKey;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.SQLOutput;
import com.vitria.connectors.rdbms.RDBException;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.flow.RequestListener;
import com.vitria.fc.meta.EventDef;
import com.vitria.fc.meta.MetaLib;
import com.vitria.jct.EventLib;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import vtRDBMSConnectorEvents.StmtParam;

public class BWTargetSyncDB extends com.galtetia.online.target.pattern.DBSync  implements ITargetStarter {

	// for string query
    private EventDef _stringEventDef = MetaLib.getEventDef("IDL:vtEvents/stringEventInterface:1.0#stringEvent");
    // for SQL Statement
    private EventDef _preparedStmtEventDef = MetaLib.getEventDef("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#PreparedStmtEvent");
    // for java stored procedure
    private EventDef _storedProcEventDef = MetaLib.getEventDef("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#StoredProcEvent");
    
    
	protected Object parent = null;
	
	protected BWTargetObject obj = null;
	/**
	 * This class's own rule cache, set on every initModel call and used by executeUpdate to find
	 * the target service.
	 */
	protected RuleCacheManager rMgr = null;
	
	public BWTargetSyncDB(Object parent, String projectName) throws RuleInterfaceException {
		
		super(projectName);
		
		obj = (BWTargetObject)parent; 
		this.parent = obj.getObj();

		DefaultLogger.logN("-------------- constructor 2 -----------------------"+this.parent.getClass().getName());

		initModel();
	}	
	

	/**
	 * Opens nothing; every database call goes through the RequestListener that the wrapped object
	 * returns.
	 */
	@Override
	protected void initDBConnection(String targetSvrId) throws TargetConnectorException {
		
	}
	
	/**
	 * Only the first SQLOutput is used. A non-blank query configured on the service's DBService
	 * replaces its SQL, and each row of its values is run separately with the update counts added
	 * up.
	 */
	@Override
	protected byte[] executeUpdate(Message requestMsg, ApplicationInfo applicationInfo,
				Object targetObject) throws TargetException {
		
		int count = 0;
		try {
			DefaultLogger.logN("---"+requestMsg.getTgtSvcId());
			Service service = rMgr.getService(requestMsg.getTgtSvcId());
			DBService dbService = service.getDbService();
			
			SQLOutput[] sqlOutput = requestMsg.getSqls();
			Object[][] params = sqlOutput[0].getValues();
			String query = sqlOutput[0].getSql();				// Query가 같음.
			
			if(dbService.getQuery() != null && dbService.getQuery().trim().length() > 0)
				query = dbService.getQuery();

			if(sqlOutput != null) {
				for(int i = 0; i < params.length; i++) 
					count += getResults(query, params[i]);		// 여기서 params는 params[i]형태가 되어야 함.	

			}
		}catch(RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_ROUTE_COMMON, e);
		}
		// Reply layout: byte 0 is 'S' and bytes 1 to 5 are whatever Utility.createLengthAsByte
		// gives for the total count with length 5.
		byte[] ret = new byte[6];
		ret[0] = 'S';
		
		byte[] bcount = Utility.createLengthAsByte(count, 5);
		System.arraycopy(bcount, ( byte)0, ret, 1, 5);
		
		return ret;
	}


	/**
	 * With null params the query goes alone as a string event; otherwise the parameters go in a
	 * stored-procedure event.
	 */
	@Override
	public Object[] getResults(String query, int cnt[], Object[] params) throws TargetException {

		StringBuffer paramStringBuffer = new StringBuffer();
		if(params != null) {
			for(int i = 0; i < params.length; i++) {
				paramStringBuffer.append("["+i+"="+params[i]+"]");
			}
		}
		
		DefaultLogger.logN("SQL:"+query+", PARAMS:"+ paramStringBuffer.toString());
		
		EventBody request = null;
		if ( params == null )
		    request = EventLib.createEventFromJavaObjects(_stringEventDef, new Object[]{ query } );
		else {
			StmtParam[] param = createParameters(params);
		    request = EventLib.createEventFromJavaObjects(_storedProcEventDef, new Object[]{ query, param});
		}
	    EventBody[] returnBody = null;

		try {

			Method method = obj.getTargetMethod(0);
			
			RequestListener rl = (RequestListener)method.invoke(this.parent, null);
			returnBody = rl.request(request);
			
		} catch ( Exception ie ) {
			DefaultLogger.logE(ie, ie.getMessage());

			// An RDBException is replaced by its linked exception before the cause search, so the
			// cause reported under DB_COMMON comes from the underlying database error.
			if ( ie instanceof RDBException ) {
				DefaultLogger.logE("1. find error cause.... from exception["+ie.getClass().getName()+"]");
				ie = ((RDBException)ie).getLinkedException();
				if( ie != null ) {
					DefaultLogger.logE("2. find error cause.... from exception["+ie.getClass().getName()+"]");
				}
			}
			
			Throwable cause = Utility.findCause(ie);
			
			throw new TargetException(ErrorCode.DB_COMMON, cause);
			
		}
		
		// From each returned event, only StmtParam[] elements add values, and a value is skipped
		// when its type code is java.sql.Types.NULL. For example, an array with a NULL-typed entry
		// and a VARCHAR entry holding "ok" gives just ["ok"].
		Vector<Object> results = new Vector<Object>();
        if(returnBody != null) {

			for(int row = 0; row < returnBody.length; row++) {

				Object[] returnObj = returnBody[row].getJavaParameters();
				
				for(int u = 0; u < returnObj.length; u++) {
					DefaultLogger.logV("results["+row+"]["+u+"]"+returnObj[u].getClass().getName()+","+returnObj[u].toString() );
					
					if(returnObj[u] instanceof StmtParam) {
						DefaultLogger.logV(((StmtParam)returnObj[u]).value.value().toString());
					}

					// collect the values of parameters whose type is not NULL
					if(returnObj[u] instanceof StmtParam[]) {
						StmtParam[] array = (StmtParam[])returnObj[u];
						for(int arrayIndex = 0; arrayIndex < array.length; arrayIndex++) {
							Object ret1 = array[arrayIndex].value.value();

							DefaultLogger.logV("result param 2 ["+row+"]["+u+"]["+arrayIndex+"]"+ret1.toString());
							int colType = array[arrayIndex].type.value();
							if(colType != java.sql.Types.NULL){
							    results.add( ret1 );
                            }
						}
					}
				}
			}
		}
		return results.toArray(new Object[0]);
	}
	/**
	 * Same request building and error mapping as the stored-procedure variant, but with a
	 * prepared-statement event.
	 */
	@Override
	public int getResults(String query, Object[] params) throws TargetException {

		StringBuffer paramStringBuffer = new StringBuffer();
		if(params != null) {
			for(int i = 0; i < params.length; i++) {
				paramStringBuffer.append("["+i+"="+params[i]+"]");
			}
		}
		
		DefaultLogger.logN("SQL:"+query+", PARAMS:"+ paramStringBuffer.toString());
		
		EventBody request = null;
		if ( params == null )
		    request = EventLib.createEventFromJavaObjects(_stringEventDef, new Object[]{ query } );
		else {
			StmtParam[] param = createParameters(params);
		    request = EventLib.createEventFromJavaObjects(_preparedStmtEventDef, new Object[]{ query, param});
		}
	    EventBody[] returnBody = null;

		try {

			Method method = obj.getTargetMethod(0);
			
			RequestListener rl = (RequestListener)method.invoke(this.parent, null);
			returnBody = rl.request(request);
			
		} catch ( Exception ie ) {
			DefaultLogger.logE("got an exception :"+ie.getClass().getName());
			DefaultLogger.logE(ie, ie.getMessage());

			if ( ie instanceof RDBException ) {
				DefaultLogger.logE("1. find error cause.... from exception["+ie.getClass().getName()+"]");
				ie = ((RDBException)ie).getLinkedException();
				if( ie != null ) {
					DefaultLogger.logE("2. find error cause.... from exception["+ie.getClass().getName()+"]");
				}
			}
			
			Throwable cause = Utility.findCause(ie);
			
			throw new TargetException(ErrorCode.DB_COMMON, cause);
			
		}
		
		int count = 0;
        int i = 0;
        
        // The first Java parameter of each returned event is read as an int and added up; one that
        // cannot be parsed is logged and adds nothing. For example, returns of "3", "x" and "2"
        // give 5.
        for(i = 0; i < returnBody.length; i++){
            try{
            	count += Integer.parseInt(returnBody[i].getJavaParameters()[0].toString());
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV((i+1)+"th row update count ["+count+"]");
            }catch(Exception e){
                DefaultLogger.logE(e, (i+1)+"failed to get update count : " + e.toString());
            }
        }
		return count; 
	}
	
	protected void initModel() throws RuleInterfaceException { 

		// Unlike the socket target, this always fetches a fresh RuleCacheManager instance for the
		// project into rMgr.
		rMgr = RuleCacheManager.getInstance(_projectName);

		Method[] methods = this.parent.getClass().getMethods();
		Vector<Method> vec = new Vector<Method>();
		int i = 0;
		// Same method discovery as the socket target: obj ends up holding every "getOutPort"
		// method in getMethods order, plus the "getOutSource" method as the source.
		for(i = 0; i < methods.length; i++) {

			if(methods[i].getName().indexOf("getOutPort") != -1)
				vec.add(methods[i]);
			else if (methods[i].getName().equalsIgnoreCase("getOutSource"))
				obj.setSourceMethod(methods[i]);

			obj.setTargetMethod(vec.toArray(new Method[0]));
		}
	}
	

	public Object makePlatformInfo() {

		return obj;
	}
	
	public byte[] process(byte[] message, boolean isAsyncReturn, String vmSvcId) {
		
		return action(makePlatformInfo(), message, vmSvcId);
	}
	
	public byte[] processHealth(HealthCheckRequest healthMsg) {
		
		return healthAction(makePlatformInfo(), healthMsg).getMessage();
	}

	/**
	 * Converts the given values into statement parameters.
	 */
	private StmtParam[] createParameters(Object[] params) throws TargetException {
		StmtParam[] ret = new StmtParam[params.length];
		
		if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV("input param size : "+params.length);
		for(int i = 0; i < params.length; i++) {
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("createParameters PARAM["+i+"] :"+params[i]);
			// A null element keeps isNull true and reaches the last branch, giving an empty-string
			// parameter flagged as null. Strings are trimmed, Long, Integer and Float keep their
			// types, and any other Number goes as its string form. For example, {" a ", 5L, 1.5d,
			// null} gives "a", long 5, "1.5" and a null-flagged "". Any other non-null type stops
			// the conversion with BAT_COMMON.
			boolean isNull = false;
			if(params[i] == null) 
				isNull = true;
			
			if(params[i] instanceof String) 
				ret[i] = StmtParamFactory.createParam(((String)params[i]).trim(), isNull);
			
			else if(params[i] instanceof Date) {
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV("param["+i+"] is date type");
				ret[i] = StmtParamFactory.createParam((Date)params[i], isNull);
			}
			else if(params[i] instanceof Number) {
				String className = params[i].getClass().getName();
				if(className.equals("java.lang.Long")){
					long a = ((Long)params[i]).longValue();
					ret[i] = StmtParamFactory.createParam( a, isNull );
				}
				else if(className.equals("java.lang.Integer")){
					int a = ((Integer)params[i]).intValue();
					ret[i] = StmtParamFactory.createParam( a, isNull );
				}
				else if(className.equals("java.lang.Float")){
					float a = ((Float)params[i]).floatValue();
					ret[i] = StmtParamFactory.createParam( a, isNull );
				}
				else
					ret[i] = StmtParamFactory.createParam("" + params[i], isNull);
			}
			else if(params[i] instanceof CacheKey)
				ret[i] = StmtParamFactory.createParam((CacheKey)params[i], isNull);
			else if(params[i] != null)
				throw new TargetException(ErrorCode.BAT_COMMON, ExUtil.params("failed to create parameter.["+ params[i].getClass().getName() +"]"));
			else {
				ret[i] = StmtParamFactory.createParam("", isNull);
			}
		}
		
		return ret;
	}

	/**
	 * Releases nothing, because this target holds no connection of its own.
	 */
	@Override
	public void close() {
		
	}

}
