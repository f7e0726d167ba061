/*
 * Asynchronous target that registers the parent's getOutPort* and getOutSource accessors like the
 * other targets, but returns null from sendToConnector for every message and contacts no
 * connector. process and processHealth pass the wrapped BWTargetObject to the ASync base.
 * asyncRetry aborts the transaction in obj's context and wraps any failure in TargetException.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.ASync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.lang.reflect.Method;
import java.util.Vector;

public class BWTargetEJBAsync extends ASync implements ITargetStarter{
	
	protected Object parent = null;
	protected BWTargetObject obj = null;

	public BWTargetEJBAsync(Object obj, String projectId) throws RuleInterfaceException {
		super(projectId);
		this.obj = (BWTargetObject)obj;
		this.parent = this.obj.getObj();
		initModel();
	}
    
    protected Message sendToConnector(Message msg, ApplicationInfo info, Object conn)
    	throws TargetException {
		// No lookup, reflection or send takes place, and the message argument is left unchanged.
		return null;
    }
    
    // registers every getOutPort* accessor of the parent as a target method
    protected void initModel()
    		throws RuleInterfaceException {
    	if ( this._rMgr == null )
    		this._rMgr = RuleCacheManager.getInstance(this._projectName);
        Method[] method = this.parent.getClass().getMethods();
        Vector v = new Vector();
        // setTargetMethod runs on every pass, so the full getOutPort* list is in obj once the loop
        // ends.
        for ( int i=0; i < method.length; i++ ){
			if ( method[i].getName().indexOf("getOutPort") != -1 )
				v.add(method[i]);
			else if ( method[i].getName().equalsIgnoreCase("getOutSource"))
				this.obj.setSourceMethod(method[i]);
        	this.obj.setTargetMethod((Method[])v.toArray(new Method[0]));
        }
    }

	public Object makePlatformInfo() {
		return this.obj;
	}

	public byte[] process(byte[] in, boolean isAsync, String correlationId) throws Exception {
		return this.action(makePlatformInfo(), in, correlationId);
	}

	public byte[] processHealth(HealthCheckRequest in) {
		return healthAction(makePlatformInfo(), in).getMessage();
	}

	/**
	 * A null obj or context reaches the abort call as a NullPointerException, which is logged and
	 * wrapped.
	 */
	@Override
	public void asyncRetry(String callId, byte[] in) throws TargetException {
		try{
			DefaultLogger.logN("Async Retry Started +++++++++++++++++++++++++++++++++++++++++++++");
			DefaultLogger.logN("obj == null ? " + (obj == null ? "NULL" : obj.toString() ));
			if (obj!=null)
				DefaultLogger.logN("obj.getContext() == null ? " + (obj.getContext() == null ? "NULL" : obj.getContext().toString() ));
			try{
				this.obj.getContext().abort();
			}catch(Exception e){
				DefaultLogger.logE(e,"failed to set current transaction rollback.");
				throw e;
			}
			DefaultLogger.logN("aborted current transaction");
		}catch(Exception e){
			throw new TargetException(e);
		}
	}
}
