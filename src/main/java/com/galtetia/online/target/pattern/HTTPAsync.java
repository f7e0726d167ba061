/*
 * Sends a request message to a target over HTTP or HTTPS without waiting on a reply it can return.
 * It serves as the HTTP form of ASync for targets. process and processHealth pass the stored
 * platform object to the inherited action and healthAction, and sendToTarget implements ASync's
 * abstract send step. sendToTarget loads the application, server and web application from the rule
 * cache. It takes host, port and path from fields the target parser exposes, or else from those
 * rule entries, then posts the message body with the message's own timeout. The response is only
 * logged.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParserExt;
import com.galtetia.common.util.SeedManager;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.util.http.HttpLib;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.application.WebApplication;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * <pre>
 * ISM5
 * com.galtetia.online.target.pattern
 * <b>HTTPAsync.java</b>
 * </pre>
 * 
 * <br>설  명 : Online target sending module using HTTP and ASYNC method
 */
public abstract class HTTPAsync extends ASync implements ITargetStarter {

	/**
	 * Set by the constructor and overwritten by each sendToTarget call, so process and
	 * processHealth use whatever platform object this instance last received.
	 */
	private Object platformInfo = null;
	/**
	 * <pre>
	 * Constructor 
	 * 설  명 : Constructor 
	 * </pre>
	 * @param platformInfo Plarform information
	 * @param resourceName Rule resource name
	 * @throws RuleInterfaceException Rule interface exception
	 */
	public HTTPAsync(Object platformInfo, String resourceName) throws RuleInterfaceException {
		super(resourceName);
		this.platformInfo = platformInfo;
		// The rule cache manager is fetched here only when the parent constructor left _rMgr
		// unset; every lookup in sendToTarget goes through it.
		if (_rMgr == null) _rMgr = RuleCacheManager.getInstance(resourceName);
	}	
	
	/**
	 * <pre>
	 * makePlatformInfo
	 * 설  명 : Upper layer resoponsibility
	 * </pre>
	 */
	public Object makePlatformInfo() {
		return platformInfo;
	}
	
	/**
	 * <pre>
	 * process
	 * 설  명 : ITargetStarter's process.
	 * </pre>
	 * @param data Message
	 * @param l_commit Flag for commit
	 * @param name Rule resource name
	 * @return Returning data from the Target
	 * @throws Exception Exception
	 * @see com.galtetia.online.target.ITargetStarter#process(byte[], boolean, java.lang.String)
	 */
	public byte[] process(byte[] data, boolean l_commit, String name) throws Exception {
		// Passes the stored platform object, not anything taken from data; l_commit plays no part
		// in the call.
		return action(makePlatformInfo(), data, name);
	}

	/**
	 * <pre>
	 * processHealth
	 * 설  명 : Upper layer responsibility
	 * </pre>
	 * @param hreq Health check request
	 * @return Health check response data, or an empty array when there is none
	 */
	public byte[] processHealth(HealthCheckRequest hreq) {
		Message resMsg = null;
		
		// A missing health response becomes an empty byte array, so callers get an array rather
		// than null.
		if ((resMsg = healthAction(platformInfo, hreq)) == null) return "".getBytes();
		return resMsg.getMessage();
	}
	
	/**
	 * <pre>
	 * sendToTarget
	 * 설  명 : ASync's abstract method
	 * </pre>
	 * @param reqMsg Request message
	 * @param applInfo Application information
	 * @param platformInfo Platform information
	 * @throws TargetException Target sending exception
	 * @see com.galtetia.online.target.pattern.ASync#sendToTarget(com.galtetia.common.message.Message, com.galtetia.rule.entity.system.ApplicationInfo, java.lang.Object)
	 */
	protected void sendToTarget(Message reqMsg, ApplicationInfo applInfo, Object platformInfo) throws TargetException {
		// Overwriting the field makes later process and processHealth calls on this instance reuse
		// this platform object.
		this.platformInfo = platformInfo;
		Application appl = null;
		Server server = null;
		WebApplication httpAppl = null; 
		try {
			// A RuleInterfaceException from these lookups is reported as ONL_ROUTE_COMMON, which
			// keeps routing failures apart from the ONL_TARGET_COMMON used for send failures
			// below.
			appl = _rMgr.getApplicatgion(applInfo.getAppId());
			server = _rMgr.getServer(applInfo.getSvrId());
			httpAppl = appl.getWebApplication();
			server.getIpAddress();
			appl.getPort();
			// Protocol, key settings and the default proxy and health paths all come from the web
			// application, so the call stops with ONL_TARGET_INTERFACE_ERROR when it is absent.
			if (httpAppl == null) {
				throw new TargetException(ErrorCode.ONL_TARGET_INTERFACE_ERROR, new IllegalStateException("web application is null."));
			}
		} catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_ROUTE_COMMON, e);
		}
		
		String sIP = null;
		int sPort = -1;
		String resource = null;
				
		byte[] resData = null;
		try {
			int timeout = reqMsg.getTimeout();
			// A zero or negative timeout is rejected before any connection is made; the Exception
			// catch below rethrows this TargetException as it is.
			if (timeout <= 0) {
				throw new TargetException(ErrorCode.ONL_TIMEOUT_INVALID_VALUE, ExUtil.params(timeout));
			}
			
			// With an extended parser, the message is first tagged with the target system id. Then
			// TARGET_IP, TARGET_PORT and TARGET_SERVICE are read from it, and each one overrides
			// the rule value only when it is non-blank, or positive for the port.
			if (_targetParser != null && _targetParser instanceof IParserExt) {
				
				((IParserExt)_targetParser).set(reqMsg, "TARGET_SYSTEM", applInfo.getSystemId());
				
				String tmpSvcName = null;
				String tmpIp = (String)((IParserExt)_targetParser).get(reqMsg, "TARGET_IP");
				Integer tmpPort = (Integer)((IParserExt)_targetParser).get(reqMsg, "TARGET_PORT");
				String tmpService = (String)((IParserExt)_targetParser).get(reqMsg, "TARGET_SERVICE");
	
				// A null or whitespace-only TARGET_IP falls back to the server entry's address.
				if (tmpIp == null || tmpIp.trim().length() <= 0) {
					sIP = server.getIpAddress();
				} else {
					sIP = tmpIp;
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] ASYNC Dynamic target address [").append(tmpIp).append("]").toString());
					}
				}
				
				// For example, a TARGET_PORT of null or 0 uses the application's configured port,
				// while 8443 is used as given.
				if (tmpPort == null || tmpPort.intValue() <= 0) {
					sPort = appl.getPort();
				} else {
					sPort = tmpPort.intValue();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] ASYNC Dynamic target port [").append(sPort).append("]").toString());
					}
				}
				
				if (tmpService != null && tmpService.trim().length() > 0) {
					tmpSvcName = tmpService.trim();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] ASYNC Dynamic target service[").append(tmpSvcName).append("]").toString());
					}
				} else {
					tmpService = reqMsg.getTgtSvcId() == null ? null : _rMgr.getService(reqMsg.getTgtSvcId()).getSvcName(); //Target service name, none for a health check
					// Only rule service names with the SERVICE: prefix supply a path, taken from
					// the text after the first colon, so SERVICE:orders gives orders. Any other
					// name is ignored in favour of the web application's proxy service, or its
					// health service when the message has no target service id.
					if (tmpService != null && tmpService.startsWith("SERVICE:")) {
						tmpSvcName = tmpService.substring(tmpService.indexOf(':') + 1);

						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] target rule service[").append(tmpSvcName).append("]").toString());
						}
					} else {
						tmpSvcName = reqMsg.getTgtSvcId() == null ? httpAppl.getHealthService() : httpAppl.getProxyService();
					}
				}
				resource = tmpSvcName;
				
			} else {
				// Without an extended parser, the rule entries alone decide host and port, and the
				// path follows the same SERVICE: prefix rule.
				sIP = server.getIpAddress();
				sPort = appl.getPort();
				
				String tmpService = reqMsg.getTgtSvcId() == null ? null : _rMgr.getService(reqMsg.getTgtSvcId()).getSvcName(); //Target service name, none for a health check
				if (tmpService != null && tmpService.startsWith("SERVICE:")) {
					tmpService = tmpService.substring(tmpService.indexOf(':') + 1);
					
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] target rule service[").append(tmpService).append("]").toString());
					}
				} else {
					tmpService = reqMsg.getTgtSvcId() == null ? httpAppl.getHealthService() : httpAppl.getProxyService();
				}
				resource = tmpService;
			}
	
			// Guarantees a leading slash, so orders becomes /orders while /orders is left as it
			// is.
			if (!resource.startsWith("/")) resource = new StringBuilder().append("/").append(resource).toString();
	
			String callURL = null;
			int protocol = httpAppl.getProtocol();
			String http = "http://";
			// A protocol value of 1 selects the https scheme and the client-key post below; any
			// other value uses plain http.
			if (protocol == 1) {
				http = "https://";
			}
	
			// Scheme, host, a colon, port and path are joined as they are; for example, port 8080
			// and path /orders end the URL with :8080/orders.
			callURL = new StringBuilder().append(http).append(sIP).append(":").append(sPort).append(resource).toString();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] target URL[").append(callURL).append("] Timeout[").append(timeout).append("] async").toString());
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				// At verbose level, the whole request body is logged, decoded with the platform
				// default charset.
				DefaultLogger.logV(new StringBuilder("[").append(reqMsg.getGid()).append("] [").append(new String(reqMsg.getMessage())).append("]").toString());
			}
	
			if (protocol == 1) {
				String keyPath = httpAppl.getPrivateKey();
				String keyPass = httpAppl.getPassPhrase();
				// A missing passphrase is sent as an empty string. Only a non-empty one is first
				// passed through SeedManager.applPassword.
				if (keyPass == null) keyPass = "";
				if (keyPass != null && keyPass.length() > 0) {
					keyPass = SeedManager.applPassword("d", keyPass);
				}
				resData = HttpLib.doHttpsPost(callURL, keyPath, keyPass, reqMsg.getMessage(), timeout);
			} else {
				resData = HttpLib.doHttpPost(callURL, reqMsg.getMessage(), timeout);
			}
			// The response bytes are only logged here, because this method returns nothing to the
			// caller.
			if (resData != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] target receive data : ").append(resData.length).toString());
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(new StringBuilder("[").append(reqMsg.getGid()).append("][").append(resData.length).append("][").append(new String(resData)).append("]").toString());
				}
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder("[").append(reqMsg.getGid()).append("] target receive data null").toString());
				}
				// A null response counts as a finished send, not an error.
				return;
			}

		}
		catch (IllegalArgumentException e) {
			// An IllegalArgumentException from building or posting the request is wrapped as
			// ONL_TARGET_COMMON.
			DefaultLogger.logN("IllegalArgumentException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		catch (java.lang.reflect.UndeclaredThrowableException e) {
			// Unwraps the cause, so a TargetConnectorException or TargetException reaches the
			// caller as itself. Any other cause becomes a TargetConnectorException with code -1
			// that carries the cause's message. An exception with no cause is wrapped as
			// ONL_TARGET_COMMON.
			Throwable tte = null;
			if (e.getCause() != null) {
				tte = e.getCause();
				if (tte instanceof TargetConnectorException) {
					DefaultLogger.logE("TargetConnectorException catch ---");
					throw (TargetConnectorException) tte;
				} else if (tte instanceof TargetException) {
					DefaultLogger.logE("TargetException catch ---");
					throw (TargetException) tte;
				} else {
					DefaultLogger.logE("TargetConnectorException new catch ---");
					throw new TargetConnectorException(-1, ExUtil.params(tte.getMessage()), tte);
				}
			} else {
				DefaultLogger.logE("UndeclaredThrowableException catch ---");
				throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
			}
		}
		catch (Exception e) {
			// Target exceptions thrown inside the try, such as the timeout rejection, pass through
			// unchanged; any other exception is wrapped as ONL_TARGET_COMMON.
			DefaultLogger.logE(e, "Exception catch ---");
			if (e instanceof TargetConnectorException) {
				throw (TargetConnectorException) e;
			}
			else if (e instanceof TargetException) {
				throw (TargetException) e;
			}
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}

		return;
	}

}
