package com.galtetia.bw.agent.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.Common;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.util.ismadmin.ISMAdmin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;


import org.junit.Test;

/**
 * "ISMAdmin bw getProperty java" asks the agent listener, whose PropertyAgent asks the
 * runtime-property port the host example binds for the project; the port answers with BWRuntimePropertyImpl's system
 * properties. The same listener's ProjectAgent lists the project the host example enters in its directory, with the state
 * its server started it in, and its BWMLogAgent returns a log's rows holding a keyword.
 */
public class PropertyAgentTest {

	@Test
	public void systemPropertiesAndProjectsComeBackThroughAgents() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W6PRJ");
		HostExample.bindServer("W6PRJ"); // its server starts the project
		final ServerSocket ss = new ServerSocket(Common.getPropertyInt("common.agent.model.port"), 10, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		}).start();
		try {
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			PrintStream out = System.out;
			System.setOut(new PrintStream(printed, true));
			try {
				DefaultLogger.createLogger(ConsoleLogger.class.getName(), true);
				ISMAdmin.main(new String[] { "bw", "getProperty", "java", "W6PRJ" });
			} finally {
				System.setOut(out);
				DefaultLogger.createLogger(ConsoleLogger.class.getName(), true);
			}
			assertTrue(printed.toString(), printed.toString().contains("T:java.version:" + System.getProperty("java.version")));

			AgentParameter p = new AgentParameter("getProjects", "com.galtetia.bw.agent.type.ProjectAgent");
			p.setParameter("operation", "W6PRJ");
			String[][] projects = (String[][]) AgentClient.send("127.0.0.1:" + ss.getLocalPort(), p);
			assertEquals("/Projects/W6PRJ/1.0", projects[0][0]);
			assertEquals("STARTED", projects[0][3]);

			File log = File.createTempFile("bwm", ".log");
			Files.write(log.toPath(), "one ERROR a\ntwo\nthree ERROR b\n".getBytes());
			p = new AgentParameter("getBWMLog", "com.galtetia.bw.agent.type.BWMLogAgent");
			p.setParameter("operation", log.getPath());
			p.setParameter("keyword", "ERROR");
			assertEquals(Arrays.asList("one ERROR a", "three ERROR b"), AgentClient.send("127.0.0.1:" + ss.getLocalPort(), p));
		} finally {
			ss.close();
		}
	}

	/** The common log level set through PropertyAgent becomes the project's own level; the level of every process stays. */
	@Test
	public void logLevelIsSetForTheProjectOnly() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W6LL");
		String level = Common.getProperty("common.log.level");
		List values = new java.util.ArrayList(Arrays.asList(new NameValue("common.log.level", "4")));
		assertTrue(new PropertyAgent().setProperties("W6LL", values));
		assertEquals("4", Common.getProperty("common.log.W6LL.level"));
		assertEquals(level, Common.getProperty("common.log.level"));
	}
}
