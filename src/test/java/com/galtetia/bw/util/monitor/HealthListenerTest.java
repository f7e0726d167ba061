package com.galtetia.bw.util.monitor;

import static org.junit.Assert.assertTrue;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.bw.util.ChannelEventPublisher;
import com.galtetia.common.Common;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;

import org.junit.Test;

/** A health listener still hears the health channel after its connection dropped and it subscribed again. */
public class HealthListenerTest {

	private static void publishDown(String sysid) throws Exception {
		ChannelEventPublisher.publishByteArray("/Channels/ISM/" + Common.getProperty("online.health.channelname"),
				Utility.getBytes(new HealthCheckRequest(sysid, 2, "P", 0, HealthCheckRequest.SET)));
	}

	@Test
	public void tmaxListenerHearsDownEventAfterDisconnect() throws Exception {
		BWTestSupport.init();
		HostExample.bindHealthModel();
		TmaxHealthListener listener = new TmaxHealthListener(new TmaxHealthMonitor());
		listener.disconnectNotify();
		publishDown("W9TMX");
		assertTrue(listener.isSystemDown("W9TMX", 2));
	}

	@Test
	public void wpsListenerHearsDownEventAfterDisconnect() throws Exception {
		BWTestSupport.init();
		HostExample.bindHealthModel();
		WPSHealthListener listener = new WPSHealthListener(new WPSHealthMonitor());
		listener.disconnectNotify();
		publishDown("W9WPS");
		assertTrue(listener.isSystemDown("W9WPS", 2));
	}
}
