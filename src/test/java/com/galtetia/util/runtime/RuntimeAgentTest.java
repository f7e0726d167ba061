package com.galtetia.util.runtime;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.galtetia.agent.processor.AgentServer;
import com.galtetia.agent.rmi.RunTimeProperty;
import com.galtetia.bw.runtime.BWRuntimePropertyImpl;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.repository.Response;
import com.vitria.fc.directory.DirLib;

/**
 * A6: "RuntimeAgent -c gs" asks the agent listener, whose PropertyAgent reads the system
 * properties from the runtime-property port bound for the project in the host's directory.
 */
public class RuntimeAgentTest {

	@Test
	public void systemPropertiesArePrinted() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		DirLib.createInitialContext().rebind("/ism/runtime/UTA6PRJ", new RunTimeProperty() {
			public byte[] get(byte[] data) {
				Response response = new Response();
				response.setInterfaceName(((Request) Utility.getObject(data)).getInterfaceName());
				response.setParamNames(new String[] { "props" });
				response.setParams(new Object[] { new BWRuntimePropertyImpl().getSystemProperties() });
				return Utility.getBytes(response);
			}

			public boolean set(byte[] data) {
				return false;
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

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			RuntimeAgent.main(new String[] { "-c", "gs", "-n", "UTA6PRJ", "-h", "127.0.0.1:" + ss.getLocalPort() });
		} finally {
			System.setOut(out);
			ss.close();
		}
		assertTrue(printed.toString(), printed.toString().contains("java.version:" + System.getProperty("java.version")));
	}
}
