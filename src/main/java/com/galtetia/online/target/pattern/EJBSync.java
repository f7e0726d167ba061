/*
 * Synchronous target pattern that sends a message to an EJB on an application server and wraps the
 * reply as a Message. The constructor fixes a per-project timeout reserve. sendToConnector looks
 * up the target service and integration service in the rule cache, checks that the request's
 * remaining timeout exceeds that reserve and that the application is an EJB type, then builds the
 * server-specific client by reflection from the application's EJB type and calls it with the
 * service's JNDI name. Two-phase-commit targets are rejected, and asynchronous retry is not
 * supported.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.application.EJBApplication;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.service.EJBService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.was.ejb.EJBClient;

import java.util.Properties;

/**
 * <pre>
 * EJB Sync Model
 * 기본동작은 다음과 같다.
 * EJB client로 요청하고 응답메시지를 반환
 * 
 * protected method 선언
 * 1. sendToConnector - for direct Target
 * 2. sendToEJBXA - for transaction target
 * 
 * </pre>
 */
public abstract class EJBSync extends com.galtetia.online.target.pattern.Sync
{    
    private String  jbossClient     = "com.galtetia.was.client.jboss.JBossClient";
    private String  weblogicClient  = "com.galtetia.was.client.weblogic.WebLogicClient";
    private String  websphereClient = "com.galtetia.was.client.websphere.WebsphereClient";	
    /**
     * Seconds kept back from the request timeout; a request whose timeout is not larger than this
     * is refused.
     */
    private int     _timeout = 5;    
    
    public EJBSync(String projectName)
            throws RuleInterfaceException
    {
        super(projectName);        
        
        int g_targetTimeout = Common.getPropertyInt("online.project.targetTimeOut");
        int targetTimeout = Common.getPropertyInt("online.project."+projectName+".targetTimeOut");
        
        // The project-specific value wins unless it is negative, then the global one is used; if
        // that is negative too the value becomes 5. Example: project -1, global 7 gives 7; both -1
        // gives 5.
        _timeout = (targetTimeout < 0 ? g_targetTimeout : targetTimeout);
        
        if(_timeout < 0)
            _timeout = 5;
    }              
    
    // for Asynchronized retry
    
    /**
     * not implemented
     * @throws TargetException
     */
    public void asyncRetry(String unitproc, byte[] reqMessage) 
    	throws TargetException
    {
    	// Always throws, so asynchronous retry is never available through this pattern.
    	throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ExUtil.params("not supported"));
    }
    
    
	protected Message sendToConnector(Message parms, ApplicationInfo appInfo, Object platformInfo) throws TargetException
	{		
		boolean xa_target = false;
		Service svc = null;
		
		// A lookup failure here is only logged; xa_target then stays false and the
		// non-transactional path is taken.
		try 
		{	
			svc = _rMgr.getService(parms.getTgtSvcId());
			IntegrationService intSvc = _rMgr.getIntegrationService(parms.getIntegrationServiceId()); 
			
			xa_target = intSvc.isTwoPhaseCommit();
			
		} 
		catch (Exception e1) 
		{
			DefaultLogger.logE(e1, "failed to get service");
		}
		
		try 
		{		
			byte[] response = null;			
		    // 1. get Application & Server
			DefaultLogger.logV("Application["+appInfo.getAppId()+"], Server["+appInfo.getSvrId()+"]");
			Application app = _rMgr.getApplicatgion(appInfo.getAppId());
			Server server   = _rMgr.getServer(appInfo.getSvrId());			
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("Timeout : {} , {}", parms.getTimeout(), _timeout);
			}
			
			// The request must have more time left than the reserve. Example: timeout 30 and
			// reserve 5 leaves 25 and proceeds; timeout 5 leaves 0 and fails with
			// ONL_TARGET_TIMEOUT.
			if ((parms.getTimeout() - _timeout) <= 0)
			{				
				throw new ISMException(ErrorCode.ONL_TARGET_TIMEOUT, "Timeout :"+(parms.getTimeout() - _timeout));
			}
			
			if (app.getApplicationType() != Constants.EJB_APP)
			{
				throw new ISMException(ErrorCode.INVALID_APP,"application type is invalid");
			}
		
			// EJB 방식으로 처리한다.		    
			if(xa_target)
			{ 
			    // Two-phase-commit targets are refused here after logging.
			    DefaultLogger.logE("Not implemented yet");
				
				throw new TargetException(ErrorCode.ONL_TARGET_COMMON,new String[] {"Not implemented yet"});
			}
			else
			{				
			    EJBApplication ejbApp = app.getEJBApplication();
			    int     ejbType = ejbApp.getEjbType();
			    
			    EJBService svcEJB = svc.getEjbService();
			    String jndiName = svcEJB.getJndiName();
			    
				EJBClient client = null;
				
				// 3: JBoss, 4: WebLogic, 5: WebSphere
				if (ejbType == 3)
				{
					// Only the JBoss client is given properties, a provider URL built from the
					// server IP and application port; the WebLogic and WebSphere clients are
					// created without init.
					client = (EJBClient)Class.forName(jbossClient).newInstance();
					Properties prop = new Properties();
					
					String url = "jnp://" + server.getIpAddress() + ":" + app.getPort(); 
					
					prop.put("java.naming.provider.url", url);
					
					DefaultLogger.logN("target provider url is [" + url + "] jndi name is ["+jndiName+"]");
					
					client.init(prop);
				}
				else if (ejbType == 4)
				{
					client = (EJBClient)Class.forName(weblogicClient).newInstance();
				}
				else if (ejbType == 5)
				{
					client = (EJBClient)Class.forName(websphereClient).newInstance();
				}
				
			    // The response bytes are returned as the body of a new Message carrying the
			    // request's procedure name.
			    response = client.request(jndiName, parms.getMessage(), 1);
			}			
		    
		    
			return new Message(response, parms.getProcName());
		} 
		catch (ISMException e) 
		{
			// Rule and timeout errors keep their own error code; reflection failures map to
			// CLASSLOADER_NOT_FOUND and anything else to ONL_TARGET_INTERFACE_ERROR.
			throw new TargetException(e.getErrorCode(), e);
		}
		catch (ClassNotFoundException e) 
		{
			throw new TargetException(ErrorCode.CLASSLOADER_NOT_FOUND, e);
		}
		catch (IllegalAccessException e) 
		{
			throw new TargetException(ErrorCode.CLASSLOADER_NOT_FOUND, e);
		}
		catch (InstantiationException e) 
		{
			throw new TargetException(ErrorCode.CLASSLOADER_NOT_FOUND, e);
		}
		catch (Exception e) 
		{
			throw new TargetException(ErrorCode.ONL_TARGET_INTERFACE_ERROR, e);
		}		    
	}
	
	/**
	 * Not called by sendToConnector in this class.
	 */
	protected abstract byte[] sendToEJBXA(Message parms, ApplicationInfo appInfo, Object platformInfo) throws TargetException;
}
