/*
 * Loads a service rule. ServiceDAO supplies the common record, and its service type, from 1 to 9,
 * selects one protocol-specific DAO whose record is attached to the service. Two types load a
 * second level: database services also get their filter rules, and business services get their
 * parameters. Sub-records are looked up by the service's id, and no version is stamped here.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.loader.RuleFileManagerImpl;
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

public class ServiceManager extends RuleFileManagerImpl
{
	public ServiceManager(CommonDatabase db)
	{
		super("svc",db);
	}
	
	public String[] getList() throws SQLException
	{
		ServiceDAO dao = new ServiceDAO(db);
		return dao.getList();
	}

	public Rule load(String ruleId) throws SQLException
	{
		ServiceDAO dao = new ServiceDAO(db);
		Service service = dao.getService(ruleId);
		// A missing service is returned as null, with no sub-records read.
		if(service!=null)
		{
			// Each type code maps to one DAO and setter. For example, 5 reads JMSServiceDAO and 8
			// reads MQServiceDAO. A type outside 1 to 9 returns the service with no sub-record
			// attached.
			if(service.getServiceType()==1)
			{
				DBServiceDAO dbDAO = new DBServiceDAO(db);
				service.setDbService(dbDAO.getDBService(service.getId()));
				// The filter is stored on the database-service record, so it is fetched only when
				// that record exists.
				if(service.getDbService() != null)
				{
					//获取数据库服务请求的过滤规则
					DBFilterDAO dbFilterDAO = new DBFilterDAO(db);
					service.getDbService().setDbFilter(dbFilterDAO.getDBFilter(service.getId()));
				}
			}
			else if(service.getServiceType()==2)
			{
				FileServiceDAO fileDAO = new FileServiceDAO(db);
				service.setFileService(fileDAO.getFileService(service.getId()));
			}
			else if(service.getServiceType()==3)
			{
				M3OServiceDAO m3oDAO = new M3OServiceDAO(db);
				service.setM3OService(m3oDAO.getM3OService(service.getId()));
			}
			else if(service.getServiceType()==4)
			{
				WebServiceDAO webDAO = new WebServiceDAO(db);
				service.setWebService(webDAO.getWebService(service.getId()));
			}
			else if(service.getServiceType()==5)
			{
				JMSServiceDAO mqDAO = new JMSServiceDAO(db);
				service.setJMSService(mqDAO.getJMSService(service.getId()));
			}
			else if(service.getServiceType()==6)
			{
				EJBServiceDAO ejbDAO = new EJBServiceDAO(db);
				service.setEJBService(ejbDAO.getEJBService(service.getId()));
			}
			else if(service.getServiceType()==7)
			{
				SAPServiceDAO sapDAO = new SAPServiceDAO(db);
				service.setSAPService(sapDAO.getSAPService(service.getId()));
			}
			else if(service.getServiceType()==8)
			{
				MQServiceDAO mqDAO = new MQServiceDAO(db);
				service.setMQService(mqDAO.getMQService(service.getId()));
			}
			else if(service.getServiceType()==9)
			{
				BizServiceDAO bizDAO = new BizServiceDAO(db);
				service.setBizService(bizDAO.getBizService(service.getId()));
				// Parameters are set on the business-service record, so a null record skips this
				// lookup.
				if(service.getBizService() != null)
				{
					//获取业务服务的参数信息
					BizParamDAO bizParamDAO = new BizParamDAO(db);
					service.getBizService().setBizParams(bizParamDAO.getParams(service.getId()));
				}
			}
		}
		return service;
	}
}
