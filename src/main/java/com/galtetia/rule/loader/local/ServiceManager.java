/*
 * Loads service rules: load reads the Service record, then uses its service type to load exactly
 * one type-specific detail (database, file, M3O, web, JMS, EJB, SAP, MQ or business service).
 * Database and business services need a second query, for filters or parameters, which runs only
 * when the first detail was found. Unlike most loaders here, no version timestamp is set.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.loader.dao.service.BizParamDAO;
import com.galtetia.rule.loader.dao.service.BizServiceDAO;
import com.galtetia.rule.loader.dao.service.DBFilterDAO;
import com.galtetia.rule.loader.dao.service.DBServiceDAO;
import com.galtetia.rule.loader.dao.service.EJBServiceDAO;
import com.galtetia.rule.loader.dao.service.FileServiceDAO;
import com.galtetia.rule.loader.dao.service.JMSServiceDAO;
import com.galtetia.rule.loader.dao.service.M3OServiceDAO;
import com.galtetia.rule.loader.dao.service.MQServiceDAO;
import com.galtetia.rule.loader.dao.service.SAPServiceDAO;
import com.galtetia.rule.loader.dao.service.ServiceDAO;
import com.galtetia.rule.loader.dao.service.WebServiceDAO;

import java.sql.SQLException;

public class ServiceManager extends LocalLoader {

	public ServiceManager(CommonDatabase database) {
		super("svc",database);
	}

	public String[] getList() throws SQLException {
		ServiceDAO d = new ServiceDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ServiceDAO d = new ServiceDAO(this.db);
		Service r = d.getService(id);
		// An unknown id returns null and skips every type branch.
		if(r != null) {
			// service type codes 1..9 select the type-specific detail to load
			if(r.getServiceType() == 1) {
				DBServiceDAO das = new DBServiceDAO(this.db);
				// Detail lookups use the id stored on the record rather than the method argument.
				r.setDbService(das.getDBService(r.getId()));
				// The filter is attached to the loaded database-service object, so it is skipped
				// when that detail is null to avoid dereferencing it.
				if(r.getDbService() != null) {
					DBFilterDAO filterDao = new DBFilterDAO(this.db);
					r.getDbService().setDbFilter(filterDao.getDBFilter(r.getId()));
				}
			}
			else if(r.getServiceType() == 2) {
				FileServiceDAO das = new FileServiceDAO(this.db);
				r.setFileService(das.getFileService(r.getId()));
			}
			else if(r.getServiceType() == 3) {
				M3OServiceDAO das = new M3OServiceDAO(this.db);
				r.setM3OService(das.getM3OService(r.getId()));
			}
			else if(r.getServiceType() == 4) {
				WebServiceDAO das = new WebServiceDAO(this.db);
				r.setWebService(das.getWebService(r.getId()));
			}
			else if(r.getServiceType() == 5) {
				JMSServiceDAO das = new JMSServiceDAO(this.db);
				r.setJMSService(das.getJMSService(r.getId()));
			}
			else if(r.getServiceType() == 6) {
				EJBServiceDAO das = new EJBServiceDAO(this.db);
				r.setEJBService(das.getEJBService(r.getId()));
			}
			else if(r.getServiceType() == 7) {
				SAPServiceDAO das = new SAPServiceDAO(this.db);
				r.setSAPService(das.getSAPService(r.getId()));
			}
			else if(r.getServiceType() == 8) {
				MQServiceDAO das = new MQServiceDAO(this.db);
				r.setMQService(das.getMQService(r.getId()));
			}
			else if(r.getServiceType() == 9) {
				BizServiceDAO das = new BizServiceDAO(this.db);
				r.setBizService(das.getBizService(r.getId()));
				// As with type 1, parameters are attached only to an existing business-service
				// detail.
				if(r.getBizService() != null) {
					BizParamDAO paramDao = new BizParamDAO(this.db);
					r.getBizService().setBizParams(paramDao.getParams(r.getId()));
				}
			}
		}
		// A type outside 1..9 returns the base record with no detail set.
		return r;
	}
}
