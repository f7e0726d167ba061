/*
 * Loads service-mapping rules: load reads the rule, attaches its input services, then builds two
 * mapping sets, data mappings and XML mappings, each filled with its source columns, and loads the
 * XML messages of the rule's output data structure. Both mapping sets and the messages are handed
 * to the rule only at the end, after all source columns are in place. An unknown id returns null
 * without further queries.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.XMLMessage;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.loader.dao.data.XMLMessageDAO;
import com.galtetia.rule.loader.dao.mapping.DataMappingDAO;
import com.galtetia.rule.loader.dao.mapping.ServiceMappingRuleDAO;
import com.galtetia.rule.loader.dao.mapping.SourceColumnsDAO;
import com.galtetia.rule.loader.dao.mapping.XmlMappingDAO;
import com.galtetia.rule.loader.dao.mapping.XmlSourceColumnsDAO;
import com.galtetia.rule.loader.dao.servicemodel.InputServiceDAO;

import java.sql.SQLException;

public class ServiceMappingRuleManager extends LocalLoader {

	public ServiceMappingRuleManager(CommonDatabase database) {
		super("serviceMapping",database);
	}

	public String[] getList() throws SQLException {
		ServiceMappingRuleDAO d = new ServiceMappingRuleDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ServiceMappingRuleDAO d = new ServiceMappingRuleDAO(this.db);
		ServiceMappingRule r = d.getServiceMappingRule(id);
		if(r != null) {
			// The version is the time of this load in milliseconds.
			r.setVersion(System.currentTimeMillis());
			InputServiceDAO subd = new InputServiceDAO(this.db);
			r.setInputServices(subd.getInputServices(id));
			
			DataMappingDAO incdtpdao = new DataMappingDAO(this.db);
			DataMapping dat[] = incdtpdao.getDataMapping(id);
			SourceColumnsDAO incsrcdao = new SourceColumnsDAO(this.db);
			for(int i=0;i<dat.length;i++) {
				// Source columns are looked up per data mapping, passing the rule id together with
				// the whole mapping object.
				dat[i].setSource(incsrcdao.getSourceColumns(id,dat[i]));
			}

			XmlMappingDAO outdtpdao = new XmlMappingDAO(this.db);
			XmlMapping xml[] = outdtpdao.getXmlMapping(id);
			XmlSourceColumnsDAO outsrcdao = new XmlSourceColumnsDAO(this.db);
			for(int i=0;i<xml.length;i++) {
				// XML mappings get their source columns the same way, through their own DAO.
				xml[i].setSource(outsrcdao.getSourceColumns(id,xml[i]));
			}

			XMLMessageDAO xmdao = new XMLMessageDAO(this.db);
			// The messages are keyed by the output data structure's id, not the mapping rule's id,
			// and are passed in together with the XML mappings.
			XMLMessage[] msgs = xmdao.getXMLMessages(r.getOutDataStructureId());
			
			r.setServiceMapping(dat);;
			r.setXmlMapping(xml,msgs);
		}
		return r;
	}
}
