package com.galtetia.bw.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtetia.agent.processor.AgentServer;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;
import com.galtetia.rule.loader.RuleDBManager;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.util.NotificationServer;
import com.galtetia.rule.util.TransportObject;
import com.galtetia.util.agent.rule.RuleAgent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

	/** A client registered at the notification server (rule.ip, rule.repository.port) receives a published request. */
	@Test
	public void publishedRequestReachesRegisteredTcpClient() throws Exception {
		TestSupport.init();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Common.setProperty(Common._KEY_REPOSITORY_PORT, String.valueOf(port));
		Thread server = new Thread(NotificationServer.getInstance());
		server.setDaemon(true);
		server.start();
		Socket client = null;
		for (int i = 0; i < 50 && client == null; i++) {
			try {
				client = new Socket(Common.getProperty(Common._KEY_RULE_IP), port);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		assertNotNull("notification server not listening", client);
		OutputStream out = client.getOutputStream();
		out.write(Utility.intToByteArray(8));
		out.write("register".getBytes());
		out.flush();
		Request request = new Request();
		request.setInterfaceName("UTN_IF");
		client.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(client.getInputStream());
		for (int i = 0; i < 50 && in.available() == 0; i++) {
			new BWRepositoryInterfaceImpl2().notifyTcp(request);
			Thread.sleep(100);
		}
		byte[] len = new byte[4];
		in.readFully(len);
		byte[] body = new byte[Utility.Byte2Int(len)];
		in.readFully(body);
		client.close();
		assertEquals("UTN_IF", ((Request) ((TransportObject) Utility.getObject(body)).getValue("request")).getInterfaceName());
	}
}
