/*
 * Loads an application rule by id. The base record comes from ApplicationDAO, and its application
 * type selects exactly one type-specific DAO. That DAO's record, read with the same rule id, is
 * attached through the matching setter. getList returns the id list from ApplicationDAO, and no
 * version is stamped here.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.system.ApplicationDAO;
import com.galtetia.rule.loader.dao.system.DBApplicationDAO;
import com.galtetia.rule.loader.dao.system.EJBApplicationDAO;
import com.galtetia.rule.loader.dao.system.FileApplicationDAO;
import com.galtetia.rule.loader.dao.system.JMSApplicationDAO;
import com.galtetia.rule.loader.dao.system.OnlineApplicationDAO;
import com.galtetia.rule.loader.dao.system.SAPApplicationDAO;
import com.galtetia.rule.loader.dao.system.WebApplicationDAO;

import java.sql.SQLException;

public class ApplicationManager extends RuleFileManagerImpl
{
	public ApplicationManager(CommonDatabase db)
	{
		super("application",db);
	}
	
	public String[] getList() throws SQLException
	{
		ApplicationDAO dao = new ApplicationDAO(db);
		return dao.getList();
	}

	public Rule load(String ruleId) throws SQLException
	{
		ApplicationDAO dao = new ApplicationDAO(db);
		Application app = dao.getApp(ruleId);
		// The type is compared with the Constants codes in the order written, and the first match
		// wins. For example, a type equal to Constants.SAP_APP reads only SAPApplicationDAO and
		// leaves every other type-specific record unset.
		int type = app.getApplicationType();
		if(type==Constants.DB_APP)
		{
			DBApplicationDAO dbDAO = new DBApplicationDAO(db);
			app.setDBApplication(dbDAO.getApp(ruleId));
		}
		else if(type==Constants.FILE_APP)
		{
			FileApplicationDAO fileDAO = new FileApplicationDAO(db);
			app.setFileApplication(fileDAO.getApp(ruleId));
		}
		else if(type==Constants.WEB_APP)
		{
			WebApplicationDAO webDAO = new WebApplicationDAO(db);
			app.setWebApplication(webDAO.getApp(ruleId));
		}
		else if(type==Constants.JMS_APP)
		{
			JMSApplicationDAO mqDAO = new JMSApplicationDAO(db);
			app.setJMSApplication(mqDAO.getApp(ruleId));
		}
		else if(type==Constants.EJB_APP)
		{
			EJBApplicationDAO ejbDAO = new EJBApplicationDAO(db);
			app.setEJBApplication(ejbDAO.getApp(ruleId));
		}
		else if(type==Constants.SAP_APP)
		{
			SAPApplicationDAO sapDAO = new SAPApplicationDAO(db);
			app.setSAPApplication(sapDAO.getApp(ruleId));
		}
		else
		{
			// Any type matching none of the six codes above is loaded as an online application.
			OnlineApplicationDAO olDAO = new OnlineApplicationDAO(db);
			app.setOnlineApplication(olDAO.getApp(ruleId));			
		}
		return app;
	}
}
