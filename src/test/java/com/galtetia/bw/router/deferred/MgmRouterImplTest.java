package com.galtetia.bw.router.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.Manager;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.deferred.BWDeferredManager;
import com.galtetia.bw.deferred.BWDeferredProcessor;
import com.galtetia.bw.deferred.BWJobListManager;
import com.galtetia.bw.deferred.BWJobTask;
import com.galtetia.bw.deferred.InputPortMap;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.bpe.runtime.ProcessModelContextImpl;
import com.vitria.container.client.Persister;
import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.meta.MetaLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.rstore.Database;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;

import org.junit.Test;

import dfd.dfd_bpo;
import dfd.dfd_request;

/**
 * W2: the agent's job task starts a deferred job through the management router to the manager's
 * queue, where the input port map lets a start in only for a job not yet stored in the BPO table;
 * the job list comes from the manager, and the task's run goes through the deferred routers to the
 * manager's process (BWDeferredManager) and the system's node (BWDeferredProcessor), which move the
 * rows of the deferred service defined in the rule DB (bw-fixture.sql) into MariaDB.
 */
public class MgmRouterImplTest {

	private static final String JOB = "UTW2_DFD", MGR = "UTW2MGR", BIZ = "20260102";

	/** A dfd port of a host process model: each request is one event handled in a transaction of the container. */
	private abstract static class ProcessPort implements dfd_request {
		abstract byte[] handle(Request request, ProcessModelContext ctx) throws Exception;

		public byte[] request(byte[] message) {
			EventBody event = EventLib.createEventFromJavaObjects(MetaLib.getEventDef("IDL:dfd/dfd_request:1.0#request"), new Object[] { message });
			ProcessModelContext ctx = new ProcessModelContextImpl("", "/Servers/ISM", event, null);
			try {
				ctx.getTransactionManager().begin();
				byte[] reply = handle((Request) Utility.getObject(message), ctx);
				ctx.getTransactionManager().commit();
				return reply;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public byte[] resend(byte[] message) {
			return null;
		}

		public boolean _non_existent() {
			return false;
		}
	}

	@Test
	public void startedJobRunsDeferredServiceThroughManagerAndNode() throws Exception {
		BWTestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("config/schema-bw.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/bw/bw-fixture.sql");
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTW2_DBAPP'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			ps = c.prepareStatement("REPLACE INTO dfd_bpo (RULEID, STATUS) VALUES (?, 0)");
			ps.setString(1, "UTW2-STORED");
			ps.executeUpdate();
		}
		new File(Common.replaceEnv(Common.getProperty("deferred.fetch.path"))).mkdirs();
		Common.setProperty("deferred.listmanager.class", BWJobListManager.class.getName());

		final dfd_bpo bpo = new dfd_bpo(JOB);
		Context dir = DirLib.createInitialContext();
		dir.rebind("/ism/dfd/" + MGR, new ProcessPort() {
			byte[] handle(Request request, ProcessModelContext ctx) throws Exception {
				if ("list".equals(request.getInterfaceName())) {
					Job job = new Job();
					job.setJobId(JOB);
					job.setState(Job.STATE_RUN);
					return Utility.getBytes(new Job[] { job });
				}
				BWDeferredManager manager = new BWDeferredManager(ctx, bpo);
				manager.init(JOB);
				Job job = manager.collect(bpo.current_sequence(), BIZ);
				return Utility.getBytes(job.getResult() == Job._SUCCEEDED ? manager.update((short) 0, BIZ, null, false, "0") : job);
			}
		});
		dir.rebind("/ism/dfd/UTW2_SYS00", new ProcessPort() {
			byte[] handle(Request request, ProcessModelContext ctx) throws Exception {
				BWDeferredProcessor node = new BWDeferredProcessor(ctx, new BWTestSupport.RDBMSComponent());
				byte[] message = Utility.getBytes(request);
				return "collect".equals(request.getInterfaceName()) ? node.collect(message) : node.update(message, true);
			}
		});
		AdminUtil.createQueue(null, "/Queues/ISM/" + MGR);
		QueueSubscriber sub = ChanFlowLib.queueSubscriber("/Queues/ISM/" + MGR, "w2", false);
		sub.setPullMode(true);
		sub.startEvents();
		ProjectExecutionContext project = new ProjectExecutionContext() {
			public Persister getPersister() {
				return () -> new Database(TestSupport.connect());
			}
		};

		Manager manager = Manager.getInstance(MGR);
		Job job = manager.getJobListManager().getJobList()[0];
		assertEquals(JOB, job.getJobId());
		BWJobTask task = new BWJobTask(interval -> { });
		task.setJobId(JOB);
		task.setManagerName(MGR);
		task.setManager(manager);
		task.start(job);
		assertTrue(new InputPortMap().canProcess(() -> next(sub), project));
		Job stored = new Job();
		stored.setJobId("UTW2-STORED");
		task.start(stored);
		assertFalse(new InputPortMap().canProcess(() -> next(sub), project));
		sub.stopEvents();
		task.run();

		assertEquals(10, bpo.interval());
		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select name from utw2_tgt order by seq");
			for (String name : new String[] { "one", "two", "three" }) {
				assertTrue(rs.next());
				assertEquals(name, rs.getString(1));
			}
			assertFalse(rs.next());
		}
	}

	private static EventBody next(QueueSubscriber sub) {
		try {
			return sub.request(1, 0, 0, 5000)[0];
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
