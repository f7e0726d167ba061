package com.galtetia.bw.router.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.Manager;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.deferred.BWJobTask;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The agent's job task starts a deferred job through the management router to the manager's
 * queue, where the host example's input port map lets a start in only for a job not yet stored in
 * the BPO table; the job list comes from the manager, and the task's run goes through the deferred
 * routers to the manager's process (BWDeferredManager) and the system's node (BWDeferredProcessor),
 * which move the rows of the deferred service defined in the rule DB (bw-fixture.sql) into MariaDB.
 * The service is concurrent: its unit goes through the node's queue and the node writes its commit row.
 * A service on the plain template whose target goes by the queue router runs once and is logged.
 */
public class MgmRouterImplTest {

	private static final String JOB = "UTW2_DFD", MGR = "UTW2MGR";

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
			ps = c.prepareStatement("DELETE FROM dfd_bpo WHERE RULEID IN (?, 'UTW2_PLAIN')");
			ps.setString(1, JOB);
			ps.executeUpdate();
			ps = c.prepareStatement("REPLACE INTO dfd_bpo (RULEID, STATUS, INTERVAL_VALUE) VALUES (?, 0, -5)");
			ps.setString(1, "UTW2-STORED");
			ps.executeUpdate();
		}
		HostExample.bindManager(MGR);
		HostExample.bindNode("UTW2_SYS", new HostExample.RDBMSComponent());

		Manager manager = Manager.getInstance(MGR);
		Job job = new Job();
		job.setJobId(JOB);
		BWJobTask task = new BWJobTask(interval -> { });
		task.setJobId(JOB);
		task.setManagerName(MGR);
		task.setManager(manager);
		Job stored = new Job();
		stored.setJobId("UTW2-STORED");
		stored.setInterval(7);
		task.start(stored);
		task.start(job); // the queue's events are taken in order: once this start is in, the one before was handled
		Job listed = null;
		for (int i = 0; i < 50 && listed == null; i++, Thread.sleep(100))
			for (Job j : manager.getJobListManager().getJobList())
				if (JOB.equals(j.getJobId()))
					listed = j;
		assertTrue("started job listed by the manager", listed != null);
		assertEquals("a start for a stored job is refused", -5, interval("UTW2-STORED"));
		task.run();

		assertEquals(10, interval(JOB));
		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select name from utw2_tgt order by seq");
			for (String name : new String[] { "one", "two", "three" }) {
				assertTrue(rs.next());
				assertEquals(name, rs.getString(1));
			}
			assertFalse(rs.next());
			rs = c.createStatement().executeQuery(
					"select startsequence, endsequence, realcount, rstartsequence, rendsequence, iscompleted from commit_tbl where serviceid = 'UTW2_DFD'");
			assertTrue("the node's commit row of the unit", rs.next());
			assertEquals("0", rs.getString(1));
			assertEquals("3", rs.getString(2));
			assertEquals(3, rs.getInt(3));
			assertEquals("1", rs.getString(4));
			assertEquals("3", rs.getString(5));
			assertEquals("F", rs.getString(6));
			assertFalse(rs.next());
			c.createStatement().executeUpdate("delete from utw2_tgt");
		}

		// the plain template's target goes by the queue router, which has no reply: the unit succeeds and is
		// logged, its sequence kept, so a second run moves nothing again
		BWJobTask plain = new BWJobTask(interval -> { });
		plain.setJobId("UTW2_PLAIN");
		plain.setManagerName(MGR);
		plain.setManager(manager);
		plain.run();
		plain.run();
		try (Connection c = TestSupport.connect()) {
			ResultSet rs = null;
			// the node takes the queued updates in its own thread
			for (int i = 0; i < 20 && (rs == null || rs.getInt(1) < 3); i++, Thread.sleep(500)) {
				rs = c.createStatement().executeQuery("select count(*) from utw2_tgt");
				rs.next();
			}
			assertEquals("rows inserted once", 3, rs.getInt(1));
			rs = c.createStatement().executeQuery("select count(*) from eim_dfrd_log where integrationserviceid = 'UTW2_PLAIN' and stepindex = 'F'");
			assertTrue(rs.next());
			assertEquals("the unit's log row", 1, rs.getInt(1));
		}
	}

	private static int interval(String job) throws Exception {
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("SELECT INTERVAL_VALUE FROM dfd_bpo WHERE RULEID = ?");
			ps.setString(1, job);
			ResultSet rs = ps.executeQuery();
			assertTrue(job, rs.next());
			return rs.getInt(1);
		}
	}
}
