/*
 * Compares a rule's cached copy with a freshly loaded database copy, and sends remove and change
 * requests for named rules to a remote repository service. compareRule selects a loader by rule
 * type and holds a pooled connection only while loading. remove and getChanged first call bind,
 * which looks up the service once per instance. They then parse each colon-separated name into a
 * serialized Request and send it directly. No call is retried or rebound after a failure, and a
 * returned exception stops the batch and is rethrown.
 */
package com.galtetia.bw.agent.type;

import com.galtetia.agent.rmi.RepositoryService;
import com.galtetia.agent.type.Agent;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.compare.CompareObject;
import com.galtetia.rule.compare.RuleComparator;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.loader.IRuleDBManager;
import com.galtetia.rule.loader.manager.AppSystemManager;
import com.galtetia.rule.loader.manager.ApplicationManager;
import com.galtetia.rule.loader.manager.DataStructureManager;
import com.galtetia.rule.loader.manager.FieldGroupManager;
import com.galtetia.rule.loader.manager.FieldManager;
import com.galtetia.rule.loader.manager.IntegrationServiceManager;
import com.galtetia.rule.loader.manager.ServerManager;
import com.galtetia.rule.loader.manager.ServiceManager;
import com.galtetia.rule.loader.manager.TaskManager;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;

import java.util.StringTokenizer;

import javax.rmi.PortableRemoteObject;

public class RepositoryAgentBak implements Agent 
{
	public RepositoryAgentBak()
	{
	}

	/**
	 * Rule cache shared by all instances, looked up by name on the first compareRule call and
	 * reused for every later one.
	 */
	private static RuleCacheManager manager = null;
	
	/**
	 * Returns the comparator's result for the cached rule against the rule of the same name
	 * freshly loaded from the database; an unrecognized type or HEADER gives the comparator two
	 * nulls.
	 */
	public CompareObject compareRule(String ruleName, String masterId,
			String ruleType) throws Exception {
		
		Rule newRule = null;
		Rule oldRule = null;
		
		CommonDatabase db = null;
        ConnectionManager2 conmng = ConnectionManager2.getInstance();	
		RuleComparator comparator = new RuleComparator();
		
		try {
			oldRule = null;
			
			if(manager == null)
			   manager = RuleCacheManager.getInstance("ISM_RULE");

			// Failure to get a connection is only logged; db stays null and is still passed to the
			// loader chosen below.
			try { db = conmng.getConnection("rule.db.resource"); }
			catch (ISMException e1) 
			{ 
				db = null; 
				DefaultLogger.logE(e1, "failed to get connection");
			}
			
			// Type strings must match exactly, case included; each branch reads the cached rule
			// before loading its database counterpart.
			if("INTERFACE".equals(ruleType)) {
				oldRule = manager.getIntegrationService(ruleName);
				IntegrationServiceManager ruleManager = new IntegrationServiceManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("SERVICE".equals(ruleType)) {
				oldRule = manager.getService(ruleName);
				ServiceManager ruleManager = new ServiceManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("APPSYSTEM".equals(ruleType))
			{
				oldRule = manager.getAppSystem(ruleName);
				AppSystemManager ruleManager = new AppSystemManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("TASK".equals(ruleType)) {
				oldRule = manager.getTask(ruleName);
				TaskManager ruleManager = new TaskManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("DATASTRUCTURE".equals(ruleType)) {
				oldRule = manager.getDataStructure(ruleName);
				DataStructureManager ruleManager = new DataStructureManager(db);
				DataStructure newDS = (DataStructure)ruleManager.load(ruleName);

				// Field groups named by id on each data entry's master and details are loaded and
				// attached, so the comparison sees their contents. Null or empty ids are skipped:
				// for master A and detail ids B and an empty string, A and B are loaded.
				Data[] datas = newDS.getData();
				if (datas != null && datas.length > 0)
				{
					for(int i = 0 ; i < datas.length; i++)
					{
						String fieldGroupId = datas[i].getMasterFieldGroupId();
						if (fieldGroupId != null && fieldGroupId.length() > 0)
						{
							IRuleDBManager fieldGroupManager = new FieldGroupManager(db);
							datas[i].setMaster((FieldGroup)fieldGroupManager.load(fieldGroupId));
						}
						
						Detail[] detail = datas[i].getDetail();
						if (detail != null && detail.length > 0)
						{
							for(int j = 0; j < detail.length; j++)
							{
								fieldGroupId = detail[j].getDetailId();
								if (fieldGroupId != null && fieldGroupId.length() > 0)
								{
									IRuleDBManager fieldGroupManager = new FieldGroupManager(db);
									detail[j].setDetail((FieldGroup)fieldGroupManager.load(fieldGroupId));
								}
							}
						}
					}
				}
				newRule = newDS;
			}
			else if("FIELDGROUP".equals(ruleType))
			{
				oldRule = manager.getFieldGroup(ruleName);
				FieldGroupManager ruleManager = new FieldGroupManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("FIELD".equals(ruleType)) {
				oldRule = manager.getField(ruleName);
				FieldManager ruleManager = new FieldManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("APPLICATION".equals(ruleType)) {
				oldRule = manager.getApplicatgion(ruleName);
				ApplicationManager ruleManager = new ApplicationManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("SERVER".equals(ruleType)) {
				oldRule = manager.getServer(ruleName);
				ServerManager ruleManager = new ServerManager(db);
				newRule = ruleManager.load(ruleName);
			}
			else if("HEADER".equals(ruleType)) {
			}
		
		}
		finally
		{
			// Hands the connection back whether or not a loader threw, before the comparison runs.
			if (db != null)
				conmng.freeConnection("rule.db.resource", db);
		}
		
		return comparator.compareRules(newRule, oldRule, ruleName);
	}

	private static final String RMI_NAME = "/ism/direct";
	/**
	 * Remote stub owned by this instance, set by bind and not replaced afterwards.
	 */
	private RepositoryService _service = null;
	/**
	 * Becomes true only after a successful lookup and narrow, so a failed bind is attempted again
	 * on the next call.
	 */
	private boolean _connected = false;
	
	/**
	 * Sends a remove request for each name in order through this instance's stub, reusing one
	 * Request whose fields are overwritten on each pass. An exception returned by the service
	 * stops the loop, so earlier names were already sent and later ones are not.
	 */
	public void remove(String[] ruleNames) throws Exception
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">RepositoryAgent.remove(String[])");
		bind();

		Request request = new Request();

        for(int i = 0 ; i < ruleNames.length; i++)
        {
             if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("_D_ operation [" + ruleNames[i] + ']');

             // rule = <interface name>:<manager class name>:<rule name>
             StringTokenizer st = new StringTokenizer(ruleNames[i], ":");
             
             // Fewer than three colon-separated tokens makes nextToken throw
             // NoSuchElementException. Empty tokens between adjacent colons are skipped, and
             // tokens after the third are ignored.
             String interfaceName = st.nextToken();
             String className     = st.nextToken();
             
             request.setInterfaceName(interfaceName);
             request.setClassName(className);

             
             // Parameters are the rule name and the fixed string remove, with their String types
             // recorded in clazz.
             Object [] params= {(Object)st.nextToken(), (Object)"remove"};
             Class [] clazz = {params[0].getClass(), params[1].getClass()};

             request.setParams(params);
             request.setClazz(clazz);
             request.isPublish = true;

             // Called with no retry; a remote failure propagates at once and leaves the same stub
             // in place for later calls.
             byte [] bytes = _service.request(Utility.getBytes(request));

             if(bytes != null) {


                 Object o = Utility.getObject(bytes);
                 if (o != null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                	 DefaultLogger.logN("return from Rule [" + o.getClass().getName());
                 // A null reply or a result that is not an Exception lets the loop continue; an
                 // Exception is rethrown as the one Utility.findCause returns for it.
                 if(o != null) {
                     if(o instanceof Exception) {
                         throw (Exception)Utility.findCause((Exception)o);
                     }
                 }
             }

        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("<RepositoryAgent.remove(String[])");
	}

	/**
	 * Sends a change request for each name, under the same ordering, reuse and
	 * stop-on-returned-exception rules as remove.
	 */
	public void getChanged(String [] ruleNames) throws Exception 
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">RepositoryAgent.getChanged(String[])");
		bind();

		Request request = new Request();

        for(int i = 0 ; i < ruleNames.length; i++)
        {
        	if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(" operation[" + i + "] [" + ruleNames[i] + ']');

	        // rule = <interface name>:<manager class name>:<rule name>[:<parameter>]
	        StringTokenizer st = new StringTokenizer(ruleNames[i], ":");
	         
	        String interfaceName = st.nextToken();
	        String className     = st.nextToken();
            
            request.setInterfaceName(interfaceName);
            request.setClassName(className);
            
            // An optional fourth token is the second parameter, otherwise an empty string, so two
            // String parameters are always sent. If:Mgr:R1:p gives R1 and p, while If:Mgr:R1 gives
            // R1 and an empty string.
            Object [] params    = {st.nextToken(), null};
            Class [] clazz = null;
            if(st.hasMoreTokens()) {
                params[1] = st.nextToken();
                clazz = new Class[]{params[0].getClass(), params[1].getClass()};
            } else {
                params[1] = "";
                clazz = new Class[]{params[0].getClass(), params[1].getClass()};
            }

            request.setParams(params);
            request.setClazz(clazz);
            request.isPublish = true;

            byte [] bytes = _service.request(Utility.getBytes(request));

            if(bytes != null) {


                Object o = Utility.getObject(bytes);
                if (o != null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                	DefaultLogger.logN("return from Rule [" + o.getClass().getName() + "]");
                if(o != null) {
                    if(o instanceof Exception) {
                        throw (Exception)Utility.findCause((Exception)o);
                    }
                }
            }

        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("<RepositoryAgent.getChanged(String[])");
	}
	

	
	/**
	 * Looks up and narrows the repository service only on the first successful call per instance;
	 * later calls return at once while _connected is true.
	 */
	private void bind() throws Exception
	{
		if(_connected) return;
		
        Object remoteimpl = PortLib.getRMIBinding(RMI_NAME, null,  RepositoryService.class) ;
        _service = (RepositoryService) PortableRemoteObject.narrow(remoteimpl, RepositoryService.class);
        _connected = true;
	}

}
