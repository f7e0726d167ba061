/*
 * Assembles a data-structure rule from several reads keyed by the rule id. It reads the header,
 * then the data items with per-item detail, then the length fields, then the ISO or XML message
 * definitions chosen by the message type. When the header is not found, nothing else is read and
 * load returns null.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.data.DataDAO;
import com.galtetia.rule.loader.dao.data.DataStructureDAO;
import com.galtetia.rule.loader.dao.data.DetailDAO;
import com.galtetia.rule.loader.dao.data.ISOMessageDAO;
import com.galtetia.rule.loader.dao.data.LengthFieldInfoDAO;
import com.galtetia.rule.loader.dao.data.XMLMessageDAO;

import java.sql.SQLException;

public class DataStructureManager extends RuleFileManagerImpl
{
	public DataStructureManager(CommonDatabase db)
	{
		super("data",db);
	}
	
	public String[] getList() throws SQLException
	{
		DataStructureDAO dao = new DataStructureDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		DataStructureDAO dao = new DataStructureDAO(db);
		DataStructure dataStructure = dao.getDataStructure(ruleId);
		if(dataStructure!=null)
		{
			dataStructure.setVersion(System.currentTimeMillis());
			//获取全部对象域
			dataStructure.setData(new DataDAO(db).getDatas(ruleId));
			//获取对象域的详细信息
			DetailDAO detailDao = new DetailDAO(db);
			// This runs after setData because detail is looked up per item by rule id plus that
			// item's index. It makes one DetailDAO call per item.
			for(int i=0;i<dataStructure.getData().length;i++)
			{
				Data data = dataStructure.getData()[i];
				data.setDetail(detailDao.getDetail(ruleId,data.getIndex()));
			}
			//获取对象域的全部长度字段
			dataStructure.setLengths(new LengthFieldInfoDAO(db).getLengthFieldInfo(ruleId));
			// Type 1 attaches ISO messages and type 2 attaches XML messages. Any other type leaves
			// both unset.
			int type = dataStructure.getMessageType();
			if(type==1)
			{
				dataStructure.setIsoMessages(new ISOMessageDAO(db).getISOMessages(ruleId));
			}
			else if(type==2)
			{
				dataStructure.setXMLMessages(new XMLMessageDAO(db).getXMLMessages(ruleId));
			}
		}
		return dataStructure;
	}
}
