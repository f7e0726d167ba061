/*
 * Loads a field-group rule: the group header, then its field mappings, then each mapping's
 * validation rules, all keyed by the rule id. Validation rules are attached only when
 * FieldValidateDAO counts at least one for the group.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.field.FieldGroupDAO;
import com.galtetia.rule.loader.dao.field.FieldGroupMapDAO;
import com.galtetia.rule.loader.dao.field.FieldValidateDAO;

import java.sql.SQLException;

public class FieldGroupManager extends RuleFileManagerImpl
{
	public FieldGroupManager(CommonDatabase db)
	{
		super("flg",db);
	}
	
	public String[] getList() throws SQLException
	{
		FieldGroupDAO dao = new FieldGroupDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		FieldGroupDAO dao = new FieldGroupDAO(db);
		FieldGroup fg = dao.getFieldGroup(ruleId);
		if(fg!=null)
		{
			fg.setVersion(System.currentTimeMillis());
			//取字段组所拥有的字段
			fg.setFields(new FieldGroupMapDAO(db).getFields(ruleId));
			//取字段组所拥有的全部字段检核规则
			FieldGroupMap[] map = fg.getFields();
			FieldValidateDAO fvDAO = new FieldValidateDAO(db);
			// Counting first skips every per-field lookup when the group has no validation rules.
			// For example, a count of 0 leaves the validates of each mapping unset.
			int count = fvDAO.getFieldValidateCount(ruleId);
			if(count>0)
			{
				for(int i=0;i<map.length;i++)
				{
					// Null slots in the mapping array are skipped. Every other mapping gets the
					// validates that match its own index.
					if(map[i]!=null)
					{
						map[i].setValidates(fvDAO.getFieldValidates(ruleId,map[i].getIndex()));
					}
				}
			}
		}
		return fg;
	}
}
