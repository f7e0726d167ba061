package com.galtetia.bw.agent.type;

import static org.junit.Assert.assertEquals;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.agent.rmi.RunTimeProperty;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.runtime.BWRuntimePropertyImpl;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.repository.Response;
import com.vitria.fc.directory.DirLib;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

/**
 * W6: the agent listener runs PropertyAgent, which asks the runtime-property port bound for the
 * project; the port answers with BWRuntimePropertyImpl's system properties.
 */
public class PropertyAgentTest {

	@Test
	public void systemPropertiesComeBackThroughAgent() throws Exception {
		BWTestSupport.init();
		DirLib.createInitialContext().rebind("/ism/runtime/W6PRJ", new RunTimeProperty() {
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
			AgentParameter p = new AgentParameter("getSystemProperties", "com.galtetia.bw.agent.type.PropertyAgent");
			p.setParameter("operation", "W6PRJ");
			List props = (List) AgentClient.send("127.0.0.1:" + ss.getLocalPort(), p);

			String version = null;
			for (Object o : props)
				if (((NameValue) o).name.equals("java.version"))
					version = (String) ((NameValue) o).value;
			assertEquals(System.getProperty("java.version"), version);
		} finally {
			ss.close();
		}
	}
}
