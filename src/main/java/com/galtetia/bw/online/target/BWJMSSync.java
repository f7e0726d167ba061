/*
 * Adapts a BW component into a synchronous target on the inherited Sync pattern. The constructor
 * unwraps the BWTargetObject, keeps its component as parent and runs initModel, which records the
 * component's source and out-port methods on the wrapper by reflection. process and processHealth
 * pass that wrapper to the inherited action and healthAction. sendToConnector resolves the
 * application, server and target service rules for a message and checks the remaining timeout. It
 * then logs the proxy and service names it finds and logs that sending is not implemented.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.Sync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.fc.data.DocumentReference;
import com.vitria.fc.data.DocumentReferenceFactory;
import com.vitria.msg.CommonMessages;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Vector;

/**
 * 
 * the model of IP only have one source and has multiple targets
 * 
 * external Senario: <br>
 * AC------->R------>PC <br>
 * 
 */

public class BWJMSSync extends Sync implements ITargetStarter {

	protected Object parent = null;
	protected BWTargetObject obj = null;

	public BWJMSSync(Object parent, String projName)throws RuleInterfaceException {
		super(projName);
		// parent must be a BWTargetObject; the class name of its wrapped component is logged
		// before initModel reflects over it.
		this.obj = (BWTargetObject) parent;
		this.parent = obj.getObj();
		CommonMessages.logGenericTrace("-------------- constructor 2 -----------------------" + this.parent.getClass().getName());
		this.initModel();
	}

	protected Message sendToConnector(Message message, ApplicationInfo appInfo,
			Object platformInfo) throws TargetException {
		byte[] msgObj = null;
		Application application = null;
		Server server = null;

		// get data of rule
		try {
			// Failures in either rule lookup are wrapped as ONL_TARGET_COMMON before any timeout
			// or service check takes place.
			application = this._rMgr.getApplicatgion(appInfo.getAppId());
			server = this._rMgr.getServer(appInfo.getSvrId());

		} catch (RuleInterfaceException e) {
			throw new TargetException(
					ErrorCode.ONL_TARGET_COMMON, e);
		}
		// Example: a message timeout of 3000 against a target timeout of 1000 leaves 2000 and goes
		// on; equal values leave 0 and raise ONL_TARGET_TIMEOUT, which the generic catch rethrows
		// unchanged.
		try {
			// calculate rest timeout
			if (message.getTimeout() - this._targetTimeOut <= 0)
				throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
			// The application's online settings supply an optional proxy service name, which is
			// only logged below and may be printed as null.
			String proxyName = application.getOnlineApplication()
					.getProxyService();
			if (proxyName != null) {
				proxyName.trim().length();
			}
			// target service
			Service service = this._rMgr.getService(message.getTgtSvcId());
			String singleService = service.getSvcName();
			DefaultLogger.logN("##proxyName[" + proxyName + "]");
			DefaultLogger.logN("##singleService[" + singleService + "]");
			// SERVICE:HelloService.LoginService.login
			// SERVICE:LoginService.login
			// SERVICE:EaiEchoService.Default_c.echo
			if (singleService != null && singleService.startsWith("SERVICE:")) {
				// For a name such as SERVICE:LoginService.login the text after the first colon,
				// LoginService.login, is logged as the target service; names without the prefix
				// are logged only as singleService.
				String tempSvc = singleService.substring(singleService
						.indexOf(':') + 1);
				DefaultLogger.logN("##target service[" + tempSvc + "]");
			}

			// connection settings and payload are read but not sent yet
			server.getIpAddress();
			application.getPort();
			message.getMessage();
			DefaultLogger.logE("Not implement yet.");
		} catch (IllegalArgumentException e) {
			CommonMessages.logGenericTrace("IllegalArgumentException catch ---");
			throw new TargetException(
					ErrorCode.ONL_TARGET_COMMON, e);
		}catch (UndeclaredThrowableException e) {
			// The cause of an UndeclaredThrowableException is unwrapped so
			// TargetConnectorException and TargetException keep their type; any other cause
			// becomes a TargetConnectorException with its message.
			if(e.getCause() != null){
				Throwable se = e.getCause();
				if(se instanceof TargetConnectorException){
					CommonMessages.logGenericTrace("TargetConnectorException catch ---");
					throw (TargetConnectorException)se;
				}else if(se instanceof TargetException){
					CommonMessages.logGenericTrace("TargetException catch ---");
					throw (TargetException)se;
				}else{
					CommonMessages.logGenericTrace("TargetConnectorException new catch ---");
					throw new TargetConnectorException(
							ErrorCode.ONL_TARGET_COMMON,
							ExUtil.params(se.getMessage()),
							se);
				}
			}
			CommonMessages.logGenericTrace("UndeclaredThrowableException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,e);
		}catch (Exception e) {
			// Exceptions raised inside the try, including the timeout TargetException, keep their
			// type; all others become ONL_TARGET_COMMON.
			CommonMessages.logGenericTrace("Exception catch ---");
			if(e instanceof TargetConnectorException)
				throw (TargetConnectorException)e;
			if(e instanceof TargetException)
				throw (TargetException)e;
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,e);
		}
		
		if (msgObj.length == 0)
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,
					new String[]{"return data is null"});
		
		// end setting result
		message.setMessage(null);
		return message;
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
			// The scan matches the other BW targets: names containing getOutPort collect as
			// targets, and getOutSource in any case sets the source. The target array is stored
			// again after every method.
			if (ms[i].getName().indexOf("getOutPort") != -1) {
				vecMethod.add(ms[i]);
			}else if (ms[i].getName().equalsIgnoreCase("getOutSource") ){
				this.obj.setSourceMethod(ms[i]);
			}

			Method[] mt = (Method[]) vecMethod.toArray(new Method[0]);

			this.obj.setTargetMethod(mt);
		}
	}

	
	/**
	 * must implement
	 * 
	 */
	public Object makePlatformInfo() {
		return this.obj;
	}

	
	/**
	 * must implement
	 * 
	 */
	public byte[] process(byte[] in, boolean isConverted, String orgId) {
		// isConverted is ignored here as well; orgId and the wrapper go to the inherited action.
		return action(makePlatformInfo(), in, orgId);
	}

	/**
	 * must implements
	 * call health request API
	 * 
	 */
	public byte[] processHealth(HealthCheckRequest healthRequest) {

		return healthAction(makePlatformInfo(), healthRequest).getMessage();
	}

	private DocumentReference createPayLoad(ProcessModelContext context,
			byte[] payLoad) throws Exception {
		// Looks up the document reference factory under java:system/CacheDocRefFactory in the
		// process context and lets it wrap the bytes; the lookup must return that factory type or
		// the cast fails.
		DocumentReferenceFactory factory = (DocumentReferenceFactory) context
				.lookupLocal("java:system/CacheDocRefFactory");
		return factory.createDocument(payLoad);
	}

	
	
}
