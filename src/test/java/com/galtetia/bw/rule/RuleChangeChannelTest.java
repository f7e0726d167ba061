package com.galtetia.bw.rule;

import static org.junit.Assert.assertEquals;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.TestSupport;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;
import com.galtetia.rule.repository.Request;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/**
 * W5: a rule change made through the bw repository interface is published on the rule channel; the
 * bw rule change subscriber receives it and this process's rule cache picks up the new rule.
 */
public class RuleChangeChannelTest {

	@Test
	public void ruleChangeTravelsOverRuleChannel() throws Exception {
		BWTestSupport.init();
		RuleDBAdminTest.derbyLib();
		TestSupport.runDdl("config/schema-rule.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.executeUpdate("DELETE FROM Field WHERE fieldid = 'BWW5_ID'");
			st.executeUpdate("INSERT INTO Field (fieldid, fieldname, fieldtype, fieldlength, aligntype) VALUES ('BWW5_ID', 'id', 'C', 3, 'L')");
		}
		RuleDBAdmin admin = RuleDBAdmin.getInstance();
		admin.startAll();
		BWRuleChangeSubscriber subscriber = new BWRuleChangeSubscriber();
		try {
			RuleCacheManager rules = RuleCacheManager.getInstance("BWW5");
			assertEquals(3, rules.getField("BWW5_ID").getLength());
			AdminUtil.createChannel(null, "/Channels/ISM/RULEChannel", 0, 0, 100);
			subscriber.subscribe();

			try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
				st.executeUpdate("UPDATE Field SET fieldlength = 7 WHERE fieldid = 'BWW5_ID'");
			}
			Request change = new Request();
			change.setClassName("com.galtetia.rule.repository.action.FieldAction");
			change.setInterfaceName("getChanged");
			change.setClazz(new Class<?>[] { String.class });
			change.setParams(new Object[] { "BWW5_ID" });
			change.isPublish = true;
			new BWRepositoryInterfaceImpl().process(change);

			assertEquals(7, rules.getField("BWW5_ID").getLength());
		} finally {
			subscriber.stopSubscribe();
			admin.shutdownAll();
		}
	}
}
