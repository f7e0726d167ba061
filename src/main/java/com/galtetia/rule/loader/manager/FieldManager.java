/*
 * Serves field rules straight from FieldDAO. getList returns its id list, and load returns the
 * field for the rule id as the DAO gives it, with no further loading and no version stamp.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.field.FieldDAO;

import java.sql.SQLException;

public class FieldManager extends RuleFileManagerImpl
{
	public FieldManager(CommonDatabase db)
	{
		super("fld",db);
	}
	
	public String[] getList() throws SQLException
	{
		FieldDAO dao = new FieldDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		FieldDAO dao = new FieldDAO(db);
		return dao.getField(ruleId);
	}
}
