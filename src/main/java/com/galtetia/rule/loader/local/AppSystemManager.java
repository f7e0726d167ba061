/*
 * Loads application-system rules from the database: getList returns the system ids, and load
 * builds one AppSystem for an id, then fills in its application info and proxy systems through
 * separate DAOs that share the inherited database handle.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.dao.system.AppSystemDAO;
import com.galtetia.rule.loader.dao.system.ApplicationInfoDAO;
import com.galtetia.rule.loader.dao.system.ProxySystemDAO;

import java.sql.SQLException;

public class AppSystemManager extends LocalLoader {

	public AppSystemManager(CommonDatabase database) {
		super("appsystem",database);
	}

	public String[] getList() throws SQLException {
		AppSystemDAO d = new AppSystemDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		AppSystemDAO d = new AppSystemDAO(this.db);
		AppSystem r = d.getSystem(id);
		// Only a found system is stamped and populated; an unknown id returns null without the
		// further queries.
		if(r != null) {
			// The version is the wall-clock time of this load in milliseconds.
			r.setVersion(System.currentTimeMillis());
			ApplicationInfoDAO infoDao = new ApplicationInfoDAO(this.db);
			r.setAppInfos(infoDao.getApp(id));
			ProxySystemDAO proxyDao = new ProxySystemDAO(this.db);
			r.setProxySystems(proxyDao.getSystems(id));
		}
		return r;
	}
}
