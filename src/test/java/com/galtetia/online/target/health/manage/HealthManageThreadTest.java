package com.galtetia.online.target.health.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.bw.health.HealthCheckManagerImpl;
import com.galtetia.bw.online.target.BWTargetHttpSync;
import com.galtetia.bw.util.ChannelEventPublisher;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.health.HealthService;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vitria.fc.directory.DirLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.ChannelSubscriber;

import vtEvents.byteArrayEventInterface;

/**
 * The health manager finds target systems that are down and have auto-recovery (appsystem and
 * ApplicationInfo rows in MariaDB) and asks their health port to start checking. A target whose
 * HTTP server on loopback is down starts its health check thread, which keeps sending the health
 * message through the health port to the target until the server answers, then marks it up through
 * the health model the host example binds, which broadcasts the new state on the health channel.
 */
public class HealthManageThreadTest {

	@Test
	public void downSystemIsCheckedUntilItRecovers() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/online/online-fixture.sql");
		System.setProperty("RULEDIRECT", "Y");
		// the health model's port and channel, as the host example binds them: the target's linker sets the state through it
		HostExample.bindHealthModel();
		final BlockingQueue<HealthCheckRequest> broadcast = new ArrayBlockingQueue<HealthCheckRequest>(10);
		ChannelSubscriber listener = ChanFlowLib.channelSubscriber(
				ChannelEventPublisher.findChannelPath(Common.getProperty("online.health.channelname")), "d4");
		listener.addTarget(new byteArrayEventInterface() {
			public void byteArrayEvent(byte[] data) {
				broadcast.add((HealthCheckRequest) Utility.getObject(data));
			}
		});
		listener.startEvents();
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("delete from AppSystem where systemID like 'D4HM%'");
			st.execute("delete from ApplicationInfo where systemid like 'D4HM%'");
			st.execute("insert into AppSystem (systemID, SystemName, autoRecovery) values "
					+ "('D4HMDOWN', 'down, auto recovery', 'Y'), ('D4HMOFF', 'down, no auto recovery', 'N')");
			st.execute("insert into ApplicationInfo (systemid, healthCheckStatus, appindex) values "
					+ "('D4HMDOWN', 'D', 1), ('D4HMOFF', 'D', 0)");
			st.execute("update AppSystem set useHealth = 'Y', autoRecovery = 'Y' where systemID = 'D2SYSHTTP'");
			st.execute("update ApplicationInfo set healthCheckStatus = 'D', healthcheckinterval = 1 where systemid = 'D2SYSHTTP'");
			// the model keeps the status in the history row as well
			st.execute("replace into ApplicationInfo_H select * from ApplicationInfo where systemid = 'D2SYSHTTP'");
		}
		final BlockingQueue<HealthCheckRequest> started = new ArrayBlockingQueue<HealthCheckRequest>(10);
		DirLib.createInitialContext().rebind("/ism/health/D4HMDOWN", new Port() {
			public byte[] requestObj(HealthCheckRequest req) {
				started.add(req);
				return null;
			}
		});
		DirLib.createInitialContext().rebind("/ism/health/D4HMOFF", new Port() {
			public byte[] requestObj(HealthCheckRequest req) {
				started.add(req);
				return null;
			}
		});

		HealthManageThread manager = new HealthCheckManagerImpl();
		// the first poll waits the built-in 30 s before the configured interval is read
		java.lang.reflect.Field first = HealthManageThread.class.getDeclaredField("refreshTime");
		first.setAccessible(true);
		first.setInt(manager, 1);
		manager.start();
		try {
			HealthCheckRequest req;
			do {
				req = started.poll(10, TimeUnit.SECONDS);
				assertNotNull("no start request", req);
				assertFalse("no auto recovery", "D4HMOFF".equals(req.getTargetSystemId()));
			} while (!"D4HMDOWN".equals(req.getTargetSystemId()));
			assertEquals(1, req.getIndex());
			assertEquals("STARTHEALTH", req.getProjectName());
		} finally {
			manager.interrupt();
			manager.join(5000);
		}

		// the HTTP target: its server is down when a message comes, and comes up later
		java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = probe.getLocalPort();
		probe.close();
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("update Application set portNumber = " + port + " where ApplicationID = 'D2_APP_HTTP'");
		}
		final BWTargetHttpSync target = new BWTargetHttpSync(HostExample.targetParent("D2PRJ"), "D2PRJ");
		HostExample.bindHealth("D2SYSHTTP", target);

		String header = String.format("D2%-8s%-20sQS   %-4s%-20s", "D2ISHT01", "D4-" + System.nanoTime(), "", "");
		Message msg = new Message((header + "A0003PARK      ").getBytes(), "D2PRJ");
		msg.setIntegrationServiceId("D2ISHT01");
		msg.setGid(header.substring(10, 30));
		msg.setTgtSysId("D2SYSHTTP");
		msg.setTgtSvcId("D2_SVC_HTTP");
		msg.setCurrentIndex(1);
		msg.setTimeout(10);
		Message reply = (Message) Utility.getObject(target.process(Utility.getBytes(msg), false, "D2PRJ"));
		assertNotNull("connection refused is returned as an error", reply.getE());

		final BlockingQueue<String> checks = new ArrayBlockingQueue<String>(10);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/d2echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = read(ex.getRequestBody());
				checks.offer(new String(body));
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		http.start();
		try {
			String check = checks.poll(10, TimeUnit.SECONDS);
			assertNotNull("no health check reached the server", check);
			assertTrue(check, check.contains(msg.getGid()));
			HealthCheckInfo info = null;
			for (int i = 0; i < 50 && (info == null || info.getStatus() != 1); i++) {
				Thread.sleep(100);
				info = TargetHealthCheckTable.getIndexedInfo("D2SYSHTTP", 0);
			}
			assertEquals("target marked up", 1, info.getStatus());
			HealthCheckRequest up = broadcast.poll(10, TimeUnit.SECONDS);
			assertNotNull("no state broadcast on the health channel", up);
			assertEquals("D2SYSHTTP", up.getTargetSystemId());
			assertEquals(1, up.getStatus());
		} finally {
			http.stop(0);
			System.clearProperty("RULEDIRECT");
		}
	}

	/** The health port of a system as the host binds it in its directory. */
	private abstract static class Port implements HealthService {
		public void send(byte[] message) {
		}

		public byte[] request(byte[] message) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}
}
