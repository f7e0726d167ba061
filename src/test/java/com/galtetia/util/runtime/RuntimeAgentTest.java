package com.galtetia.util.runtime;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.galtetia.agent.processor.AgentServer;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/**
 * "RuntimeAgent -c ss" and "-c gs" ask the agent listener, whose PropertyAgent sets and then reads the
 * system properties through the runtime-property port the host example binds for the project; "-c gi" reads its
 * integration server with the pool of its connector.
 */
public class RuntimeAgentTest {

	@Test
	public void systemPropertySetIsReadBack() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		HostExample.bindRuntime("UTA6PRJ");
		HostExample.bindServer("UTA6PRJ");
		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread server = new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		});
		server.setDaemon(true);
		server.start();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			RuntimeAgent.main(new String[] { "-c", "ss", "-n", "UTA6PRJ", "-p", "uta6.key=uta6value", "-h", "127.0.0.1:" + ss.getLocalPort() });
			RuntimeAgent.main(new String[] { "-c", "gs", "-n", "UTA6PRJ", "-h", "127.0.0.1:" + ss.getLocalPort() });
			RuntimeAgent.main(new String[] { "-c", "gi", "-n", "UTA6PRJ", "-i", "/Servers/ISM/UTA6PRJ", "-h", "127.0.0.1:" + ss.getLocalPort() });
		} finally {
			System.setOut(out);
			ss.close();
		}
		assertTrue(printed.toString(), printed.toString().contains("java.version:" + System.getProperty("java.version")));
		assertTrue("the set value read back", printed.toString().contains("uta6.key:uta6value"));
		assertTrue("the server's pool", printed.toString().contains("/Projects/UTA6PRJ/1.0/Resources/RDBMS.busy:0"));
	}
}
