/*
 * Loads integration-service rules: load reads the service, then its system entities, copies each
 * entity's system id and parser name into two parallel arrays, and attaches simultaneous systems
 * to each entity by its order. Finally the integration type picks the one type-specific detail to
 * load. An unknown id returns null with no further queries.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.integration.SimultaneousSystem;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.loader.dao.integration.BatchServiceDAO;
import com.galtetia.rule.loader.dao.integration.DeferredServiceDAO;
import com.galtetia.rule.loader.dao.integration.IntegrationServiceDAO;
import com.galtetia.rule.loader.dao.integration.RealTimeServiceDAO;
import com.galtetia.rule.loader.dao.integration.SimultaneousSystemDAO;
import com.galtetia.rule.loader.dao.integration.SystemEntityDAO;

import java.sql.SQLException;

public class IntegrationServiceManager extends LocalLoader {

	public IntegrationServiceManager(CommonDatabase database) {
		super("integrationService",database);
	}

	public String[] getList() throws SQLException {
		IntegrationServiceDAO d = new IntegrationServiceDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		IntegrationServiceDAO d = new IntegrationServiceDAO(this.db);
		IntegrationService r = d.getIntegrationService(id);
		if(r != null) {
			// The version is the time of this load in milliseconds.
			r.setVersion(System.currentTimeMillis());
			SystemEntityDAO subd = new SystemEntityDAO(this.db);
			SystemEntity[] sys = subd.getSystemEntities(id);
			// Both arrays follow the entity order, so sysId[i] and parsername[i] both describe
			// sys[i]; with three entities, both have length 3.
			String[] sysId = new String[sys.length];
			String[] parsername = new String[sys.length];
			for(int i=0;i<sys.length;i++) {
				sysId[i] = sys[i].getSystemId();
				parsername[i] = sys[i].getParserName();
			}
			r.setSystemIds(sysId);
			r.setParserNames(parsername);
			r.setSystems(sys);
			SimultaneousSystemDAO simusubd = new SimultaneousSystemDAO(this.db);

			// Simultaneous systems are looked up by service id plus each entity's order value, so
			// order 2 gives the rows for (id, 2).
			for(int i=0;i<sys.length;i++) {
				SimultaneousSystem[] simsys = simusubd.getSimultaneousSystem(id,sys[i].getOrder());
				sys[i].setSimuSystems(simsys);
			}
			// integration type: 1 = batch, 2 = deferred, 0 = real time
			if(r.getIntegrationType() == 1) {
				BatchServiceDAO bdao = new BatchServiceDAO(this.db);
				// The detail is keyed by the id stored on the loaded record.
				r.setBatchSvc(bdao.getBatchService(r.getId()));
			}
			else if(r.getIntegrationType() == 2) {
				DeferredServiceDAO ddao = new DeferredServiceDAO(this.db);
				r.setDeferredSvc(ddao.getDeferredService(r.getId()));
			}
			else if(r.getIntegrationType() == 0) {
				// A type other than 0, 1 or 2 matches no branch, so no type-specific detail is
				// loaded.
				RealTimeServiceDAO ddao = new RealTimeServiceDAO(this.db);
				r.setRealTimeSvc(ddao.getRealTimeService(r.getId()));
			}
		}
		return r;
	}
}
