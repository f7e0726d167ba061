package com.galtetia.agent.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.batch.log.LogAction;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.IntegrationService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;

import org.junit.Test;

/** AgentClient sends a command to the agent listener, which runs it on an agent.type class. */
public class AgentServerTest {

	@Test
	public void clientCommandRunsOnAgentType() throws Exception {
		TestSupport.init();
		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		}).start();
		try {
			// a batch job's stack trace, read back remotely through ProcessAgent.getStackTrace
			String jobId = "UTB7" + System.currentTimeMillis();
			new LogAction(jobId, new IntegrationService("UTB7RULE", "", "N", "N", "B", ""), "ut")
					.printStackTrace("unit", new IllegalStateException("trace-for-agent"));

			AgentParameter p = new AgentParameter("getStackTrace", "com.galtetia.agent.type.ProcessAgent");
			p.setParameter("ifID", new Integer(1));
			p.setParameter("traceId", Utility.getFormattedDate("yyyyMMdd", new Date()));
			p.setParameter("fileName", jobId);
			String trace = (String) AgentClient.send("127.0.0.1:" + ss.getLocalPort(), p);
			assertTrue(trace, trace.contains("trace-for-agent"));

			// an agent-side failure comes back to the client as an exception
			AgentParameter bad = new AgentParameter("noSuchCommand", "com.galtetia.agent.type.ProcessAgent");
			try {
				AgentClient.send("127.0.0.1:" + ss.getLocalPort(), bad);
			} catch (Exception e) {
				assertEquals("noSuchCommand not found", e.getMessage());
				return;
			}
			throw new AssertionError("no exception from the agent");
		} finally {
			ss.close();
		}
	}

	/** a request is read back only while it holds the classes clients send; any other class is refused */
	@Test
	public void requestWithOtherClassIsRefused() throws Exception {
		AgentParameter p = new AgentParameter("getStackTrace", "com.galtetia.agent.type.ProcessAgent");
		p.setParameter("fileName", "job1");
		assertEquals("job1", ((AgentParameter) Utility.getObject(Utility.getBytes(p))).getParameter("fileName"));
		p.setParameter("fileName", new File("job1"));
		assertNull(Utility.getObject(Utility.getBytes(p)));
	}
}
