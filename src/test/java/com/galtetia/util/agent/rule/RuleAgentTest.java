package com.galtetia.util.agent.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.galtetia.agent.processor.AgentServer;
import com.galtetia.agent.rmi.RepositoryService;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;

/**
 * "RuleAgent -c s" publishes a changed integration service: the agent listener's
 * RepositoryAgent hands the change request to the repository port bound in the host.
 */
public class RuleAgentTest {

	@Test
	public void publishReachesRepositoryPort() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		final List requests = new Vector();
		com.vitria.fc.directory.DirLib.createInitialContext().rebind("/ism/direct", new RepositoryService() {
			public void send(byte[] data) {
			}

			public byte[] request(byte[] data) {
				requests.add(Utility.getObject(data));
				return null;
			}
		});
		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread server = new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		});
		server.setDaemon(true);
		server.start();
		try {
			RuleAgent.main(new String[] { "-c", "s", "-i", "UT_A5_IS", "-t", "IS", "-h", "127.0.0.1:" + ss.getLocalPort(), "-o", "publish" });
		} finally {
			ss.close();
		}
		assertEquals(1, requests.size());
		Request request = (Request) requests.get(0);
		assertEquals("getChanged", request.getInterfaceName());
		assertTrue(request.getClassName(), request.getClassName().endsWith("IntegrationServiceAction"));
		assertEquals("UT_A5_IS", request.getParams()[0]);
	}
}
