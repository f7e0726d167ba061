/*
 * Sends one message over an MQ connection in a synchronous target. sendToConnector looks up the
 * application and server from the rule cache and builds an ip:port address for logs and error
 * text. It then checks the timeout and port, gets the connection by reflectively calling the
 * parent's first registered target method, and hands the request to MQSender with routing info
 * built from the application, the server and the message's target service id. The constructor
 * unwraps the BWTargetObject and runs initModel, which fills the target and source methods that
 * sendToConnector later reads. Failures are mapped to TargetException or TargetConnectorException
 * codes by exception type and root cause.
 */
package com.galtetia.bw.online.target;

import com.galtetia.bw.socket.ISMSocketConnectorException;
import com.galtetia.bw.socket.ISMSocketTimeoutException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.Sync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.msg.CommonMessages;

import java.lang.reflect.Method;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import vtMQSeries.mqSeriesEventsWithRouteInfo;
import vtMQSeries.property;

public class BWMQTargetSync extends Sync implements ITargetStarter{
	
	/**
	 * The object wrapped by obj; its accessors are invoked reflectively with no arguments to
	 * obtain connections.
	 */
	protected Object parent = null;
	protected BWTargetObject obj = null;

	/**
	 * The argument must be a BWTargetObject or the cast throws; initModel runs last because it
	 * reflects over parent and writes into obj.
	 */
	public BWMQTargetSync(Object obj, String projectId) throws RuleInterfaceException {
		super(projectId);
		this.obj = (BWTargetObject)obj;
		this.parent = this.obj.getObj();
		CommonMessages.logGenericTrace("-------------- constructor 2 -----------------------" + parent.getClass().getName());
		initModel();
	}
    
    protected Message sendToConnector(Message msg, ApplicationInfo info, Object conn)
    	throws TargetException {
    	BWTargetObject connector = (BWTargetObject)conn;
    	byte[][] msgs=null;
    	
    	Application application = null;
    	Server server = null;
    	try {
    		// A RuleInterfaceException from either lookup is wrapped as ONL_TARGET_COMMON before
    		// any address exists.
    		application = this._rMgr.getApplicatgion(info.getAppId());
    		server = this._rMgr.getServer(info.getSvrId());
    	} catch (RuleInterfaceException ree) {
    		throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ree);
    	}

    	// Starts empty so the error text built in the catch blocks still has a value if a failure
    	// comes before ip and port are read.
    	String address = "";
    	try {
    		
    		String ip = server.getIpAddress();
    		int port = application.getPort();
    		address = ip+":"+port;
    		// msgs wraps the request bytes themselves, so the message returned at the end carries
    		// the same payload that was sent.
    		msgs = new byte[][]{msg.getMessage()};
    		
            byte[] reqMsg = msg.getMessage();
            // Always the first registered target method, index 0.
            Method _method = connector.getTargetMethod(0);
            int timeout =  msg.getTimeout();
            CommonMessages.logGenericTrace("subtract from inpput timeout :" + this._targetTimeOut + " result timeout is " + timeout);
			// Async-return messages get a fixed timeout of 30 whatever msg.getTimeout() holds; the
			// timeout is used only for the check and log line below and is not passed to the send.
			if(msg.isAsyncReturn()){
            	timeout = 30;
            }else{
    			CommonMessages.logGenericTrace(_method.toString() + "____________________" + msg.getTimeout());
               }
            // For example, a message that is not async-return and has timeout 0 fails here with
            // ONL_TIMEOUT_INVALID_VALUE.
            if (timeout <= 0){
            	throw new TargetException(ErrorCode.ONL_TIMEOUT_INVALID_VALUE,
            			ExUtil.params(timeout));
            }
    		
			DefaultLogger.logN("send request to "+ip+":"+port +":"+timeout);
			// Checked after the address is logged; a port of 0 from the application rule ends the
			// call with ONL_INVALID_TGT_PORT_NUMBER.
			if (port <= 0){
				CommonMessages.logGenericTrace("port is 0 : " + port);
				throw new TargetException(ErrorCode.ONL_INVALID_TGT_PORT_NUMBER,
                    			ExUtil.params(port));
			}

           // The target service id becomes the reply-to value in the routing info.
           String replyTo = msg.getTgtSvcId();
           
           // The getter must return an mqSeriesEventsWithRouteInfo; otherwise the
           // ClassCastException falls to the generic handler below.
           mqSeriesEventsWithRouteInfo conn1 = (mqSeriesEventsWithRouteInfo) _method.invoke(this.parent, null);
           
            // No message properties are attached to the send.
            property[]  props = new property[0];
		   MQSender.send(props, reqMsg,  MQSender.createInfo(application, server, replyTo) , conn1) ;            
		  
        } catch (IllegalArgumentException iae) {
        	CommonMessages.logGenericTrace("IllegalArgumentException catch ---");
        	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, iae);
        } catch (IllegalAccessException iae) {
        	CommonMessages.logGenericTrace("IllegalAccessException catch ---");
        	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, iae);
        } catch (InvocationTargetException ite) {
        	CommonMessages.logGenericTrace("InvocationTargetException catch ---");
        	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ite);
        } catch (TargetException te){
        	CommonMessages.logGenericTrace("TargetException catch ---");
            throw te;
        } catch (Exception e){
        	CommonMessages.logGenericTrace("()Exception catch ---" + e);
        	if ( e instanceof com.vitria.connectors.framework.common.ConnectorException){
        		Throwable cause = ((com.vitria.connectors.framework.common.ConnectorException)e).getLinkedException();
        		if ( e instanceof java.net.ConnectException ){
            		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                			ExUtil.params(address,cause.getMessage()),
                			e);
        		}
        	}else if ( e instanceof com.galtetia.bw.socket.ISMSocketTimeoutException ){
        		throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT, ExUtil.params(e.getMessage(),address));
        	}
        	
        	// Anything not matched above is classified by the root cause from Utility.findCause: a
        	// connector exception linking a SocketException, or a ConnectException, gives
        	// SOC_CONNECT_FAIL, a socket timeout gives ONL_TARGET_TIMEOUT, and the rest give
        	// SOC_COMMON with the address and cause message.
        	Throwable cause = Utility.findCause(e);
        	if ( cause != null ){
        		DefaultLogger.logE("socket connection error class : " + cause.getClass().getName());
        		DefaultLogger.logE("SocketConnectorHandler : cause : " + cause.getMessage());
        		
        		if ( cause instanceof ISMSocketConnectorException ){
        			Throwable t = ((ISMSocketConnectorException)cause).getLinkedException();
        			if ( t instanceof java.net.SocketException ){
                		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                			ExUtil.params(address,t.getMessage()),
                			t);
        			}
        		}
        		if ( cause instanceof ISMSocketTimeoutException ){
            		throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
        		}
        		if ( cause instanceof java.net.ConnectException ){
            		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                			ExUtil.params(address,cause.getMessage()),
                			cause);
        		}        

        		throw new TargetException(ErrorCode.SOC_COMMON,
        			ExUtil.params(address, cause.getMessage()));
        	}
        	
        	// Reached only when no cause is found, so the outer exception's own message is
        	// reported.
        	throw new TargetException(ErrorCode.SOC_COMMON,
        			ExUtil.params(address, e.getMessage()));
        }

       if (msgs.length == 0) {
            throw new TargetException(
                ErrorCode.ONL_TARGET_RETURN_MSG_NULL);
        }
       
       msg.setMessage(msgs[0]);
		return msg;
    }
    
    // registers every getOutPort* accessor of the parent as a target method
    protected void initModel()
    		throws RuleInterfaceException {
    	// Reuses a rule manager the base already set, otherwise fetches the instance for
    	// _projectName.
    	if ( this._rMgr == null )
    		this._rMgr = RuleCacheManager.getInstance(this._projectName);
        Method[] method = this.parent.getClass().getMethods();
        Vector v = new Vector();
        // Any name containing getOutPort is collected in getMethods order, and a method named
        // getOutSource in any case becomes the source method. setTargetMethod runs on every pass,
        // so obj holds the full list once the loop ends.
        for ( int i=0; i < method.length; i++ ){
			if ( method[i].getName().indexOf("getOutPort") != -1 )
				v.add(method[i]);
			else if ( method[i].getName().equalsIgnoreCase("getOutSource"))
				this.obj.setSourceMethod(method[i]);
        	this.obj.setTargetMethod((Method[])v.toArray(new Method[0]));
        }
    }

	/**
	 * Returns the same BWTargetObject given to the constructor; sendToConnector casts its conn
	 * argument to this type.
	 */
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

	/**
	 * Returns the bytes of the reply message built by healthAction.
	 */
	public byte[] processHealth(HealthCheckRequest in) {
		return healthAction(makePlatformInfo(), in).getMessage();
	}
}
