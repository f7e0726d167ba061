/*
 * Adapts a BW component into an asynchronous JMS target. The constructor unwraps the
 * BWTargetObject, keeps the component it holds as parent, and runs initModel so the wrapper learns
 * the component's source and out-port methods by reflection. process and processHealth hand that
 * wrapper as platform info to the inherited action and healthAction. sendToJMSXA resolves the rule
 * entries for a message and checks the remaining timeout. It sends the payload through the
 * inherited sendToJMS only when the integration service is not two-phase commit.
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
import com.galtetia.online.target.pattern.JMSAsync;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.msg.CommonMessages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Vector;

/**
 * Asynchronous JMS target for BW components.
 * 
 */

public class BWJMSAsync extends JMSAsync implements ITargetStarter {

	/**
	 * Component object held by the wrapper, read from obj in the constructor; initModel reflects
	 * over its class.
	 */
	protected Object parent = null;
	protected BWTargetObject obj = null;

	public BWJMSAsync(Object parent, String projName)throws RuleInterfaceException {
		super(projName);
		// The parent argument must be a BWTargetObject; any other type fails with
		// ClassCastException before initModel runs.
		this.obj = (BWTargetObject) parent;
		this.parent = obj.getObj();
		CommonMessages.logGenericTrace("-------------- constructor 2 -----------------------" + this.parent.getClass().getName());
		this.initModel();
	}

	/**
	 * must implement
	 * 
	 */
	protected void initModel() throws RuleInterfaceException {
		// Looked up only while still null, so a manager that is already set is kept.
		if (this._rMgr == null) {
			this._rMgr = RuleCacheManager.getInstance(_projectName);
		}
		Method[] ms = this.parent.getClass().getMethods();
		Vector vecMethod = new Vector();
		for (int i = 0; i < ms.length; i++) {
			// Any public method whose name contains getOutPort, inherited ones included, becomes a
			// target method; a method named getOutSource in any letter case becomes the source
			// method.
			if (ms[i].getName().indexOf("getOutPort") != -1) {
				vecMethod.add(ms[i]);
			}else if (ms[i].getName().equalsIgnoreCase("getOutSource") ){
				this.obj.setSourceMethod(ms[i]);
			}

			// The target array is rebuilt and stored on every pass, so the call after the last
			// method leaves the full list, in the order getMethods returned them.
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
	public byte[] process(byte[] in, boolean isConverted, String orgId)
			throws Exception {
		// isConverted is not used; the wrapper and the raw bytes go to the inherited action
		// together with orgId.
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

	/**
	 * 
	 * must implement
	 * 
	 */
	protected byte[] sendToJMSXA(Message message, ApplicationInfo appInfo,
			Object platformInfo) throws TargetException {
		byte[] msgObj = null;
		boolean enableTransaction = false;
		String tgtSysId = null;
		String tgtSvcId = null;
		// get data of rule
		try {
			// The integration service supplies the two-phase commit flag. The application and
			// server results are discarded, so those calls matter only through the
			// RuleInterfaceException they may throw, wrapped here as ONL_TARGET_COMMON.
			IntegrationService is = _rMgr
					.getIntegrationService(message.getIntegrationServiceId());
			enableTransaction = is.isTwoPhaseCommit();
			_rMgr.getApplicatgion(appInfo.getAppId());
			_rMgr.getServer(appInfo.getSvrId());
			tgtSysId = message.getTgtSysId();
			tgtSvcId = message.getTgtSvcId();

		} catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		// Example: a message timeout of 5000 with a target timeout of 5000 leaves 0 and fails with
		// ONL_TARGET_TIMEOUT; that exception passes through the generic catch below unchanged.
		try {
			//calculate rest timeout
			if (message.getTimeout() - this._targetTimeOut <= 0)
				throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
			// target service
			_rMgr.getService(message.getTgtSvcId());
			//param
			byte[] param = message.getMessage();
			// Only non-transactional services are sent; a two-phase commit service is logged and
			// rejected with ONL_TARGET_COMMON.
			if (!enableTransaction){
				this.sendToJMS(tgtSysId, tgtSvcId, param);
			} else {
				//must implement if transaction
				String msg = "Not implemented yet";
				DefaultLogger.logE(msg);
				throw new TargetException(ErrorCode.ONL_TARGET_COMMON, new String[]{msg});
			}
		} catch (IllegalArgumentException e) {
			CommonMessages.logGenericTrace("IllegalArgumentException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,e);
		} catch (IllegalAccessException e) {
			CommonMessages.logGenericTrace("IllegalAccessException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,e);
		}catch (InvocationTargetException e) {
			CommonMessages.logGenericTrace("InvocationTargetException catch ---");
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,e);
		}catch (UndeclaredThrowableException e) {
			// UndeclaredThrowableException wraps a checked exception thrown through a dynamic
			// proxy. Its cause is unwrapped so connector and target errors keep their own type,
			// and any other cause becomes a TargetConnectorException carrying that cause's
			// message.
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
			CommonMessages.logGenericTrace("Exception catch ---");
			if(e instanceof TargetConnectorException)
				throw (TargetConnectorException)e;
			if(e instanceof TargetException)
				throw (TargetException)e;
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,e);
		}
		
		
		// msgObj is never assigned in this method, so after a send it stays null and is
		// returned as is.
		if (msgObj != null && msgObj.length == 0)
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON,
					new String[]{"return data is null"});
		return msgObj;
	}

	
}
