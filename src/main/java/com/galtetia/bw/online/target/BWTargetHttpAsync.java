/*
 * Posts an outgoing message to an HTTP target as an asynchronous call. The constructor unwraps a
 * BWTargetObject and calls initModel, which uses reflection to find the wrapped object's public
 * getOutPort methods and store them back on the BWTargetObject. sendToConnector then either hands
 * off to the inherited sendToTarget or builds a URL from the rule cache and calls sendToHttp1.
 * sendToHttp1 invokes the first stored getOutPort method to get an HTTPRequest and POSTs the body
 * as a form field. asyncRetry aborts the current process transaction.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.HTTPAsync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.connectors.http.HTTPConnectorException;
import com.vitria.connectors.http.types.HTTPRequest;
import com.vitria.connectors.http.types.HTTPResponse;
import com.vitria.fc.data.DocumentReference;
import com.vitria.fc.data.DocumentReferenceFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class BWTargetHttpAsync extends HTTPAsync{
	
	/**
	 * The object wrapped by the BWTargetObject; its getOutPort methods are invoked by reflection
	 * on this instance to obtain the HTTPRequest for each send.
	 */
	protected Object parent = null;
	protected BWTargetObject obj = null;
	/**
	 * Selects the send path: true delegates to the inherited sendToTarget, false resolves the URL
	 * here and posts through sendToHttp1.
	 */
	private boolean useHttpLib = true;
	
	
	/**
	 * The parent argument must be a BWTargetObject or the cast throws ClassCastException;
	 * this.parent must be set before initModel, because initModel reflects on it.
	 */
	public BWTargetHttpAsync(Object parent, String _projectName) throws RuleInterfaceException {
		super(parent, _projectName);
		this.obj = (BWTargetObject)parent;
		this.parent = obj.getObj();
		initModel();		
	}
	
	@Override
	protected Message sendToConnector(Message msg, ApplicationInfo applicationInfo, Object target) throws TargetException {
		
		if (useHttpLib){
			// Whatever sendToTarget produces, the caller receives null from this branch.
			sendToTarget(msg, applicationInfo, target);
			return null;
		}else{
		
			BWTargetObject obj = (BWTargetObject)target;
		Application application;
		Server server;
		byte[] msgData = null;
		
		DefaultLogger.logN("BWTargetHttpAsync call.");
		
		try {

			// Both the application and the server come from the rule cache; a lookup failure is
			// wrapped as a common target error before any network work.
			application = _rMgr.getApplicatgion(applicationInfo.getAppId());
			server = _rMgr.getServer(applicationInfo.getSvrId());
			
		} catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		
		try {

			// At least one unit of message timeout must remain after the target timeout is
			// reserved, e.g. 30 - 30 = 0 fails with a timeout error.
			if ((msg.getTimeout() - _targetTimeOut) <= 0) {
			  throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
			}
			
			String proxy = null;
			String single = null;
			
			//proxy
			proxy = application.getOnlineApplication().getProxyService();
			// A non-blank proxy service becomes the default URL path; a blank or whitespace-only
			// one is ignored.
			if (proxy != null && proxy.trim().length() > 0) {
				single = proxy;
			}
			
			//svc
			Service svc = _rMgr.getService(msg.getTgtSvcId());
			String svcName = svc.getSvcName();
			DefaultLogger.logN( "##proxyName["+proxy+"]" );
			DefaultLogger.logN( "##singleService["+ svcName+"]" );
			
			// A service name with the SERVICE: prefix overrides the proxy, e.g. "SERVICE:orders"
			// gives the path "orders".
			if (svcName != null && svcName.startsWith("SERVICE:")){
				int idx = svcName.indexOf(':');
				single = svcName.substring(idx+1);
				DefaultLogger.logN( "##target service["+ single+"]" );
			}
			
			String address = server.getIpAddress();
			int port = application.getPort();
			msgData = msg.getMessage();
			
			String url = "http://"+address+":"+port+"/"+single;
			DefaultLogger.logN( "##target url["+ url+"]" );
			
			sendToHttp1(obj, url, msgData);
	
		} catch (IllegalArgumentException e) {
			
			DefaultLogger.logE( "IllegalArgumentException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (IllegalAccessException e) {
			
			DefaultLogger.logE( "IllegalAccessException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (InvocationTargetException e) {
			
			DefaultLogger.logE( "InvocationTargetException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (UndeclaredThrowableException e) {
			
			// Unwraps the cause, so connector and target errors keep their own type; any other
			// cause becomes a TargetConnectorException that carries its message.
			if (e.getCause() != null) {
				final Throwable cause = e.getCause();
				if (cause instanceof TargetConnectorException) {
					DefaultLogger.logE( "TargetConnectorException catch ---");
					throw (TargetConnectorException) cause;
				} else if (cause instanceof TargetException) {
					DefaultLogger.logE( "TargetException catch ---");
					throw (TargetException) cause;
				} else {
					DefaultLogger.logE( "TargetConnectorException new catch ---");
					throw new TargetConnectorException(ErrorCode.ONL_TARGET_COMMON, ExUtil.params(cause.getMessage()), cause);
				}
			}
			
			DefaultLogger.logE( "UndeclaredThrowableException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (Exception e) {
			
			DefaultLogger.logE( "Exception catch ---");
			// Keeps connector failures and target errors such as 1036 or the 1039 status error
			// from sendToHttp1 distinct from generic 1040 target errors.
			if (e instanceof TargetConnectorException) {
				throw (TargetConnectorException) e;
			}
			if (e instanceof TargetException) {
				throw (TargetException) e;
			}
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}

		// In this branch the response body returned by sendToHttp1 is discarded and the message is
		// returned with its payload cleared.
		msg.setMessage(null);
		return msg;
		}
	}

	/**
	 * The rule manager is inherited and fetched only if still null; the method list is read from
	 * the wrapped object, not from the BWTargetObject.
	 */
	protected void initModel() throws RuleInterfaceException {

		if (_rMgr == null) {
			_rMgr = RuleCacheManager.getInstance(_projectName);
		}

		Class clazz = parent.getClass();
		Method[] allPublicMethods = clazz.getMethods();
		Vector methodVector = new Vector();
		
		for (int i = 0; i < allPublicMethods.length; i++) {
			// Any name containing getOutPort matches, e.g. getOutPort1; getOutSource is matched
			// case-insensitively and is stored as the source method.
			if (allPublicMethods[i].getName().indexOf("getOutPort") != -1) {
				methodVector.add(allPublicMethods[i]);
			} else if (allPublicMethods[i].getName().equalsIgnoreCase("getOutSource")){
				obj.setSourceMethod(allPublicMethods[i]);
			}
				// Once the loop ends, the stored array holds every matching method in the order
				// getMethods returned them.
				obj.setTargetMethod((Method[])methodVector.toArray(new Method[]{}));
		}
	
	
	}

	@Override
	public Object makePlatformInfo() {
		return this.obj;
	}

	@Override
	public byte[] process(byte[] msgData, boolean tcpRequest, String inMsgId) throws Exception {
		// The BWTargetObject is the platform info passed to the inherited action.
		return this.action(makePlatformInfo(), msgData, inMsgId);
	}

	@Override
	public byte[] processHealth(HealthCheckRequest request) {
		return this.healthAction(makePlatformInfo(), request).getMessage();
	}

	@Override
	public void asyncRetry(String msgId, byte[] bytes) throws TargetException {
		// Any failure, including a NullPointerException when obj or its context is null, is
		// wrapped in a TargetException.
		try{
			DefaultLogger.logN("Async Retry Started +++++++++++++++++++++++++++++++++++++++++++++");
			DefaultLogger.logN("obj == null ? "+((obj == null)? "NULL" : obj.toString()));
			if (obj!= null)
				DefaultLogger.logN("obj.getContext() == null ? "+((obj.getContext() == null)? "NULL" : obj.getContext().toString()));
			
			try{
				obj.getContext().abort();
			}catch (Exception e){
				DefaultLogger.logE(e, "failed to set current transaction rollback.");
				throw e;
			}
			
			DefaultLogger.logN("aborted current transaction");
			
		}catch (Exception e){
			throw new TargetException(e);
			
		}
		
	}
	
	private byte[] sendToHttp1(BWTargetObject obj, String url, byte[] bodyMessage) throws Exception {
		HashMap formData = new HashMap();
		Hashtable headers = new Hashtable();

		// Index 0 is whichever getOutPort method getMethods listed first; with no matching method
		// this throws ArrayIndexOutOfBoundsException.
		Method method = obj.getTargetMethod(0);
		HTTPRequest req = (HTTPRequest) (method.invoke(parent, null));
		headers.put("Content-Type", new String[] { "application/x-www-form-urlencoded" });
		
		String sendData = "";
		
		DefaultLogger.logN( "##send data with post method");
		StringBuilder data = new StringBuilder();
		data.append("data=");
		// The body is decoded with the platform default charset and placed after the form key, so
		// "abc" is sent as "data=abc".
		data.append(new String(bodyMessage));
		
		sendData = data.toString();
		HTTPResponse httpResp = req.httpPOST(url, headers, formData, createPayLoad(obj.getContext(), sendData.getBytes()));
		HTTPResponse resp = httpResp;
		int code = resp.getStatusCode();
		DefaultLogger.logN( "return from http request : "+code );
		
		// Any status other than 200, e.g. 404, throws an interface error whose text is "return
		// code is not 200[404]".
		if (code != 200){
			StringBuilder sb = new StringBuilder();
			sb.append("return code is not 200["+code+"]");
			throw new TargetException(ErrorCode.ONL_TARGET_INTERFACE_ERROR, ExUtil.params(sb.toString()),  new HTTPConnectorException(sb.toString()));
		}
		
		// The buffer is sized from the payload's reported size, cast to int, and filled with one
		// read call.
		byte[] responseBytes = new byte[(int)(resp.getPayload().getSize())];
		resp.getPayload().getInputStream().read(responseBytes);
		
		return responseBytes;
	}
	
	private DocumentReference createPayLoad(ProcessModelContext context, byte[] data) throws Exception {
		// The document factory is looked up by its local name in the process context and wraps the
		// bytes as the POST payload.
		DocumentReferenceFactory aDocumentReferenceFactory = (DocumentReferenceFactory)context.lookupLocal("java:system/CacheDocRefFactory");
		return aDocumentReferenceFactory.createDocument(data);
	}

}
