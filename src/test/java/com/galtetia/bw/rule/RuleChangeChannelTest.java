package com.galtetia.bw.rule;

import static org.junit.Assert.assertEquals;

import com.galtetia.agent.processor.AgentServer;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.TestSupport;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;
import com.galtetia.rule.loader.RuleDBManager;
import com.galtetia.util.agent.rule.RuleAgent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/**
 * "RuleAgent -c s" publishes a changed rule; the agent listener's
 * RepositoryAgent hands it to the repository port, where the bw repository interface stores it and
 * publishes it on the rule channel; the bw rule change subscriber receives it and this process's
 * rule cache picks up the new rule.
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
		// the repository port of the host's rule process and the rule channel, as the host example binds them
		HostExample.bindRepository();
		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		new Thread(() -> AgentServer.serve(ss)).start();
		RuleDBAdmin admin = RuleDBAdmin.getInstance();
		admin.startAll();
		// the cache comes back from its backup files with the last run's rule: start without it
		new RuleDBManager("fld").remove("BWW5_ID", 0);
		BWRuleChangeSubscriber subscriber = new BWRuleChangeSubscriber();
		try {
			RuleCacheManager rules = RuleCacheManager.getInstance("BWW5");
			assertEquals(3, rules.getField("BWW5_ID").getLength());
			subscriber.subscribe();

			try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
				st.executeUpdate("UPDATE Field SET fieldlength = 7 WHERE fieldid = 'BWW5_ID'");
			}
			RuleAgent.main(new String[] { "-c", "s", "-i", "BWW5_ID", "-t", "FD", "-h", "127.0.0.1:" + ss.getLocalPort(), "-o", "publish" });

			assertEquals(7, rules.getField("BWW5_ID").getLength());
		} finally {
			subscriber.stopSubscribe();
			admin.shutdownAll();
			ss.close();
		}
	}
}
