/*
 * Sends a message to a socket connector and returns its reply for the ASync base. sendToConnector
 * looks up the application and server from the rule cache, and lets an IParserExt target parser
 * override the IP and port per message. It then gets the connector by reflectively calling the
 * parent's first target method and calls binaryMessage with the request bytes. The first reply
 * becomes the message body, and no reply yields null. Errors map to TargetException or
 * TargetConnectorException codes by type and cause. asyncRetry aborts the transaction held in
 * obj's context, and initModel, run from the constructor, fills the target and source methods that
 * sendToConnector reads.
 */
package com.galtetia.bw.online.target;

import SocketConnectorEvents.operations;

import com.galtetia.bw.socket.ISMSocketConnectorException;
import com.galtetia.bw.socket.ISMSocketTimeoutException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParserExt;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.ASync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class BWTargetAsync extends ASync implements ITargetStarter{
	
	protected Object parent = null;
	protected BWTargetObject obj = null;

	/**
	 * The argument must be a BWTargetObject; parent is taken from it before initModel reflects
	 * over parent's class.
	 */
	public BWTargetAsync(Object obj, String projectId) throws RuleInterfaceException {
		super(projectId);
		this.obj = (BWTargetObject)obj;
		this.parent = this.obj.getObj();
		initModel();
	}
    
    protected Message sendToConnector(Message msg, ApplicationInfo info, Object conn)
    	throws TargetException {
    	BWTargetObject connector = (BWTargetObject)conn;
    	byte[][] msgs=null;
    	
    	Application application = null;
    	Server server = null;
    	String address = null;
    	String ip = null;
    	int port = 0;
    	
    	try {
    		address = null;
    		// Any exception from either lookup, not only rule errors, becomes a
    		// TargetConnectorException with ONL_TARGET_COMMON.
    		application = this._rMgr.getApplicatgion(info.getAppId());
    		server = this._rMgr.getServer(info.getSvrId());
    	} catch (Exception ree) {
    		throw new TargetConnectorException(ErrorCode.ONL_TARGET_COMMON, ree);
    	}

    	try {
    		// a parser with extensions may override the configured target address and port
    		if ( this._targetParser != null && this._targetParser instanceof IParserExt){
    			((IParserExt)this._targetParser).set(msg, "TARGET_SYSTEM",info.getSystemId());
    			// TARGET_SYSTEM is written into the message before TARGET_IP and TARGET_PORT are
    			// read back from it.
    			String targetIP = (String)((IParserExt)this._targetParser).get(msg, "TARGET_IP");
    			Integer targetPort = (Integer)((IParserExt)this._targetParser).get(msg, "TARGET_PORT");
    			// A null or blank IP falls back to the server rule. Each value falls back on its
    			// own, so a message that supplies only TARGET_PORT 9000 is sent to the server's IP
    			// on port 9000.
    			if ( targetIP != null && targetIP.trim().length() > 0 ){
    				ip = targetIP;
    				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL  )
    					DefaultLogger.logN("["+msg.getGid()+"] use dynamic target address[" + targetIP +"]");
    			}else{
    				ip = server.getIpAddress();
    			}
    			// Only a positive port overrides; null, 0 or a negative value keeps the
    			// application's port.
    			if ( targetPort != null && targetPort.intValue() > 0 ){
    				port = targetPort.intValue();
    				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL  )
    					DefaultLogger.logN("["+msg.getGid()+"] use dynamic target port[" + targetPort +"]");
    			}else{
    				port = application.getPort();
    			}
    		}else{
    			ip = server.getIpAddress();
    			port = application.getPort();
    		}
    		// address feeds only logs and error parameters; if a parser call above throws, it is
    		// still null in the error text.
    		address = ip+":"+port;
    		
            byte[] reqMsg = msg.getMessage();
            // Always the first target method.
            Method _method = connector.getTargetMethod(0);
            // The request is logged as text in the platform default charset, and only at VERBOSE
            // level.
            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
            	DefaultLogger.logV("["+msg.getGid()+"]" + new String(reqMsg));
            
            // The connector is fetched before the port check, so the getter runs even when the
            // port is then rejected.
            operations conn1 = (operations) _method.invoke(this.parent, null);
            if (port <= 0){
				DefaultLogger.logE("["+msg.getGid()+"] port is 0 : " + port);
				throw new TargetException(ErrorCode.ONL_INVALID_TGT_PORT_NUMBER,
                    			ExUtil.params(port));
			}
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL  )
			DefaultLogger.logN("["+msg.getGid()+"] send request to "+ip+":"+port);

			// The third argument is the fixed value 30; the result is an array of reply byte
			// arrays.
			msgs = conn1.binaryMessage(ip, port, 30, reqMsg);
			
        } catch (IllegalArgumentException iae) {
        	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, iae);
        } catch (IllegalAccessException iae) {
        	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, iae);
        } catch (InvocationTargetException ite) {
        	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ite);
        } catch (TargetException te){
    		// Rethrown unchanged so the port error keeps its code.
    		DefaultLogger.logE(te,"TargetException catch ---");
            throw te;
        } catch (Exception e){
            DefaultLogger.logE(e,"()Exception catch ---");
        	if ( e instanceof com.vitria.connectors.framework.common.ConnectorException){
        		Throwable cause = ((com.vitria.connectors.framework.common.ConnectorException)e).getLinkedException();
        		if ( e instanceof java.net.ConnectException ){
            		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                			ExUtil.params(address,cause.getMessage()),
                			e);
        		}
        	}else if ( e instanceof com.galtetia.bw.socket.ISMSocketTimeoutException ){
        		throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT, ExUtil.params(address,e.getMessage()));
        	}
        	
        	// Unmatched exceptions are classified next. If e itself is an
        	// ISMSocketConnectorException linking a SocketException or SocketTimeoutException, the
        	// result is SOC_CONNECT_FAIL. If e is an ISMSocketTimeoutException, it is
        	// ONL_TARGET_TIMEOUT. A root ConnectException gives SOC_CONNECT_FAIL, and any other
        	// cause gives SOC_COMMON.
        	Throwable cause = Utility.findCause(e);
        	if ( cause != null ){
        		DefaultLogger.logE("socket connection error class : " + cause.getClass().getName());
        		DefaultLogger.logE("SocketConnectorHandler : cause : " + cause.getMessage());
        		
        		if ( e instanceof ISMSocketConnectorException ){
        			Throwable t = ((ISMSocketConnectorException)e).getLinkedException();
        			if ( t instanceof java.net.SocketException ){
                		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                			ExUtil.params(address,t.getMessage()),
                			t);
        			}else if ( t instanceof java.net.SocketTimeoutException ){
                		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                                    			ExUtil.params(address,t.getMessage()),
                    			t);
    				}
        		}
        		if ( e instanceof ISMSocketTimeoutException ){
            		throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT, ExUtil.params(address));
        		}
        		if ( cause instanceof java.net.ConnectException ){
            		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,
                			ExUtil.params(address,cause.getMessage()),
                			e);
        		}        

        		throw new TargetException(ErrorCode.SOC_COMMON,
        			ExUtil.params(address, cause.getMessage()));
        	}
        	
        	// Reached only when findCause returns null, so the outer exception's message is
        	// reported.
        	throw new TargetException(ErrorCode.SOC_COMMON,
        			ExUtil.params(address, e.getMessage()));
        }

       // A null or empty reply array returns null instead of a message; otherwise only the first
       // reply is kept.
       if (msgs == null || msgs.length == 0) {
           return null;
        }
       
       msg.setMessage(msgs[0]);
		return msg;
    }
    
    // registers every getOutPort* accessor of the parent as a target method
    protected void initModel()
    		throws RuleInterfaceException {
    	if ( this._rMgr == null )
    		this._rMgr = RuleCacheManager.getInstance(this._projectName);
        Method[] method = this.parent.getClass().getMethods();
        Vector v = new Vector();
        for ( int i=0; i < method.length; i++ ){
			if ( method[i].getName().indexOf("getOutPort") != -1 )
				v.add(method[i]);
			else if ( method[i].getName().equalsIgnoreCase("getOutSource"))
				this.obj.setSourceMethod(method[i]);
        	this.obj.setTargetMethod((Method[])v.toArray(new Method[0]));
        }
    }

	/**
	 * Returns the BWTargetObject given to the constructor, which sendToConnector later receives as
	 * conn.
	 */
	public Object makePlatformInfo() {
		return this.obj;
	}

	/**
	 * Passes the wrapped object, the request bytes and the correlation id to the ASync base's
	 * action.
	 */
	public byte[] process(byte[] in, boolean isAsync, String correlationId) throws Exception {
		return this.action(makePlatformInfo(), in, correlationId);
	}

	public byte[] processHealth(HealthCheckRequest in) {
		return healthAction(makePlatformInfo(), in).getMessage();
	}

	/**
	 * Aborts the transaction in obj's context. Any failure, including a NullPointerException from
	 * a null obj or context at the abort call, is logged and wrapped in TargetException.
	 */
	@Override
	public void asyncRetry(String callId, byte[] in) throws TargetException {
		try{
			DefaultLogger.logN("Async Retry Started +++++++++++++++++++++++++++++++++++++++++++++");
			DefaultLogger.logN("obj == null ? " + (obj == null ? "NULL" : obj.toString() ));
			// The context is logged only when obj exists, so this logging cannot fail on a null
			// obj.
			if (obj!=null)
				DefaultLogger.logN("obj.getContext() == null ? " + (obj.getContext() == null ? "NULL" : obj.getContext().toString() ));
			try{
				this.obj.getContext().abort();
			}catch(Exception e){
				DefaultLogger.logE(e,"failed to set current transaction rollback.");
				// Rethrown so the outer catch wraps it in TargetException.
				throw e;
			}
			DefaultLogger.logN("aborted current transaction");
		}catch(Exception e){
			throw new TargetException(e);
		}
	}
}
