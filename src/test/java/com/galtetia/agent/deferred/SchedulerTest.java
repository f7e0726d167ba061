package com.galtetia.agent.deferred;

import static org.junit.Assert.assertEquals;

import com.galtetia.agent.type.DeferredAgent2;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The scheduler daemon's command listener answers a command the console's agent
 * (DeferredAgent2, deferred.scheduler.version 2.0) sends it over TCP; a resend for a manager with
 * no controller on this host is refused.
 */
public class SchedulerTest {

	@Test
	public void listenerAnswersResendCommand() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-utiladmin.sql");
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		String[] keys = { "deferred.scheduler.port", "deferred.scheduler.host", "deferred.scheduler.running" };
		String[] values = { String.valueOf(port), "127.0.0.1", "false" };
		Object[] saved = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			saved[i] = Common._properties.put(keys[i], values[i]);
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		try {
			new Scheduler().execute();
			assertEquals("failed to request to resend",
					new DeferredAgent2().resend("UTB4_NOMGR", "UTB4_JOB", "ut", "1,2", "again", "none"));
		} finally {
			// the agent thread reads deferred.scheduler.running once; only the listener stays
			for (int n = 2, i = 0; n > 1 && i < 50; i++, Thread.sleep(100)) {
				n = 0;
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (!before.contains(t) && !t.isDaemon() && t.isAlive())
						n++;
			}
			for (int i = 0; i < keys.length; i++)
				if (saved[i] == null)
					Common._properties.remove(keys[i]);
				else
					Common._properties.put(keys[i], saved[i]);
		}
	}
}
