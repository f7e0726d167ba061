/*
 * Serves server rules from ServerDAO. getList returns its id list, and load returns what getApp
 * gives for the rule id, with no extra loading and no version stamp.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.system.ServerDAO;

import java.sql.SQLException;

public class ServerManager extends RuleFileManagerImpl
{
	public ServerManager(CommonDatabase db)
	{
		super("svr",db);
	}
	
	public String[] getList() throws SQLException
	{
		ServerDAO dao = new ServerDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		ServerDAO dao = new ServerDAO(db);
		return dao.getApp(ruleId);
	}
}
