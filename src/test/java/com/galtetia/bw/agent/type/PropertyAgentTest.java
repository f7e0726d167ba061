package com.galtetia.bw.agent.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.agent.rmi.RunTimeProperty;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.runtime.BWRuntimePropertyImpl;
import com.galtetia.common.Common;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.repository.Response;
import com.galtetia.util.ismadmin.ISMAdmin;
import com.vitria.fc.directory.DirLib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.junit.Test;

/**
 * W6: "ISMAdmin bw getProperty java" asks the agent listener, whose PropertyAgent asks the
 * runtime-property port bound for the project; the port answers with BWRuntimePropertyImpl's system
 * properties. The same listener's ProjectAgent lists the projects deployed in the host directory.
 */
public class PropertyAgentTest {

	@Test
	public void systemPropertiesAndProjectsComeBackThroughAgents() throws Exception {
		BWTestSupport.init();
		DirContext dir = DirLib.createInitialContext();
		dir.rebind("/ism/runtime/W6PRJ", new RunTimeProperty() {
			public byte[] get(byte[] data) {
				Request request = (Request) Utility.getObject(data);
				Response response = new Response();
				response.setInterfaceName(request.getInterfaceName());
				response.setParamNames(new String[] { "props" });
				response.setParams(new Object[] { new BWRuntimePropertyImpl().getSystemProperties() });
				return Utility.getBytes(response);
			}

			public boolean set(byte[] data) {
				return false;
			}
		});
		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		}).start();
		try {
			Common.setProperty("common.agent.model.port", String.valueOf(ss.getLocalPort()));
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

			dir.createSubcontext("/Projects/W6P");
			dir.createSubcontext("/Projects/W6P/1.0");
			dir.rebind("/Projects/W6P/1.0/DeploymentDescriptor", "<dd/>".getBytes(), new BasicAttributes("vtserializeddata", "<dd/>".getBytes()));
			AgentParameter p = new AgentParameter("getProjects", "com.galtetia.bw.agent.type.ProjectAgent");
			p.setParameter("operation", "W6P");
			String[][] projects = (String[][]) AgentClient.send("127.0.0.1:" + ss.getLocalPort(), p);
			assertEquals("/Projects/W6P/1.0", projects[0][0]);
		} finally {
			ss.close();
		}
	}
}
