/*
 * Loads an application-system rule by id. getList returns the ids from AppSystemDAO. load reads
 * the system record and, only when it exists, stamps its version and attaches the application
 * infos and proxy systems read with the same rule id.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.system.AppSystemDAO;
import com.galtetia.rule.loader.dao.system.ApplicationInfoDAO;
import com.galtetia.rule.loader.dao.system.ProxySystemDAO;

import java.sql.SQLException;

public class AppSystemManager extends RuleFileManagerImpl
{
	public AppSystemManager(CommonDatabase db)
	{
		super("appsystem",db);
	}
	
	public String[] getList() throws SQLException
	{
		AppSystemDAO dao = new AppSystemDAO(db);
		return dao.getList();
	}

	public Rule load(String ruleId) throws SQLException
	{
		AppSystemDAO dao = new AppSystemDAO(db);
		AppSystem app = dao.getSystem(ruleId);
		if(app!=null)
		{
			// The version is the load time in milliseconds, so a later reload normally gets a
			// larger value.
			app.setVersion(System.currentTimeMillis());
			app.setAppInfos(new ApplicationInfoDAO(db).getApp(ruleId));
			app.setProxySystems(new ProxySystemDAO(db).getSystems(ruleId));
		}
		return app;
	}
}
