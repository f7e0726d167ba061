package com.galtetia.rule.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.TestSupport;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.XMLMessage;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.entity.mapping.XmlSourceColumn;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;
import com.galtetia.rule.loader.RuleDBManager;
import com.galtetia.rule.repository.RepositoryInterfaceImpl;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.repository.RuleRefresher;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/**
 * Rules stored in MariaDB looked up through RuleCacheManager, which loads them into the Derby cache,
 * and a rule change passed on by the repository action and the rule refresher.
 */
public class RuleCacheManagerTest {

	@Test
	public void lookupThroughDerbyCache() throws Exception {
		RuleDBAdminTest.derbyLib();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/rule/rule-fixture.sql");
		RuleDBAdmin admin = RuleDBAdmin.getInstance();
		admin.startAll();
		try {
			// the cache comes back from its backup files with the last run's rule: start without it
			new RuleDBManager("fld").remove("TFT_ID", 0);
			RuleCacheManager rules = RuleCacheManager.getInstance("TFT");
			DataStructure ds = rules.getDataStructure("TFT_DS_IN");
			assertEquals("TFT_G_IN_M", ds.getData()[0].getMaster().getId());
			assertEquals("TFT_NAME", ds.getData()[0].getDetail()[0].getDetail().getFields()[0].getFieldId());
			assertEquals(3, rules.getField("TFT_ID").getLength());
			assertEquals("TFT_DS_OUT", rules.getServiceMappingRule("TFT_MAP").getOutDataStructureId());
			// the lookups left the rules in the Derby cache
			assertNotNull(new RuleDBManager("data").get("TFT_DS_IN", 0));
			assertNotNull(new RuleDBManager("fld").get("TFT_ID", 0));

			// a rule change: the repository action reloads the changed row into Derby, the
			// subscriber refreshes this process's copy
			try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
				st.executeUpdate("update Field set fieldlength = 5 where fieldid = 'TFT_ID'");
			}
			Request change = new Request();
			change.setClassName("com.galtetia.rule.repository.action.FieldAction");
			change.setInterfaceName("getChanged");
			change.setClazz(new Class<?>[] { String.class });
			change.setParams(new Object[] { "TFT_ID" });
			new RepositoryInterfaceImpl().process(change);
			new RuleRefresher().subscribe(Utility.getBytes(change));
			assertEquals(5, rules.getField("TFT_ID").getLength());
		} finally {
			admin.shutdownAll();
		}
	}

	@Test
	public void xmlMappingBesideRepeatStaysAbsolute() {
		// "/out/items" only shares a name prefix with the repeat "/out/item#": it is not inside it
		XmlMapping items = new XmlMapping("/out/items", null);
		items.setSource(new XmlSourceColumn[] { new XmlSourceColumn(0, 0, 0, 2, null, "TFT_NAME", 0, null, "N") });
		ServiceMappingRule rule = new ServiceMappingRule("TFT_MAP", "TFT_SVC", "TFT_DS_OUT");
		rule.setXmlMapping(new XmlMapping[] { items }, new XMLMessage[] { new XMLMessage(0, "C", "/out/item#", null) });
		assertTrue(rule.getXSLT(), rule.getXSLT().contains("\"t0/t0/t0/t0/t2\""));
	}

	@Test
	public void masterMappingAfterDetailOnlyData() {
		// data 0 maps only its second detail, data 1 only its master: the groups between get none
		ServiceMappingRule rule = new ServiceMappingRule("TFT_MAP", "TFT_SVC", "TFT_DS_OUT");
		rule.setServiceMapping(new DataMapping[] { new DataMapping(0, 1, 0, "TFT_OUTNAME", null),
				new DataMapping(1, -1, 0, "TFT_ID", null) });
		assertEquals(0, rule.getMasterMap()[0].length);
		assertEquals("TFT_ID", rule.getMasterMap()[1][0].getFieldId());
		assertEquals(0, rule.getDetailMap()[0][0].length);
		assertEquals("TFT_OUTNAME", rule.getDetailMap()[0][1][0].getFieldId());
	}
}
