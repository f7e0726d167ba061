/*
 * Builds an integration-service rule in stages. It reads the service header, then the systems it
 * uses with their ids and parser names, then each system's simultaneous-system rules. Last, it
 * reads the one sub-service that the integration type selects. When the header is not found,
 * everything after it is skipped and null is returned.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.integration.SimultaneousSystem;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.integration.BatchServiceDAO;
import com.galtetia.rule.loader.dao.integration.DeferredServiceDAO;
import com.galtetia.rule.loader.dao.integration.IntegrationServiceDAO;
import com.galtetia.rule.loader.dao.integration.RealTimeServiceDAO;
import com.galtetia.rule.loader.dao.integration.SimultaneousSystemDAO;
import com.galtetia.rule.loader.dao.integration.SystemEntityDAO;

import java.sql.SQLException;

public class IntegrationServiceManager extends RuleFileManagerImpl
{
	public IntegrationServiceManager(CommonDatabase db)
	{
		super("integrationService",db);
	}
	
	public String[] getList() throws SQLException
	{
		IntegrationServiceDAO dao = new IntegrationServiceDAO(db);
		return dao.getList();
	}

	public Rule load(String ruleId) throws SQLException
	{
		IntegrationServiceDAO dao = new IntegrationServiceDAO(db);
		IntegrationService is = dao.getIntegrationService(ruleId);
		if(is!=null)
		{
			is.setVersion(System.currentTimeMillis());
			//获取该集成服务所使用的全部系统id
			SystemEntityDAO seDAO = new SystemEntityDAO(db);
			SystemEntity[] systems = seDAO.getSystemEntities(ruleId);
			// The id and parser-name arrays run parallel to systems, so index i in each refers to
			// the same system entity. With zero systems, all three arrays are empty.
			String[] systemIds = new String[systems.length];
			String[] parserNames = new String[systems.length];
			for(int i=0;i<systems.length;i++)
			{
				systemIds[i] = systems[i].getSystemId();
				parserNames[i] = systems[i].getParserName();
			}
			is.setSystemIds(systemIds);
			is.setParserNames(parserNames);
			is.setSystems(systems);
			//获取集成服务使用的每个系统的并发服务请求规则
			SimultaneousSystemDAO simuDAO = new SimultaneousSystemDAO(db);
			// Simultaneous systems are looked up by rule id plus each system's order value, not by
			// its position in the array.
			for(int i=0;i<systems.length;i++)
			{
				SimultaneousSystem[] simuSystems = simuDAO.getSimultaneousSystem(ruleId,systems[i].getOrder());
				systems[i].setSimuSystems(simuSystems);
			}

			// Type 1 loads the batch service, type 2 the deferred service and type 0 the real-time
			// service. Each is looked up by the service's own id rather than the rule id, and any
			// other type leaves all three unset.
			if(is.getIntegrationType()==1)
			{
				BatchServiceDAO batchDAO = new BatchServiceDAO(db);
				is.setBatchSvc(batchDAO.getBatchService(is.getId()));
			}
			else if(is.getIntegrationType()==2)
			{
				DeferredServiceDAO defDAO = new DeferredServiceDAO(db);
				is.setDeferredSvc(defDAO.getDeferredService(is.getId()));
			}
			else if(is.getIntegrationType()==0)
			{
				RealTimeServiceDAO rtDAO = new RealTimeServiceDAO(db);
				is.setRealTimeSvc(rtDAO.getRealTimeService(is.getId()));
			}
		}
		return is;
	}
}
