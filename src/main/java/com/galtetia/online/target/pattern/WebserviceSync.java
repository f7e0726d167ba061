/*
 * Sends a request Message to a web service and wraps the reply in a new Message. sendToConnector
 * looks up the application, server and service through _rMgr, builds an endpoint from the
 * protocol, server IP address, port and service path, and calls the Axis2 client. Failures are
 * reported as TargetException or TargetConnectorException. process and processHealth hand the
 * stored platform info to action and healthAction; each send replaces that stored value.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.util.ws.WsClient_Axis2;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.application.WebApplication;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.lang.reflect.UndeclaredThrowableException;

public class WebserviceSync extends Sync implements ITargetStarter {
	private Object _platformInfo = null;

	public WebserviceSync(Object platformInfo, String clientClassName)
			throws RuleInterfaceException {
		super(clientClassName);

		this._platformInfo = platformInfo;
	}

	@Override
	protected Message sendToConnector(Message msg, ApplicationInfo system,
			Object platformInfo) throws TargetException {

		this._platformInfo = platformInfo;

		byte[] rspMsg = null;
		Application app = null;
		Server svr = null;

		String className = null;

		int port = 0;

		WebApplication web = null;

		try {
			app = _rMgr.getApplicatgion(system.getAppId());
			svr = _rMgr.getServer(system.getSvrId());

			web = app.getWebApplication();
			// className receives the server's IP address, which becomes the host part of the
			// endpoint.
			className = svr.getIpAddress();
			port = app.getPort();

			if (web == null) {
				throw new TargetException(ErrorCode.ONL_ROUTE_COMMON,
						new IllegalStateException("web application is null."));
			}
		} catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_ROUTE_COMMON, e);
		}

		String path = null;

		try {
			// The message timeout must stay above the target timeout; for example 30 against 30
			// gives 0 and fails before the service is looked up.
			if (msg.getTimeout() - this._targetTimeOut <= 0) {
				throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
			}

			Service service = null;

			String proxyPath = web.getProxyService();

			service = _rMgr.getService(msg.getTgtSvcId());

			// A null or blank service path falls back to the application's proxy service path.
			if ((path = service.getWebService().getPath()) == null
					|| path.trim().length() == 0)
				path = proxyPath;

			// Example: "svc/echo" becomes "/svc/echo", so the path joins directly after the port.
			if (!path.startsWith("/"))
				path = "/" + path;

			int prot = web.getProtocol();

			String protocol = "http://";
			if (prot == 1)
				protocol = "https://";

			// endpoint address
			String endpoint = protocol + className + ":" + port + path;

			// Only version 2, the property's default, is handled; any other value raises
			// IllegalStateException, which the generic catch turns into code -1.
			int axisVer = Common.getPropertyInt("online.webservice.axis.version",
					2);
			if (axisVer == 2) {
				WsClient_Axis2 wc2 = new WsClient_Axis2();
				rspMsg = wc2.execute(msg, service.getInputDataStructureID(),
						service.getOutputDataStructureID(),
						service.getWebService(), true, endpoint);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("returned msg ["
							+ new String(rspMsg) + "]");
				}
			} else {
				throw new IllegalStateException("Not implemented yet.");
			}

		} catch (IllegalArgumentException e) {
			DefaultLogger.logN("IllegalArgumentException catch ---");
			throw new TargetException(-1, e);

		} catch (UndeclaredThrowableException e) {
			// The cause is unwrapped so connector and target exceptions keep their own type, and
			// any other cause becomes a TargetConnectorException carrying the cause's message.
			if (e.getCause() != null) {
				Throwable cause = e.getCause();

				if (cause instanceof TargetConnectorException) {
					DefaultLogger.logE("TargetConnectorException catch ---");
					throw ((TargetConnectorException) cause);
				} else if (cause instanceof TargetException) {
					DefaultLogger.logE("TargetException catch ---");
					throw ((TargetException) cause);
				} else {
					DefaultLogger.logE("TargetConnectorException new catch ---");
					throw new TargetConnectorException(
							-1, ExUtil
									.params(cause.getMessage()), cause);
				}
			} else {
				DefaultLogger.logE("UndeclaredThrowableException catch ---");
				throw new TargetException(-1, e);
			}
		} catch (Exception e) {
			// The timeout TargetException thrown at the top of this try arrives here, is logged
			// and rethrown unchanged; anything else becomes a TargetException with code -1.
			DefaultLogger.logE(e, "Exception catch ---");
			if (e instanceof TargetConnectorException) {
				throw ((TargetConnectorException) e);
			}
			if (e instanceof TargetException) {
				throw ((TargetException) e);
			}

			throw new TargetException(-1, e);
		}

		// A null or zero-length reply is an ONL_INVALID_MESSAGE error; otherwise the reply keeps
		// the request's procedure name.
		if (rspMsg == null || rspMsg.length == 0) {
			throw new TargetException(ErrorCode.ONL_INVALID_MESSAGE,
					ExUtil.params("empty return message"));
		} else {
			return new Message(rspMsg, msg.getProcName());
		}
	}

	public Object makePlatformInfo() {
		return _platformInfo;
	}

	public byte[] process(byte[] message, boolean receiveOnly, String apptype) {
		return action(makePlatformInfo(), message, apptype);
	}

	public byte[] processHealth(HealthCheckRequest request) {
		Message msg = healthAction(this._platformInfo, request);

		// A null health result is returned as an empty byte array rather than null.
		if (msg == null) {
			return "".getBytes();
		} else {
			return msg.getMessage();
		}
	}

}
