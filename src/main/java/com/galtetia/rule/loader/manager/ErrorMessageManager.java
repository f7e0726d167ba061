/*
 * Reads the error-message rule through ErrorMessageDAO. load calls getErrorMessage, which takes no
 * arguments, and returns its result without stamping a version. getList returns the DAO's id list.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.ErrorMessageDAO;

import java.sql.SQLException;

public class ErrorMessageManager extends RuleFileManagerImpl
{
	public ErrorMessageManager(CommonDatabase db)
	{
		super("errmsg",db);
	}
	
	public String[] getList() throws SQLException
	{
		ErrorMessageDAO dao = new ErrorMessageDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		ErrorMessageDAO dao = new ErrorMessageDAO(db);
		return dao.getErrorMessage();
	}
}
