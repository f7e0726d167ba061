/*
 * Sends a message to an HTTP target synchronously and returns the target's reply. The constructor
 * unwraps a BWTargetObject and calls initModel, which caches the rule manager and stores the
 * wrapped object's getOutPort methods on the BWTargetObject. sendToConnector either returns the
 * inherited sendToTarget result or resolves the URL from rule data, posts the message through
 * sendToHttp1 and puts the response bytes into the message. sendToHttp3 is another POST helper
 * that logs the request and response text.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.HTTPSync;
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
import com.vitria.msg.CommonMessages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class BWTargetHttpSync extends HTTPSync implements ITargetStarter {

	protected Object parent = null;
	protected BWTargetObject obj = null;
	/**
	 * This class's own rule manager, always reassigned in initModel; sendToConnector reads
	 * application, server and service from it.
	 */
	protected RuleCacheManager rMgr = null;
	/**
	 * true returns the inherited sendToTarget reply; false takes the local URL-building path
	 * below.
	 */
	private boolean useHttpLib = true;
	
	public BWTargetHttpSync(Object parent, String _projectName) throws RuleInterfaceException {
		super(parent, _projectName);

		// The cast requires a BWTargetObject; the wrapped object must be set before initModel
		// runs, because the trace line and the reflection both use it.
		this.obj = (BWTargetObject)parent;
		this.parent = obj.getObj();
		CommonMessages.logGenericTrace("-------------- constructor 2 -----------------------"+this.parent.getClass().getName());
		initModel();
	}

	@Override
	protected Message sendToConnector(Message msg, ApplicationInfo applicationInfo, Object target) throws TargetException {
		
		if (useHttpLib){
			
			return sendToTarget(msg, applicationInfo, target);
		}else{
		
		BWTargetObject obj = (BWTargetObject)target;

		Application application;
		Server server;
		byte[] msgData = null;
		
		DefaultLogger.logN("BWTargetHttpSync call.");
		
		try {

			// A failure in either lookup is reported as a common target error before the timeout
			// check.
			application = rMgr.getApplicatgion(applicationInfo.getAppId());
			server = rMgr.getServer(applicationInfo.getSvrId());
		
		} catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		
		byte[] responseBytes;
		try {
			

			// The remaining message timeout must exceed the target timeout, e.g. 20 - 25 = -5
			// throws a timeout error.
			if ((msg.getTimeout() - _targetTimeOut) <= 0) {
			  throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
			}
			
			String proxy = null;
			String single = null;
			
			//proxy
			proxy = application.getOnlineApplication().getProxyService();
			// A blank proxy is skipped, so the path comes only from a prefixed service name.
			if (proxy != null && proxy.trim().length() > 0) {
				single = proxy;
			}
			
			//svc
			Service svc = rMgr.getService(msg.getTgtSvcId());
			String svcName = svc.getSvcName();
			DefaultLogger.logN( "##proxyName["+proxy+"]" );
			DefaultLogger.logN( "##singleService["+ svcName+"]" );
			
			// Everything after the first colon becomes the path, e.g. "SERVICE:a:b" gives "a:b".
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
			
			// responseBytes is assigned only on success; every catch below throws, so it is always
			// set when the code after the try runs.
			responseBytes = sendToHttp1(obj, url, msgData);
	
		} catch (IllegalArgumentException e) {
			
			CommonMessages.logGenericTrace( "IllegalArgumentException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (IllegalAccessException e) {
			
			CommonMessages.logGenericTrace( "IllegalAccessException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (InvocationTargetException e) {
			
			CommonMessages.logGenericTrace( "InvocationTargetException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (UndeclaredThrowableException e) {
			
			// Unwraps the cause, so a target or connector error raised inside the call keeps its
			// own type instead of the generic wrapper.
			if (e.getCause() != null) {
				final Throwable cause = e.getCause();
				if (cause instanceof TargetConnectorException) {
					CommonMessages.logGenericTrace( "TargetConnectorException catch ---");
					throw (TargetConnectorException) cause;
				} else if (cause instanceof TargetException) {
					CommonMessages.logGenericTrace( "TargetException catch ---");
					throw (TargetException) cause;
				} else {
					CommonMessages.logGenericTrace( "TargetConnectorException new catch ---");
					throw new TargetConnectorException(ErrorCode.ONL_TARGET_COMMON, ExUtil.params(cause.getMessage()), cause);
				}
			}
			
			CommonMessages.logGenericTrace( "UndeclaredThrowableException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			
		} catch (Exception e) {
			
			CommonMessages.logGenericTrace( "Exception catch ---");
			// Rethrows target errors from sendToHttp1, such as the non-200 interface error,
			// unchanged; only other exceptions are wrapped as common errors.
			if (e instanceof TargetConnectorException) {
				throw (TargetConnectorException) e;
			}
			if (e instanceof TargetException) {
				throw (TargetException) e;
			}
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		
		// A 200 response with an empty body is still a failure; otherwise the reply replaces the
		// outgoing payload in the same message object.
		if (responseBytes.length == 0){
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, new String[]{"return data is null"});
		}else{
			msg.setMessage(responseBytes);
			return msg;
		}
		}
	}

	
	protected void initModel() throws RuleInterfaceException {

		// Unlike the inherited field, this reference is fetched on every initModel call.
		this.rMgr = RuleCacheManager.getInstance(_projectName);

		Class clazz = parent.getClass();
		Method[] allPublicMethods = clazz.getMethods();
		Vector methodVector = new Vector();
		
		for (int i = 0; i < allPublicMethods.length; i++) {
			// Collects every public method whose name contains getOutPort; a case-insensitive
			// getOutSource match is stored as the source method instead.
			if (allPublicMethods[i].getName().indexOf("getOutPort") != -1) {
				methodVector.add(allPublicMethods[i]);
			} else if (allPublicMethods[i].getName().equalsIgnoreCase("getOutSource")){
					obj.setSourceMethod(allPublicMethods[i]);
			}
				// After the last pass, the stored array holds all matches in the order getMethods
				// returned them.
				obj.setTargetMethod((Method[])methodVector.toArray(new Method[]{}));
		}
	}
	
	@Override
	public Object makePlatformInfo() {
		return this.obj;
	}

	private DocumentReference createPayLoad(ProcessModelContext context, byte[] data) throws Exception {
		DocumentReferenceFactory aDocumentReferenceFactory = (DocumentReferenceFactory)context.lookupLocal("java:system/CacheDocRefFactory");
		return aDocumentReferenceFactory.createDocument(data);
	}

	private byte[] sendToHttp1(BWTargetObject obj, String url, byte[] body) throws Exception {
		
		HashMap formData = new HashMap();
		Hashtable headers = new Hashtable();

		byte[] bodyMessage = body;
		Method method = obj.getTargetMethod(0);
		// The first stored getOutPort method is invoked with no arguments on the wrapped object
		// and must return an HTTPRequest, or the cast fails.
		HTTPRequest req = (HTTPRequest) (method.invoke(parent, null));
		headers.put("Content-Type", new String[] { "application/x-www-form-urlencoded" });
		
		String sendData = "";
		
		DefaultLogger.logN( "##send data with post method");
		StringBuilder data = new StringBuilder();
		data.append("data=");
		// The raw body follows the form key, decoded with the default charset, e.g. "x=1" becomes
		// "data=x=1".
		data.append(new String(bodyMessage));
		
		sendData = data.toString();
		HTTPResponse httpResp = req.httpPOST(url, headers, formData, createPayLoad(obj.getContext(), sendData.getBytes()));
		HTTPResponse resp = httpResp;
		int code = resp.getStatusCode();
		DefaultLogger.logN( "return from http request : "+code );
		
		// A non-200 status, e.g. 500, becomes an interface error carrying "return code is not
		// 200[500]".
		if (code != 200){
			StringBuilder sb = new StringBuilder();
			sb.append("return code is not 200["+code+"]");
			throw new TargetException(ErrorCode.ONL_TARGET_INTERFACE_ERROR, ExUtil.params(sb.toString()),  new HTTPConnectorException(sb.toString()));
		}
		
		// The buffer is sized from the payload's reported size, cast to int, and filled with a
		// single read.
		byte[] responseBytes = new byte[(int)(resp.getPayload().getSize())];
		resp.getPayload().getInputStream().read(responseBytes);
	
		return responseBytes;
	}
	
	/**
	 * Unlike sendToHttp1, this skips the status check, logs the full request and response text,
	 * and returns null rather than an empty array when the payload size is zero.
	 */
	private byte[] sendToHttp3(BWTargetObject obj, String url, byte[] b_holding) throws Exception {

		/*---------------------------------------*/
		/* Http Request                          */
		/*---------------------------------------*/	
		HTTPResponse responseTick = null;
		Hashtable map1 = new Hashtable();
		String requestVerificationData = "";
		requestVerificationData = "data="+new String(b_holding);

		map1.put("Content-Type", new String[]{"application/x-www-form-urlencoded"});
		
		Method method = obj.getTargetMethod(0);
		HTTPRequest req = (HTTPRequest)(method.invoke(parent, null));
		
		DocumentReferenceFactory aDocumentReferenceFactory = (DocumentReferenceFactory)obj.getContext().lookupLocal("java:system/CacheDocRefFactory");
		CommonMessages.logGenericTrace( "**** Ticket Request XML : " + requestVerificationData);
		DocumentReference aDocumentReference = aDocumentReferenceFactory.createDocument(requestVerificationData.getBytes());

		responseTick = req.httpPOST(url,map1,new HashMap(),aDocumentReference);
		DocumentReference returnDocReference = responseTick.getPayload();
		byte[] return_data = null;
		int i = (int)(returnDocReference.getSize());
		if ( i > 0 ) {			
			return_data = new byte[i];
			returnDocReference.getInputStream().read(return_data); 
			CommonMessages.logGenericTrace("**** Response XML content is:" + (new String(return_data)));
		}

		return return_data;
	}
}
