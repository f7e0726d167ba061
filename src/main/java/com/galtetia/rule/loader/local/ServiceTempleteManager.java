/*
 * Loads service-template rules: load reads the template and its service entities, then for each
 * entity, by its order value, attaches its routes, its route inputs and, when the entity is
 * simultaneous, its simultaneous inputs and services. Routes and simultaneous services get their
 * matchers initialised from the entity's route methods before being stored. The four sub-DAOs are
 * created once and reused across all entities.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.entity.servicemap.SimultaneousService;
import com.galtetia.rule.loader.dao.servicemodel.RouteInputDAO;
import com.galtetia.rule.loader.dao.servicemodel.ServiceEntityDAO;
import com.galtetia.rule.loader.dao.servicemodel.ServiceRouteDAO;
import com.galtetia.rule.loader.dao.servicemodel.ServiceTempleteDAO;
import com.galtetia.rule.loader.dao.servicemodel.SimulRouteInputDAO;
import com.galtetia.rule.loader.dao.servicemodel.SimultaneousServiceDAO;

import java.sql.SQLException;

public class ServiceTempleteManager extends LocalLoader {

	public ServiceTempleteManager(CommonDatabase database) {
		super("serviceTemplete",database);
	}

	public String[] getList() throws SQLException {
		ServiceTempleteDAO d = new ServiceTempleteDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ServiceTempleteDAO d = new ServiceTempleteDAO(this.db);
		ServiceTemplete r = d.getServiceTemplete(id);
		if(r != null) {
			// The version is the time of this load in milliseconds.
			r.setVersion(System.currentTimeMillis());
			ServiceEntityDAO subd = new ServiceEntityDAO(this.db);
			ServiceEntity[] se = subd.getServiceEntities(id);
			r.setServices(se);
			
			ServiceRouteDAO srdao = new ServiceRouteDAO(this.db);
			RouteInputDAO ridao = new RouteInputDAO(this.db);
			SimulRouteInputDAO simuridao = new SimulRouteInputDAO(this.db);

			SimultaneousServiceDAO simudao = new SimultaneousServiceDAO(this.db);
			for(int i=0;i<se.length;i++) {
				ServiceRoute[] sr = srdao.getServiceRoutes(id,se[i].getOrder());
				// The null check in the loop condition lets a null route array pass straight to
				// setServiceRoutes with no matchers set up.
				for(int j=0;sr != null && j<sr.length;j++) {
					// Each route's matcher is built from its own entity's route method, so routes
					// of different entities can match differently.
					sr[j].initMatcher(se[i].getRouteMethod());
				}
				se[i].setServiceRoutes(sr);
				se[i].setRouteInputs(ridao.getRouteInputs(id,se[i].getOrder()));
				// Non-simultaneous entities get no simultaneous inputs or services loaded.
				if(se[i].isSimultaneous()) {
					se[i].setSimInputs(simuridao.getSimulRouteInputs(id,se[i].getOrder()));
					SimultaneousService[] simu = simudao.getSimultaneousService(id,se[i].getOrder());
					for(int j=0;simu != null && j<simu.length;j++) {
						// Simultaneous services use the entity's separate simultaneous route
						// method, not the plain route method.
						simu[j].initMatcher(se[i].getSimulRouteMethod());
					}
					se[i].setSimServices(simu);
				}
			}

		}
		return r;
	}
}
