/*
 * Loads an error-code map by rule id through ErrorCodeDAO and, when found, stamps its version with
 * the current time in milliseconds. getList returns the ids from the same DAO.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.ErrorCodeMap;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.ErrorCodeDAO;

import java.sql.SQLException;

public class ErrorCodeManager extends RuleFileManagerImpl
{
	public ErrorCodeManager(CommonDatabase db)
	{
		super("errcode",db);
	}
	
	public String[] getList() throws SQLException
	{
		ErrorCodeDAO dao = new ErrorCodeDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		ErrorCodeDAO dao = new ErrorCodeDAO(db);
		ErrorCodeMap ecMap = dao.getErrorCode(ruleId);
		// A missing map is returned as null, with no version set.
		if(ecMap!=null)
		{
			ecMap.setVersion(System.currentTimeMillis());
		}
		return ecMap;
	}
}
