package com.galtetia.bw.online.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.Common;
import com.galtetia.common.util.Utility;
import com.galtetia.online.log.ILogHandler;
import com.galtetia.online.log.ONLINE_LOG;
import com.vitria.jct.ChanFlowLib;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A log record sent by the agent goes through the log queue to QueueSub and its handler; a message put to a second
 * queue (as to a log partition) goes to that queue.
 */
public class OnlineLogQueueTest {

	public static class Recorder implements ILogHandler {
		static final BlockingQueue<ONLINE_LOG> logged = new LinkedBlockingQueue<ONLINE_LOG>();

		public void log(ONLINE_LOG log) {
			logged.add(log);
		}
	}

	@Test
	public void agentLogReachesHandlerThroughQueue() throws Exception {
		BWTestSupport.init();
		QueueSub sub = new QueueSub();
		sub.init(Recorder.class.getName());
		Thread reader = new Thread(sub);
		reader.start();

		ONLINE_LOG log = new ONLINE_LOG();
		log._SVC_CD = "W4SVC";
		log._PROC_STEP = "S02";
		new BWOnlineLogAgent().sendLog(log);

		ONLINE_LOG got = Recorder.logged.poll(10, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals("W4SVC", got._SVC_CD);
		assertEquals("S02", got._PROC_STEP);

		QueueSub.shutdown = true;
		sub.subscriber.stopEvents();
		reader.join(5000);
	}

	@Test
	public void backgroundLogArrayReachesHandler() throws Exception {
		BWTestSupport.init();
		QueueSub.shutdown = false;
		QueueSub sub = new QueueSub();
		sub.init(Recorder.class.getName());
		Thread reader = new Thread(sub);
		reader.start();

		ONLINE_LOG first = new ONLINE_LOG();
		first._SVC_CD = "W4A";
		ONLINE_LOG second = new ONLINE_LOG();
		second._SVC_CD = "W4B";
		QueueMessenger.putMessage(Common.getProperty("online.log.queueName"), Utility.getBytes(new ONLINE_LOG[] { first, second }));

		ONLINE_LOG got = Recorder.logged.poll(10, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals("W4A", got._SVC_CD);
		got = Recorder.logged.poll(10, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals("W4B", got._SVC_CD);

		sub.subscriber.stopEvents();
		reader.join(5000);
	}

	@Test
	public void messageForASecondQueueGoesToThatQueue() throws Exception {
		BWTestSupport.init();
		QueueMessenger.putMessage("/Queues/W9QA", new byte[] { 1 });
		QueueMessenger.putMessageOrThrow("/Queues/W9QB", new byte[] { 2 });
		assertEquals(1, ChanFlowLib.resolveQueue("/Queues/W9QB").info().numEvents);
	}
}
