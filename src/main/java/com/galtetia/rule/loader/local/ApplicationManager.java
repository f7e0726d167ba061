/*
 * Loads application rules: getList returns the ids, and load reads the base Application record,
 * then attaches one sub-record per connection kind (database, file, web, online, JMS, EJB, SAP),
 * each fetched by its own DAO with the same id. Every DAO is created per call from the inherited
 * database handle, which is the only state the manager holds between calls.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.dao.system.ApplicationDAO;
import com.galtetia.rule.loader.dao.system.DBApplicationDAO;
import com.galtetia.rule.loader.dao.system.EJBApplicationDAO;
import com.galtetia.rule.loader.dao.system.FileApplicationDAO;
import com.galtetia.rule.loader.dao.system.JMSApplicationDAO;
import com.galtetia.rule.loader.dao.system.OnlineApplicationDAO;
import com.galtetia.rule.loader.dao.system.SAPApplicationDAO;
import com.galtetia.rule.loader.dao.system.WebApplicationDAO;

import java.sql.SQLException;

public class ApplicationManager extends LocalLoader {

	public ApplicationManager(CommonDatabase database) {
		super("application",database);
	}

	public String[] getList() throws SQLException {
		ApplicationDAO d = new ApplicationDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ApplicationDAO d = new ApplicationDAO(this.db);
		// The base record comes first because every following step writes into it.
		Application a = d.getApp(id);
		// Each of the seven following lookups is one more query keyed by the same id, and whatever
		// a DAO returns for that id is stored on the base record as it is.
		DBApplicationDAO DBDao = new DBApplicationDAO(this.db);
		a.setDBApplication(DBDao.getApp(id));
		FileApplicationDAO FileDao = new FileApplicationDAO(this.db);
		a.setFileApplication(FileDao.getApp(id));
		WebApplicationDAO WebDao = new WebApplicationDAO(this.db);
		a.setWebApplication(WebDao.getApp(id));
		OnlineApplicationDAO OnlineDao = new OnlineApplicationDAO(this.db);
		a.setOnlineApplication(OnlineDao.getApp(id));
		JMSApplicationDAO JMSDao = new JMSApplicationDAO(this.db);
		a.setJMSApplication(JMSDao.getApp(id));
		EJBApplicationDAO EJBDao = new EJBApplicationDAO(this.db);
		a.setEJBApplication(EJBDao.getApp(id));
		SAPApplicationDAO sapDao = new SAPApplicationDAO(this.db);
		a.setSAPApplication(sapDao.getApp(id));
		return a;
	}
}
