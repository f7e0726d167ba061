/*
 * Calls an EJB synchronously. sendToConnector picks the target method by the ApplicationInfo index
 * and invokes it on the parent to obtain a BWtoEJB object. It passes the request bytes to call and
 * stores the returned bytes as the message body. Before the call it requires the message timeout
 * to exceed _targetTimeOut. Reflection failures and other exceptions become TargetException with
 * code -1, while TargetException and TargetConnectorException, thrown directly or carried inside
 * an UndeclaredThrowableException, keep their type. The constructor runs initModel to fill the
 * target methods.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.message.Message;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.Sync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.msg.CommonMessages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Vector;

public class BWTargetEJBSync extends Sync implements ITargetStarter{
	
	protected Object parent = null;
	protected BWTargetObject obj = null;

	public BWTargetEJBSync(Object obj, String projectId) throws RuleInterfaceException {
		super(projectId);
		this.obj = (BWTargetObject)obj;
		this.parent = this.obj.getObj();
		CommonMessages.logGenericTrace("-------------- constructor 2 -----------------------" + parent.getClass().getName());
		initModel();
	}
    
    protected Message sendToConnector(Message msg, ApplicationInfo info, Object conn)
    	throws TargetException {
    	BWTargetObject connector = (BWTargetObject)conn;
    	byte[] retMsg=null;
    	
    	try {
            byte[] reqMsg = msg.getMessage();
            // Unlike the other targets, the method is chosen by info.getIndex() among the
            // getOutPort* methods initModel collected in getMethods order.
            Method _method = connector.getTargetMethod(info.getIndex());
			CommonMessages.logGenericTrace("_targetTimeOut :" + this._targetTimeOut);
			if(msg == null)
				CommonMessages.logGenericTrace("In is null");
			else
				CommonMessages.logGenericTrace(_method.toString() + "____________________" + msg.getTimeout());
            // The remaining budget is the message timeout minus _targetTimeOut. For example, 30 -
            // 30 = 0 gives 1036. The exception thrown here is caught by the generic handler below
            // and rethrown with its code.
            if (msg.getTimeout() - this._targetTimeOut <= 0){
            	throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
            }
            // The accessor must return a BWtoEJB; whatever call returns, null included, becomes
            // the reply body.
            ejbs.BWtoEJB connectorObject = (ejbs.BWtoEJB) _method.invoke(this.parent, null);
            retMsg = connectorObject.call(reqMsg);
        } catch (IllegalArgumentException iae) {
        	CommonMessages.logGenericTrace("IllegalArgumentException catch ---");
        	// Each reflection failure uses code -1 with the original exception attached.
        	throw new TargetException(-1, iae);
        } catch (IllegalAccessException iae) {
        	CommonMessages.logGenericTrace("IllegalAccessException catch ---");
        	throw new TargetException(-1, iae);
        } catch (InvocationTargetException ite) {
        	CommonMessages.logGenericTrace("InvocationTargetException catch ---");
        	throw new TargetException(-1, ite);
        } catch (UndeclaredThrowableException ute){
        	// The cause decides the rethrow: TargetConnectorException and TargetException are
        	// rethrown unwrapped, and any other cause becomes a TargetConnectorException with code
        	// -1 and the cause's message.
        	if ( ute.getCause() != null ){
        		Throwable e = ute.getCause();
        		
        		if (e instanceof TargetConnectorException ){
                	CommonMessages.logGenericTrace("TargetConnectorException catch ---");
        			throw (TargetConnectorException)e;
        		}else if (e instanceof TargetException){
                	CommonMessages.logGenericTrace("TargetException catch ---");
        			throw (TargetException)e;
        		}else{
                	CommonMessages.logGenericTrace("TargetConnectorException new catch ---");
        			throw new TargetConnectorException(-1, ExUtil.params(e.getMessage()), e );
        		}
        	}else{
            	CommonMessages.logGenericTrace("UndeclaredThrowableException catch ---");
            	// With no cause, the wrapper itself is attached under code -1.
            	throw new TargetException(-1, ute);
        	}
        } catch (Exception e){
        	CommonMessages.logGenericTrace("Exception catch ---");
        	// TargetConnectorException and TargetException keep their type and code. Every other
        	// exception becomes -1.
        	if ( e instanceof TargetConnectorException ){
        		throw (TargetConnectorException)e;
        	}else if ( e instanceof TargetException ){
        		throw (TargetException)e;
        	}else{
        		throw new TargetException(-1, e);
        	}
        }
        
        // Reached only after a successful call; the reply bytes replace the request bytes in the
        // same message object.
        msg.setMessage(retMsg);
		return msg;
    }
    
    // registers every getOutPort* accessor of the parent as a target method
    protected void initModel()
    		throws RuleInterfaceException {
    	if ( this._rMgr == null )
    		this._rMgr = RuleCacheManager.getInstance(this._projectName);
        Method[] method = this.parent.getClass().getMethods();
        Vector v = new Vector();
        // setTargetMethod runs on every pass, so obj holds the full list, in the order the index
        // above relies on, once the loop ends.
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

	/**
	 * Passes the wrapped object, the request bytes and the correlation id to the Sync base's
	 * action.
	 */
	public byte[] process(byte[] in, boolean isAsync, String correlationId) {
		return this.action(makePlatformInfo(), in, correlationId);
	}

	public byte[] processHealth(HealthCheckRequest in) {
		return healthAction(makePlatformInfo(), in).getMessage();
	}
}
