/*
 * Turns a wrapped platform object into a synchronous socket target. The constructor unwraps a
 * BWTargetObject, and initModel looks through the wrapped object's public methods by reflection,
 * recording every method whose name contains "getOutPort" as a target method and one named
 * "getOutSource" as the source method. process and processHealth hand that same BWTargetObject to
 * the inherited action and healthAction. sendToConnector picks the destination address and port,
 * calls the first target method to get an operations instance, and sends the request bytes with a
 * timeout. It stores the first reply array back into the Message and maps every failure to a
 * TargetException or TargetConnectorException error code.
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
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.connectors.framework.common.ConnectorException;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class BWTargetSync extends com.galtetia.online.target.pattern.Sync implements ITargetStarter {

	protected Object parent = null;
	
	protected BWTargetObject obj = null;
	
	public BWTargetSync(Object parent, String projectName) throws RuleInterfaceException {
		
		super(projectName);

		// The parent argument must be a BWTargetObject or this cast throws; this.parent keeps the
		// wrapped object whose methods are looked up and invoked.
		obj = (BWTargetObject)parent; 
		this.parent = obj.getObj();

		DefaultLogger.logN("-------------- constructor 2 -----------------------"+this.parent.getClass().getName());

		// Runs last because initModel reads this.parent's class and writes the found methods into
		// obj.
		initModel();
	}

	@Override
	protected Message sendToConnector(Message msg, ApplicationInfo info, Object platformInfo) throws TargetException {
		byte[][] buffer = null;
		
		BWTargetObject _obj = (BWTargetObject)platformInfo;
		
		Application application = null;
		Server server = null;
		
		String serverName = null;
		try{
			// Lookup failures become ONL_TARGET_COMMON before any routing or sending happens.
			application = _rMgr.getApplicatgion(info.getAppId());
			server = _rMgr.getServer(info.getSvrId());
		}catch(RuleInterfaceException re) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, re);
		}
		
		try{
		
			String address;
			int port;
			
			// Dynamic routing writes TARGET_SYSTEM into the message first, then reads TARGET_IP
			// and TARGET_PORT. A blank IP or a null or non-positive port falls back to
			// configuration, so TARGET_IP "" with TARGET_PORT 9000 sends to the server's address
			// on port 9000.
			if(_targetParser != null && _targetParser instanceof IParserExt) {
				((IParserExt)_targetParser).set(msg, "TARGET_SYSTEM", info.getSystemId());
				
				String _dynamicIp = (String)((IParserExt)_targetParser).get(msg, "TARGET_IP");
				Integer _dynamicPort = (Integer)((IParserExt)_targetParser).get(msg, "TARGET_PORT");
				
				if(_dynamicIp != null && _dynamicIp.trim().length() > 0) {
					address = _dynamicIp;
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("["+msg.getGid()+"] use dynamic target address["+address+"]");
				} else
					address = server.getIpAddress();
				
				if(_dynamicPort != null && _dynamicPort > 0) {
					port = _dynamicPort;
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("["+msg.getGid()+"] use dynamic target port["+port+"]");
				} else
					port = application.getPort();
			} else {
				address = server.getIpAddress();
				port = application.getPort();
			}
			serverName = address+":"+port;

			byte[] requestBuffer = msg.getMessage();
			Method method = _obj.getTargetMethod(0);
			
			int resultTimeout = msg.getTimeout();
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("["+msg.getGid()+"] subtract from input timeout :"+_targetTimeOut+" result timeout is " + resultTimeout);
			
			// Async-return messages ignore the message timeout and always use 30.
			if(msg.isAsyncReturn()) {
				resultTimeout = 30;
			} 
			
			// A zero or negative timeout is rejected with its value as the parameter.
			if(resultTimeout <= 0) 
				throw new TargetException(ErrorCode.ONL_TIMEOUT_INVALID_VALUE, ExUtil.params(resultTimeout));
			
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("["+msg.getGid()+"]["+msg.isAsyncReturn()+"] send request to "+serverName+":"+resultTimeout);

			// The port is checked here, before the reflective call, so a configured port of 0
			// fails with ONL_INVALID_TGT_PORT_NUMBER instead of reaching the connector.
			if ( port <= 0 ) {
				DefaultLogger.logE("port is 0 : "+port);
				throw new TargetException(ErrorCode.ONL_INVALID_TGT_PORT_NUMBER, ExUtil.params(port));
			}
					
			// Calls the first recorded target method with no arguments on the wrapped object; its
			// result must be an operations instance or the cast fails.
			operations op = (operations)method.invoke(this.parent, null);
			buffer = op.binaryMessage(address, port, resultTimeout, requestBuffer);
			

		}catch(IllegalArgumentException e) {
			DefaultLogger.logN("IllegalArgumentException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}catch(IllegalAccessException e) {
			DefaultLogger.logN("IllegalAccessException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}catch(java.lang.reflect.InvocationTargetException e) {
			DefaultLogger.logN("InvocationTargetException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}catch(TargetException e) {
			DefaultLogger.logN("TargetException catch ---");
			throw e;
		} catch ( Exception e ) {
			DefaultLogger.logE(e, e.getMessage());
		
			// A ConnectorException whose linked exception is a ConnectException or
			// SocketTimeoutException becomes SOC_CONNECT_FAIL with host:port. Other linked causes
			// fall through to the cause search below.
			if(e instanceof ConnectorException) {
				Throwable cause = ((ConnectorException)e).getLinkedException();
				if(cause instanceof ConnectException) {
					throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(serverName, cause.getMessage()), e);
				} else if(cause instanceof SocketTimeoutException) {
					throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(serverName, cause.getMessage()), cause);
				}
			} else if(e instanceof ISMSocketTimeoutException) {
				throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT, ExUtil.params(e.getMessage(), serverName));
			}
			
			// The cause returned by Utility.findCause is sorted in this order: a socket connector
			// error with a SocketException link, a timeout, a refused connection, and anything
			// else as SOC_COMMON.
			Throwable cause = Utility.findCause(e);
			if(cause != null) {
				DefaultLogger.logE("socket connection error class : " + cause.getClass().getName());
				DefaultLogger.logE("SocketConnectorHandler : cause : " + cause.getMessage());
				
				if(cause instanceof ISMSocketConnectorException) {
					Throwable linkedCause = ((ConnectorException)cause).getLinkedException();
					if(linkedCause instanceof SocketException)
						throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(serverName, linkedCause.getMessage()), linkedCause);
				}
				if(cause instanceof ISMSocketTimeoutException) {
					throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
				}
				if(cause instanceof ConnectException) {
					throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(serverName, cause.getMessage()), cause);
				}

				throw new TargetException(ErrorCode.SOC_COMMON, ExUtil.params(serverName, cause.getMessage()));
			}
		 
			// Reached only when no cause is found; it reports the outer exception's own message.
			throw new TargetException(ErrorCode.SOC_COMMON, ExUtil.params(serverName, e.getMessage()));
		}

		// A null or empty reply is an error; otherwise only the first array is used, and it
		// replaces the request bytes in the same Message.
		if(buffer == null || buffer.length == 0) 
			throw new TargetException(ErrorCode.ONL_TARGET_RETURN_MSG_NULL);
		
		msg.setMessage(buffer[0]);

		return msg;
	}	
	

	/**
	 * Builds _rMgr only if the base class has not already set it. Each pass stores the matches
	 * found so far, so after the loop obj holds every "getOutPort" method in getMethods order.
	 * That substring match is case-sensitive, while "getOutSource" must match the whole name
	 * ignoring case.
	 */
	protected void initModel() throws RuleInterfaceException { 

		if( _rMgr == null) 
			_rMgr = RuleCacheManager.getInstance(_projectName);

		Method[] methods = this.parent.getClass().getMethods();
		Vector<Method> vec = new Vector<Method>();
		int i = 0;
		for(i = 0; i < methods.length; i++) {

			if(methods[i].getName().indexOf("getOutPort") != -1)
				vec.add(methods[i]);
			else if (methods[i].getName().equalsIgnoreCase("getOutSource"))
				obj.setSourceMethod(methods[i]);

			obj.setTargetMethod(vec.toArray(new Method[0]));
		}
	}
	

	/**
	 * Returns the same BWTargetObject every time; sendToConnector casts its platformInfo argument
	 * back to this type.
	 */
	public Object makePlatformInfo() {

		return obj;
	}
	
	/**
	 * isAsyncReturn is not passed on; the async flag that sendToConnector reads comes from the
	 * Message itself.
	 */
	public byte[] process(byte[] message, boolean isAsyncReturn, String vmSvcId) {
		
		return action(makePlatformInfo(), message, vmSvcId);
	}
	
	public byte[] processHealth(HealthCheckRequest healthMsg) {
		
		return healthAction(makePlatformInfo(), healthMsg).getMessage();
	}
	
}
