/*
 * Lists server rule ids and loads one Server by id through the DAO's getApp query, returning it
 * directly without a version stamp or further lookups.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.loader.dao.system.ServerDAO;

import java.sql.SQLException;

public class ServerManager extends LocalLoader {

	public ServerManager(CommonDatabase database) {
		super("svr",database);
	}

	public String[] getList() throws SQLException {
		ServerDAO d = new ServerDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ServerDAO d = new ServerDAO(this.db);
		return d.getApp(id);
	}
}
