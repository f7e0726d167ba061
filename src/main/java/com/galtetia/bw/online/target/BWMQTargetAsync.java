/*
 * Adapts a BW component into an asynchronous MQSeries target on the inherited ASync pattern. The
 * constructor unwraps the BWTargetObject and runs initModel, which records the component's
 * out-port and source methods on the wrapper. For each message, sendToConnector resolves the
 * application and server rules, checks the port, and calls the first out-port method on the
 * component to get an MQSeries event object. It hands that object, the payload and the route info
 * to MQSender, and maps failures to socket, timeout or common error codes. asyncRetry aborts the
 * wrapper's current transaction context.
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
import com.galtetia.online.target.pattern.ASync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.connectors.framework.common.ConnectorException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Vector;

import vtMQSeries.mqSeriesEventsWithRouteInfo;
import vtMQSeries.property;

/**
 * 
 * Async
 * MQSeries Target for Async
 * 
 */

public class BWMQTargetAsync extends ASync implements ITargetStarter {

	protected Object parent = null;
	protected BWTargetObject obj = null;

	public BWMQTargetAsync(Object parent, String projName)
			throws RuleInterfaceException {
		super(projName);
		this.obj = (BWTargetObject) parent;
		this.parent = obj.getObj();
		this.initModel();
	}

	/**
	 * 
	 * must implement
	 * 
	 */
	protected Message sendToConnector(Message message, ApplicationInfo appInfo,
			Object platformInfo) throws TargetException {
		// platformInfo is the BWTargetObject returned by makePlatformInfo; unlike the JMS targets,
		// rule lookup failures here surface as TargetConnectorException.
		BWTargetObject mqseriesObject = (BWTargetObject) platformInfo;
		Application application = null;
		Server server = null;
		String entireURL = "";
		
		try {
			
			application = this._rMgr.getApplicatgion(appInfo.getAppId());
			server = this._rMgr.getServer(appInfo.getSvrId());
			
		} catch (Exception e) {
			throw new TargetConnectorException(ErrorCode.ONL_TARGET_COMMON, e);
		}		
		try {
			
			// entireURL joins host and port, so mqhost and 1414 give mqhost:1414, and it is reused
			// in every error message; it stays empty if getIpAddress fails.
			String address = server.getIpAddress();
			int port = application.getPort();
			entireURL = address + ":" + port;
			
			byte[] payload = message.getMessage();
			// Index 0 is the first method whose name contains getOutPort, in the order getMethods
			// returned them.
			Method targetSource = mqseriesObject.getTargetMethod(0);

			// The payload is logged as text in the platform default charset before the port is
			// checked.
			DefaultLogger.logN(new String(payload));
			/**
			 * check port
			 */
			if(port<=0 ){
				DefaultLogger.logE("port is " + port);
				throw new TargetException(ErrorCode.ONL_INVALID_TGT_PORT_NUMBER,ExUtil.params(port));
			}
				
			DefaultLogger.logN("send request to "+ address +":"+port);
				// set info
			
			String URLString = message.getTgtSvcId();
			
			// send message
			mqSeriesEventsWithRouteInfo objMsg = (mqSeriesEventsWithRouteInfo)targetSource.invoke(parent, null);
			// The target service id serves as the URL for createInfo, and the out-port method,
			// invoked with no arguments, supplies the event object to send. No reply is read, so a
			// successful send returns null.
			MQSender.send(new property[]{},payload , MQSender.createInfo(application, server, URLString), objMsg);
			return null;
		} catch (IllegalArgumentException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		} catch (IllegalAccessException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}catch (InvocationTargetException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}catch (TargetException e) {
			DefaultLogger.logE(e, "TargetException catch ---");
			throw e;
		}catch(Exception e){
			DefaultLogger.logE(e, "Exception catch ---");
				// Connector failures are sorted by type: a socket timeout becomes
				// ONL_TARGET_TIMEOUT with the URL. After Utility.findCause, a linked
				// SocketException or a ConnectException cause becomes SOC_CONNECT_FAIL.
				if(e instanceof ConnectorException){
					ConnectorException ce = (ConnectorException)e;
					Throwable cce = ce.getLinkedException();
					if(e instanceof ConnectException){
						throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,ExUtil.params(entireURL,cce.getMessage()),e);
					}
				}else if(e instanceof ISMSocketTimeoutException){
					throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT,ExUtil.params(entireURL,e.getMessage()));
				}
					
				Throwable cause = Utility.findCause(e);
				if(cause!=null){
					DefaultLogger.logE("socket connection error class : " + cause.getClass().getName());
					DefaultLogger.logE("SocketConnectorHandler : cause : " + cause.getMessage());
					if(e instanceof ISMSocketConnectorException){
						ConnectorException ce = (ConnectorException)e;
						Throwable cce = ce.getLinkedException();
						if(cce instanceof SocketException){
							throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,ExUtil.params(entireURL,cce.getMessage()),cce);
						}
					}
					if(e instanceof ISMSocketTimeoutException){
							throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT,ExUtil.params(entireURL));
					}
					if(cause instanceof ConnectException){
						throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL,ExUtil.params(entireURL,cause.getMessage()),e);
					}
					// Any other cause gives SOC_COMMON with the cause's message; when no cause is
					// found, the exception's own message is used instead.
					throw new TargetException(ErrorCode.SOC_COMMON,ExUtil.params(entireURL,cause.getMessage()));
				}
				throw new TargetException(ErrorCode.SOC_COMMON,ExUtil.params(entireURL,e.getMessage()));
				
			}
		
	}
	/**
	 * must implement
	 * 
	 */
	protected void initModel() throws RuleInterfaceException {
		// The rule cache manager is fetched for the project name only while the field is still
		// null.
		if (this._rMgr == null) {
			this._rMgr = RuleCacheManager.getInstance(_projectName);
		}
		Method[] ms = this.parent.getClass().getMethods();
		Vector vecMethod = new Vector();
		for (int i = 0; i < ms.length; i++) {
			// Methods whose names contain getOutPort are collected as targets, and sendToConnector
			// uses only the first; getOutSource in any case is recorded as the source.
			if (ms[i].getName().indexOf("getOutPort") != -1) {
				vecMethod.add(ms[i]);
			}else if (ms[i].getName().equalsIgnoreCase("getOutSource") ){
				this.obj.setSourceMethod(ms[i]);
			}

			Method[] mt = (Method[]) vecMethod.toArray(new Method[0]);

			this.obj.setTargetMethod(mt);
		}
	}
	
	public Object makePlatformInfo() {
		return this.obj;
	}
	
	/**
	 * The wrapper goes to the inherited action as platform info; isConverted is ignored.
	 */
	public byte[] process(byte[] in, boolean isConverted, String orgId) throws Exception {
		return action(makePlatformInfo(), in, orgId);
	}
	
	public byte[] processHealth(
			com.galtetia.health.HealthCheckRequest healthRequest) {
		return healthAction(makePlatformInfo(), healthRequest).getMessage();
	}

	/**
	 * Logs whether the wrapper and its context exist, then aborts the context's current
	 * transaction. It neither resends msgObj nor uses orgId. A null wrapper or context, or a
	 * failing abort, is logged and ends as a TargetException.
	 */
	public void asyncRetry(String orgId, byte[] msgObj) throws TargetException {
		try{
			DefaultLogger.logN("Async Retry Started +++++++++++++++++++++++++++++++++++++++++++++");
			DefaultLogger.logN("obj == null ? " + (this.obj==null?"NULL":this.obj.toString()));
			if(this.obj!=null){
				DefaultLogger.logN("obj.getContext() == null ? " + (this.obj.getContext()==null?"NULL":this.obj.getContext().toString()));
			}
			try{
				obj.getContext().abort();
			}catch(Exception ex){
				DefaultLogger.logE(ex, "failed to set current transaction rollback.");
				throw ex;
			}
			DefaultLogger.logN("aborted current transaction");
		}catch(Exception e){
			throw new TargetException(e);
		}
	}
}
