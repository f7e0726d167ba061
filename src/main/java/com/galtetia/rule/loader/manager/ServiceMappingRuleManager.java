/*
 * Assembles a service-mapping rule from its header and several related reads. It reads the input
 * services, the flat Java object mappings with their source columns, the XML mappings with their
 * source columns, and the XML message layout of the output data structure. It then hands the
 * mappings and the layout to the rule. Every lookup except the layout is keyed by the rule id.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.XMLMessage;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.data.XMLMessageDAO;
import com.galtetia.rule.loader.dao.mapping.DataMappingDAO;
import com.galtetia.rule.loader.dao.mapping.ServiceMappingRuleDAO;
import com.galtetia.rule.loader.dao.mapping.SourceColumnsDAO;
import com.galtetia.rule.loader.dao.mapping.XmlMappingDAO;
import com.galtetia.rule.loader.dao.mapping.XmlSourceColumnsDAO;
import com.galtetia.rule.loader.dao.servicemodel.InputServiceDAO;

import java.sql.SQLException;

public class ServiceMappingRuleManager extends RuleFileManagerImpl
{
	public ServiceMappingRuleManager(CommonDatabase db)
	{
		super("serviceMapping",db);
	}
	
	public String[] getList() throws SQLException
	{
		ServiceMappingRuleDAO dao = new ServiceMappingRuleDAO(db);
		return dao.getList();
	}
	
	public Rule load(String ruleId) throws SQLException
	{
		ServiceMappingRuleDAO dao = new ServiceMappingRuleDAO(db);
		ServiceMappingRule mapping = dao.getServiceMappingRule(ruleId);
		if(mapping!=null)
		{
			mapping.setVersion(System.currentTimeMillis());
			//获取输入服务
			InputServiceDAO inputDao = new InputServiceDAO(db);
			mapping.setInputServices(inputDao.getInputServices(ruleId));
			//取服务的输出结构为平面JAVA对象情况时
			DataMappingDAO dmDAO = new DataMappingDAO(db);
			DataMapping dataMapping[] = dmDAO.getDataMapping(ruleId);
			SourceColumnsDAO columnsDAO = new SourceColumnsDAO(db);
			// Each mapping is passed to the DAO along with the rule id, and the returned columns
			// are set on that same mapping.
			for(int i=0;i<dataMapping.length;i++)
			{
				DataMapping data = dataMapping[i];
				data.setSource(columnsDAO.getSourceColumns(ruleId,data));
			}
			//取服务的输出结构为XML情况时
			XmlMappingDAO xmDAO = new XmlMappingDAO(db);
			XmlMapping xmlMapping[] = xmDAO.getXmlMapping(ruleId);
			//获取配置的规则映射字段，若为节点为，则获取该节点下的全部字段
			XmlSourceColumnsDAO xscDAO = new XmlSourceColumnsDAO(db);
			// As with the flat mappings, each XML mapping object is passed to the DAO and receives
			// its own source columns.
			for(int i=0;i<xmlMapping.length;i++)
			{
				xmlMapping[i].setSource(xscDAO.getSourceColumns(ruleId,xmlMapping[i]));
			}

			//获取输出服务的结构
			XMLMessageDAO xmlDAO = new XMLMessageDAO(db);
			// The layout is read by the header's output data-structure id, not by the rule id.
			// This is the same XMLMessageDAO call that DataStructureManager uses for type 2
			// structures.
			XMLMessage messages[] = xmlDAO.getXMLMessages(mapping.getOutDataStructureId());				

			// The mappings are handed over only after the lookups above have filled in their
			// sources. The XML mappings are passed together with the output messages.
			mapping.setServiceMapping(dataMapping);
			mapping.setXmlMapping(xmlMapping,messages);

		}
		return mapping;
	}
}
