/*
 * Calls a web service on the chosen application server for the async target pattern and exposes
 * the target through ITargetStarter. sendToConnector builds the endpoint from the server's IP, the
 * application's port and the service's web-service path. It then invokes the Axis2 client with the
 * service's input and output data structure ids. The platform info given to the constructor, and
 * replaced on every send, is what process and processHealth pass on to action and healthAction.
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
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.lang.reflect.UndeclaredThrowableException;

public class WebserviceAsync extends ASync implements ITargetStarter {

	Object _parent;

	Object _platformInfo;

	public WebserviceAsync(Object parent, String projName) throws RuleInterfaceException {
		super(projName);
		_platformInfo = parent;
	}

	@Override
	protected Message sendToConnector(Message msg, ApplicationInfo info, Object obj) throws TargetException {
		// Overwritten on each call, so makePlatformInfo returns the info from the latest send.
		_platformInfo = obj;
		Object result = null;

		// WebService 경로를 알아오도록 한다.
		String WSDL_LOCATION = "";
		try {
			Application application = _rMgr.getApplicatgion(info.getAppId());
			Server server = this._rMgr.getServer(info.getSvrId());

			String ip = server.getIpAddress();
			int port = application.getPort();

			Service service = _rMgr.getService(msg.getTgtSvcId());
			WSDL_LOCATION = "http://" + ip + ":" + port + service.getWebService().getPath();
		} catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_ROUTE_COMMON, e);
		}

		try {
			// Fails when the message timeout does not exceed _targetTimeOut; for example, 5000
			// against 5000 gives 0 and throws ONL_TARGET_TIMEOUT, which the last handler rethrows
			// with that code.
			if(msg.getTimeout() - _targetTimeOut <= 0) throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);

			Service service = _rMgr.getService(msg.getTgtSvcId());

			// The Axis version defaults to 2; any other value throws IllegalStateException, which
			// the last handler wraps as a TargetException with code -1.
			int wsVersion = Common.getPropertyInt("online.webservice.axis.version", 2);
			if(wsVersion == 2) {
				WsClient_Axis2 client = new WsClient_Axis2();
				client.execute(msg,			///< [I] 입력 메시지
						service.getInputDataStructureID(),  ///< [I] 입력 DS Id
						service.getOutputDataStructureID(), ///< [I] 출력 DS Id
						service.getWebService(), ///< [I] 서비스 호출 정보
						false,
						WSDL_LOCATION);	///< [I] 서비스 URL
			} else {
				throw new IllegalStateException("Not implement.");
			}
		} catch (IllegalArgumentException e) {
			DefaultLogger.logN("IllegalArgumentException catch ---");
			throw new TargetException(-1, e);
		} catch (UndeclaredThrowableException ue) {
			// Connector and target exceptions wrapped by a proxy are unwrapped and rethrown as
			// they are; any other cause becomes a connector exception with code -1, and a wrapper
			// without a cause becomes a TargetException.
			Throwable cause;
			if ((cause = ue.getCause()) != null) {
				if (cause instanceof TargetConnectorException) {
					DefaultLogger.logE("TargetConnectorException catch ---");
					throw (TargetConnectorException) cause;
				} else if (cause instanceof TargetException) {
					DefaultLogger.logE("TargetException catch ---");
					throw (TargetException) cause;
				} else {
					DefaultLogger.logE("TargetConnectorException new catch ---");
					throw new TargetConnectorException(-1, ExUtil.params(cause.getMessage()), cause);
				}
			}
			DefaultLogger.logE("UndeclaredThrowableException catch ---");
			throw new TargetException(-1, ue);
		} catch (Exception e) {
			DefaultLogger.logE(e, "Exception catch ---");
			// TargetConnectorException is rethrown unchanged for failover, a TargetException such as
			// 1036 with its own code. Other failures are rewrapped with code -1.
			if (e instanceof TargetConnectorException) {
				throw (TargetConnectorException) e;
			} else if (e instanceof TargetException) {
				throw (TargetException) e;
			} else {
				throw new TargetException(-1, e);
			}
		}
		// The returned Message always has a null body, because the client's reply is not read
		// here.
		return new Message((byte[])null, msg.getProcName());
	}

	public Object makePlatformInfo() {
		return _platformInfo;
	}

	public byte[] process(byte[] input, boolean boolValue, String tStamp) throws Exception {
		// tStamp is passed on as the procName of action.
		return action(makePlatformInfo(), input, tStamp);
	}

	/**
	 * healthAction 결과 메시지를 리턴한다. 결과가 없으면 빈 배열을 리턴한다.
	 */
	public byte[] processHealth(HealthCheckRequest hRequest) {
		Message resMsg = healthAction(_platformInfo, hRequest);

		// A null health result gives an empty byte array.
		if(resMsg == null) return "".getBytes();
		return resMsg.getMessage();
	}
}
