package com.galtetia.common.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.Common;
import com.galtetia.common.PStatus;
import com.galtetia.common.ProgressReporter;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.StatusInfo;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.udp.UDPReceiver;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.Test;

/** JVM status to UDPReceiver, batch progress datagrams, and the throughput MBean. */
public class StatusReportTest {

	@Test
	public void statusProgressAndMBean() throws Exception {
		TestSupport.init();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		try (DatagramSocket notifier = new DatagramSocket(0, lo); DatagramSocket store = new DatagramSocket(0, lo)) {
			notifier.setSoTimeout(5000);
			store.setSoTimeout(5000);

			// ISMMBean: registered on the platform MBean server; each update is also sent to the notifier port
			Common.addProperty("common.notifier.port", "" + notifier.getLocalPort());
			ISMMBean bean = new ISMMBean("com.galtetia.ut.UTMonitor");
			bean.register();
			bean.update("J1", 40, 3, 0);
			bean.update("J1", 10, 2, 1);
			ObjectName name = new ObjectName("com.galtetia.ut:type=com.galtetia.ut.UTMonitor");
			assertEquals(2L, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "currentTotalProcessed"));
			assertEquals(25L, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "currentAverageProcessed"));
			DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
			notifier.receive(p);
			notifier.receive(p);
			TransactionStat stat = (TransactionStat) Utility.getObject(java.util.Arrays.copyOf(p.getData(), p.getLength()));
			assertEquals(5, stat.recordCount);
			assertEquals(1, stat.failedCount);

			// ProgressReporter: the serialized PStatus goes to the store port
			Common.addProperty("common.progress.enabled", "true");
			Common.addProperty("common.progress.agent.store.port", "" + store.getLocalPort());
			try (DatagramSocket free = new DatagramSocket(0)) {
				Common.addProperty("common.progress.agent.server.port", "" + free.getLocalPort());
			}
			PStatus status = new PStatus();
			status.jobID = "UTJOB";
			status.totalCount = 9;
			ProgressReporter.getInstance().sendStatus(status);
			p = new DatagramPacket(new byte[8192], 8192);
			store.receive(p);
			PStatus got = (PStatus) Utility.getObject(java.util.Arrays.copyOf(p.getData(), p.getLength()));
			assertEquals("UTJOB", got.jobID);
			assertEquals(9, got.totalCount);
		}

		// StatusInfo: JVM memory status received and handed to the listener by UDPReceiver
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		Common.addProperty("common.notifier.enabled", "true");
		Common.addProperty("common.notifier.port", "" + port);
		BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
		final UDPReceiver receiver = new UDPReceiver("127.0.0.1", port);
		receiver.addEventListener(received::add);
		Thread t = new Thread(receiver::receive);
		t.setDaemon(true);
		t.start();
		StatusInfo.publish("UT", "up");
		String msg = received.poll(5, TimeUnit.SECONDS);
		assertTrue(msg, msg.startsWith("UT:up:max = "));
	}

	@Test
	public void registeredJobCountedOnceInAverage() throws Exception {
		TestSupport.init();
		// a deferred job: registered with add, then its processing time reported with update
		ISMMBean bean = new ISMMBean("com.galtetia.ut.UTRegistered");
		bean.clear();
		bean.add("UTREG", 2);
		bean.update("UTREG", 40, 1, 0);
		assertEquals(Long.valueOf(1), bean.getCurrentTotalProcessed());
		assertEquals(Long.valueOf(40), bean.getCurrentAverageProcessed());
		bean.clear();
	}
}
