package com.galtetia.bw.router.deferred;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.deferred.Job;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.deferred.InputPortMap;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.TestSupport;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.Persister;
import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.fc.flow.EventBody;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.rstore.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * W2: a deferred management command goes through the management router to the management queue; the
 * input port map lets a start through only for a job that is not yet stored in the BPO table.
 */
public class MgmRouterImplTest {

	@Test
	public void startCommandIsQueuedAndAcceptedOnlyForNewJob() throws Exception {
		BWTestSupport.init();
		TestSupport.runDdl("config/schema-bw.sql");
		try (Connection c = TestSupport.connect();
				PreparedStatement ps = c.prepareStatement("REPLACE INTO dfd_bpo (RULEID, STATUS) VALUES (?, 0)")) {
			ps.setString(1, "W2JOB-STORED");
			ps.executeUpdate();
		}
		AdminUtil.createQueue(null, "/Queues/ISM/W2MGMT");
		QueueSubscriber sub = ChanFlowLib.queueSubscriber("/Queues/ISM/W2MGMT", "w2", false);
		sub.setPullMode(true);
		sub.startEvents();
		ProjectExecutionContext project = new ProjectExecutionContext() {
			public Persister getPersister() {
				return () -> new Database(TestSupport.connect());
			}
		};

		assertTrue(new InputPortMap().canProcess(() -> send(sub, "W2JOB-NEW"), project));
		assertFalse(new InputPortMap().canProcess(() -> send(sub, "W2JOB-STORED"), project));
		sub.stopEvents();
	}

	private static EventBody send(QueueSubscriber sub, String jobId) {
		try {
			Job job = new Job();
			job.setJobId(jobId);
			Request request = new Request();
			request.setInterfaceName("start");
			request.setParams(new Object[] { job });
			new MgmRouterImpl().route("W2MGMT", request, null);
			return sub.request(1, 0, 0, 5000)[0];
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
