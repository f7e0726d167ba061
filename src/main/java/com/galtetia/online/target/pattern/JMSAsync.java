package com.galtetia.online.target.pattern;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.handler.JMSHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.SeedManager;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.application.JMSApplication;
import com.galtetia.rule.entity.service.JMSService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.Hashtable;

/**
 * JMS integration model target-sending module.
 * It is abstract class.
 * Implementation is need to transfer the data to target core.
 */
public abstract class JMSAsync extends ASync {
	
	//Handler class names, loaded by JMS type
	private String activeMQHandler = "com.galtetia.jms.JmsSender";
	/**
	 * Handlers are loaded by name with Class.forName only when a send needs them. A class missing
	 * at run time fails that send, not construction.
	 */
	private String jboss5MQHandler = "com.galtetia.jms.JmsMessageSender";
	private String jboss7MQHandler = "com.galtetia.jms.JBoss7MQHandler";
	private String weblogicMQHandler = "com.galtetia.jms.JmsSender3";
	private String websphereMQHandler = "com.galtetia.jms.WSMQHandler";
	private String sonicMQHandler = "com.galtetia.jms.SonicMQHandler";
	
	/**
	 * <pre>
	 * Constructor of JMS integration bridge model
	 * </pre>
	 * @param resourceName Resource name of rule cache factory.
	 * @throws RuleInterfaceException RuleInterfaceException
	 */
	public JMSAsync(String resourceName) throws RuleInterfaceException {
		super(resourceName);
	}

	/**
	 * <pre>
	 * sendToConnector
	 * 설  명 : Refer to parent ASync class.
	 * </pre>
	 * @param reqMsg Request message
	 * @param applInfo Application information
	 * @param platformInfo Platform information
	 * @return Response message
	 * @throws TargetException TargetException
	 * @see com.galtetia.online.target.pattern.ASync#sendToConnector(com.galtetia.common.message.Message, com.galtetia.rule.entity.system.ApplicationInfo, java.lang.Object)
	 */
	@Override
	protected Message sendToConnector(
		Message reqMsg, 
		ApplicationInfo applInfo, 
		Object platformInfo) 
	throws TargetException {
		boolean isXA = false;
		String tgtSysId = null;
		String tgtSvcId = null;
		
		/*************************************************************
		 * #2. Get service information
		 *************************************************************/
		try {
			// Only the two-phase-commit flag is taken from the integration service. A rule lookup
			// failure is reported as ONL_TARGET_COMMON.
			IntegrationService int_service = _rMgr.getIntegrationService(reqMsg.getIntegrationServiceId());
			isXA = int_service.isTwoPhaseCommit();
			tgtSysId = reqMsg.getTgtSysId();
			tgtSvcId = reqMsg.getTgtSvcId();	
		}
		catch (RuleInterfaceException e) {
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		
		/*************************************************************
		 * #3. Send to JMS giving data
		 *************************************************************/
		try {		
			//Check the request timeout
			int timeout = reqMsg.getTimeout();
			// The request timeout must exceed _targetTimeOut. For example, a timeout of 30 with
			// _targetTimeOut 30 leaves 0 and is rejected with ONL_TARGET_TIMEOUT.
			if (timeout - _targetTimeOut <= 0) {
				throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
			}
			
			//Send
			byte[] resMsg = reqMsg.getMessage();
			if (isXA == true) {
				resMsg = sendToJMSXA(reqMsg, applInfo, platformInfo);
				DefaultLogger.logE("Not implemented yet");
				throw new TargetException(ErrorCode.ONL_TARGET_COMMON, new String[]{"Not implemented yet"});
			} else {
				// The request bytes are sent unchanged to the target system and service taken from
				// the message.
				sendToJMS(tgtSysId, tgtSvcId, resMsg);
			}

		}
		catch (Exception e) {
			// TargetExceptions are rethrown as they are. Any other exception from the send becomes
			// ONL_TARGET_COMMON.
			DefaultLogger.logE("Exception catch ---");
			if (e instanceof TargetConnectorException) {
				throw (TargetConnectorException) e;
			}
			if (e instanceof TargetException) {
				throw (TargetException) e;
			}
			throw new TargetException(ErrorCode.ONL_TARGET_COMMON, e);
		}
		// No reply is awaited. The returned message has a null body and carries only the process
		// name.
		return new Message((byte[])null, reqMsg.getProcName());
	}
	
	/**
	 * <pre>
	 * sendToJMSXA
	 * 설  명 : When using distributed transaction, send data to ESB module.
	 * </pre>
	 * @param reqMsg Request message
	 * @param applInfo Application information
	 * @param platformInfo Platform information
	 * @return Response message
	 * @throws TargetException TargetException
	 */
	abstract protected byte[] sendToJMSXA(
		Message reqMsg, 
		ApplicationInfo applInfo, 
		Object platformInfo) 
	throws TargetException;
	
	/**
	 * <pre>
	 * sendToJMS
	 * 설  명 : When using non-distributed transaction, send data to ESB module.
	 * </pre>
	 * @param sysId System id
	 * @param svcId Service id
	 * @param bMessage Send message data
	 * @throws Exception Exception
	 */
	@SuppressWarnings("unchecked")
	public void sendToJMS(String sysId, String svcId, byte[] bMessage)  throws Exception {

		/***********************************************
		 * #1. get rule data
		 **********************************************/
		ApplicationInfo[] appInfos = _rMgr.getAppSystem(sysId).getAppInfos(); // JMS appl
		// Every application instance of the target system contributes its own numbered connection
		// entries below.
		Service service = _rMgr.getService(svcId);
		
		// Only services of type 5 are accepted. This check runs before any connection information
		// is built.
		if (service.getServiceType() != 5) { // jms
			throw new ISMException(ErrorCode.ONL_SVC_TYPE_NOT_MATCH, "target service is not a jms service");
		}

		JMSService jmsSvc = service.getJMSService();
		DataStructure dataStructure = _rMgr.getDataStructure(service.getInputDataStructureID());
		JMSHandler jmsHandler = null;
		// Hashtable rejects null keys and values, so a null IP address, user-id check result or
		// queue name fails with NullPointerException.
		Hashtable connInfo = new Hashtable();
		for (int i = 0; i < appInfos.length; i++) {
			String appId = appInfos[i].getAppId();
			String svrId = appInfos[i].getSvrId();
			Application application = _rMgr.getApplicatgion(appId);
			Server server = _rMgr.getServer(svrId);
			JMSApplication jmsAppl = application.getJMSApplication();

			// Entries are suffixed with the instance index, for example HOST0, PORT0, STATUS0,
			// then HOST1 and so on. STATUS is always set to 4.
			connInfo.put(new StringBuilder("HOST").append(String.valueOf(i)).toString(), server.getIpAddress());
			connInfo.put(new StringBuilder("PORT").append(String.valueOf(i)).toString(), Integer.valueOf(application.getPort()));
			connInfo.put(new StringBuilder("STATUS").append(String.valueOf(i)).toString(), Integer.valueOf(4));

			// USER and PASS entries are added only when non-blank. The stored password is decoded
			// with SeedManager before it is handed over.
			if (application.getAppUserID() != null && application.getAppUserID().trim().length() > 0) {
				connInfo.put(new StringBuilder("USER").append(String.valueOf(i)).toString(), application.getAppUserID());
			}
			if (application.getAppUserPwd() != null && application.getAppUserPwd().trim().length() > 0) {
				connInfo.put(new StringBuilder("PASS").append(String.valueOf(i)).toString(), SeedManager.applPassword("d", application.getAppUserPwd()));
			}

			// A handler is created on every iteration, so the JMS type of the last instance in
			// appInfos decides the handler. An unlisted type keeps the previous choice.
			if (jmsAppl.getJmsType() == 2) {
				jmsHandler = (JMSHandler) Class.forName(activeMQHandler).newInstance();
			} else if (jmsAppl.getJmsType() == 3) {
				jmsHandler = (JMSHandler) Class.forName(jboss5MQHandler).newInstance();
			} else if (jmsAppl.getJmsType() == 5) {
				jmsHandler = (JMSHandler) Class.forName(jboss7MQHandler).newInstance();
			} else if (jmsAppl.getJmsType() == 4) {
				jmsHandler = (JMSHandler) Class.forName(weblogicMQHandler).newInstance();
			} else if (jmsAppl.getJmsType() == 7) {
				jmsHandler = (JMSHandler) Class.forName(websphereMQHandler).newInstance();
			} else if (jmsAppl.getJmsType() == 6) {
				jmsHandler = (JMSHandler) Class.forName(sonicMQHandler).newInstance();
			}
		}

		// HOSTCOUNT tells how many numbered entries exist; for example, 2 instances give HOST0 and
		// HOST1.
		connInfo.put("HOSTCOUNT", Integer.valueOf(appInfos.length));
		connInfo.put("SENDTYPE", Integer.valueOf(jmsSvc.getSendtype()));
		connInfo.put("MESSAGETYPE", Integer.valueOf(jmsSvc.getMessageType()));
		connInfo.put("QUEUENAME", jmsSvc.getQueueName());

		/***********************************************
		 * #2. send
		 **********************************************/
		String qcfName = jmsSvc.getQueueCfName();
		// The queue connection factory name is optional and is added only when non-empty.
		if (qcfName != null && qcfName.length() > 0) {
			connInfo.put("QUEUECFNAME", qcfName);
		}
		// The handler is initialised with the full connection table before the payload is sent
		// together with the service's input data structure.
		jmsHandler.init(connInfo);
		jmsHandler.sendObject(dataStructure, bMessage);
	}
}
