/*
 * Compares a rule's cached copy with a freshly loaded database copy, and sends remove and change
 * requests for named rules to a remote repository service. compareRule picks a loader by rule
 * type, holds a pooled connection only while loading, and then hands both rules to the comparator.
 * remove and getChanged parse each colon-separated name into a serialized Request and pass it to
 * request. request holds one lock across all instances, binds the shared remote service on first
 * use, and rebinds and retries once on failure. A returned exception stops the batch and is
 * rethrown.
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

public class RepositoryAgent implements Agent 
{
	public RepositoryAgent()
	{
	}

	/**
	 * Rule cache shared by all instances, looked up by name on the first compareRule call and
	 * reused for every later one; it supplies the cached side of each comparison.
	 */
	private static RuleCacheManager manager = null;
	
	/**
	 * Returns the comparator's result for the cached rule against the database rule of the same
	 * name; an unrecognized type or HEADER leaves both rules null, so the comparator receives two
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

			// A connection failure is only logged and not thrown; db stays null and is still
			// passed to whichever loader runs below.
			try { db = conmng.getConnection("rule.db.resource"); }
			catch (ISMException e1) 
			{ 
				db = null; 
				DefaultLogger.logE(e1, "failed to get connection");
			}
			
			// Type strings must match exactly, case included; each branch reads the cached rule
			// first and then loads its database counterpart through the loader for that type.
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
				// set onto the entries, so the comparison sees their contents. Null or empty ids
				// are skipped: for master A and detail ids B and an empty string, only A and B are
				// loaded.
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
			// Runs whether or not a loader threw, so the borrowed connection is always handed back
			// before the comparison below runs.
			if (db != null)
				conmng.freeConnection("rule.db.resource", db);
		}
		
		return comparator.compareRules(newRule, oldRule, ruleName);
	}

	/**
	 * Name under which the repository service is looked up, both for the first bind and for any
	 * rebind.
	 */
	private static final String RMI_NAME = "/ism/direct";
	/**
	 * Remote stub shared by every instance; it is set on the first request and replaced when a
	 * call fails, and it is read and written only while _lock is held.
	 */
	private static RepositoryService _service = null;
	/**
	 * Makes binding and the remote call run one at a time across all instances and threads.
	 */
	private static Object _lock = new Object();
	
	/**
	 * Sends a remove request for each name in order, reusing one Request whose fields are
	 * overwritten on every pass. An exception returned by the service ends the loop and is
	 * rethrown as the exception Utility.findCause gives for it, so earlier names were already sent
	 * and later ones are not.
	 */
	public void remove(String[] ruleNames) throws Exception
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">RepositoryAgent.remove(String[])");
		Request request = new Request();

        for(int i = 0 ; i < ruleNames.length; i++)
        {
             if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("_D_ operation [" + ruleNames[i] + ']');

             // rule = <interface name>:<manager class name>:<rule name>
             StringTokenizer st = new StringTokenizer(ruleNames[i], ":");
             
             // Each name needs at least three colon-separated tokens or nextToken throws
             // NoSuchElementException. Tokens after the third are ignored, and empty tokens
             // between adjacent colons are skipped, so a::b yields only two.
             String interfaceName = st.nextToken();
             String className     = st.nextToken();
             
             request.setInterfaceName(interfaceName);
             request.setClassName(className);

             
             // The rule name and the fixed operation string remove go as two String parameters,
             // and clazz records their runtime types alongside them.
             Object [] params= {(Object)st.nextToken(), (Object)"remove"};
             Class [] clazz = {params[0].getClass(), params[1].getClass()};

             request.setParams(params);
             request.setClazz(clazz);
             request.isPublish = true;

             // May return null, in which case there is nothing to check and the next name is sent.
             byte [] bytes = request(request);

             if(bytes != null) {


                 // Only an Exception result aborts; any other returned object is just logged and
                 // the loop goes on.
                 Object o = Utility.getObject(bytes);
                 if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                	 DefaultLogger.logN("return from Rule [" + (o == null ? "null" : o.getClass().getName()));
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
	 * Sends a change request for each name, with the same ordering, reuse and
	 * stop-on-returned-exception rules as remove.
	 */
	public void getChanged(String [] ruleNames) throws Exception 
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">RepositoryAgent.getChanged(String[])");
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
            
            // An optional fourth token becomes the second parameter, otherwise an empty string, so
            // two String parameters are always sent. If:Mgr:R1:p gives R1 and p, If:Mgr:R1 gives
            // R1 and an empty string, and tokens beyond the fourth are ignored.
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

            byte [] bytes = request(request);

            if(bytes != null) {


                Object o = Utility.getObject(bytes);
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
                	DefaultLogger.logN("return from Rule [" + (o == null ? "null" : o.getClass().getName()) + "]");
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
	 * Serializes the request, then under _lock binds the shared service if needed and sends the
	 * bytes, returning whatever bytes the service replies with, which may be null.
	 */
	private byte [] request(Request request) throws Exception
	{
		Object remoteimpl = null;
		long start = System.currentTimeMillis();
		long stime = 0;
		long etime = 0;
		// Serialization happens before the lock is taken, so only binding and the remote call run
		// while it is held.
		byte [] requestBytes = Utility.getBytes(request);
		byte [] bytes;
		
		synchronized(_lock) {

			stime = System.currentTimeMillis();
			// A failure in this first bind is not retried and propagates to the caller.
			if(_service == null) {
				remoteimpl = PortLib.getRMIBinding(RMI_NAME, null,  RepositoryService.class) ;
				_service = (RepositoryService) PortableRemoteObject.narrow(remoteimpl, RepositoryService.class);
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				// The first figure is the bind step alone; the second also counts serialization
				// and the wait for the lock, since start was taken before both.
				etime = System.currentTimeMillis();
				DefaultLogger.logN("RepositoryAgent bind time [{}][{}] ms", etime - stime, etime - start);
			}
			try {
				
				stime = System.currentTimeMillis();
				bytes = _service.request(requestBytes);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					
					DefaultLogger.logN("RepositoryAgent requset time [{}] ms", System.currentTimeMillis() - stime);
				}
				
			} catch(Exception e) {
				// the cached binding may be stale: bind again and retry once
				DefaultLogger.logE(e, "failed to request. retry..");
				
				// The rebind replaces the shared stub for every later caller. If the rebind or the
				// retried call throws, that exception propagates and no further attempt is made.
				stime = System.currentTimeMillis();
				remoteimpl = PortLib.getRMIBinding(RMI_NAME, null,  RepositoryService.class) ;
				_service = (RepositoryService) PortableRemoteObject.narrow(remoteimpl, RepositoryService.class);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					
					DefaultLogger.logN("RepositoryAgent retry bind time [{}] ms", System.currentTimeMillis() - stime);
				}
				
				stime = System.currentTimeMillis();
				bytes = _service.request(requestBytes);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					
					DefaultLogger.logN("RepositoryAgent retry requset time [{}] ms" , System.currentTimeMillis() - stime);
				}
			}
		}
		// Total time runs from before serialization to here, including lock wait and any retry.
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("RepositoryAgent total request time [{}] ms" , System.currentTimeMillis() - start);
		return bytes;
	}

}
