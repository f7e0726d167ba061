package com.galtetia.bw.router.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.agent.batch.BatchAgent;
import com.galtetia.batch.job.BatchServer;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The batch agent starts a two-phase table-to-table job; the batch server's job goes through
 * the router named by batch.router.class (BWBatchRouter) to the system's batch port, whose node
 * writes the rows through BWDBTargetAction and the project's RDBMS connector into MariaDB, in a
 * transaction of the container: a run that fails on its third row leaves none of its rows.
 */
public class BWBatchRouterTest {

	@Test
	public void batchJobWritesRowsThroughConnector() throws Exception {
		BWTestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-batch.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/bw/bw-fixture.sql");
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTW2_DBAPP'");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
		}
		// the system's batch port, as the host's batch process binds it: the node gets the connector component
		HostExample.bindBatch("UTW2_SYS", "UTW2", new HostExample.RDBMSComponent());
		final ServerSocket server = BatchServer.listen();
		new Thread(new Runnable() {
			public void run() {
				BatchServer.serve(server, "");
			}
		}).start();
		try (Connection c = TestSupport.connect()) {
			c.createStatement().executeUpdate("insert into utw3_tgt (seq, name) values (3, 'kept')");
			BatchAgent agent = new BatchAgent();
			agent.setConsolePrint(false);
			assertTrue("the job fails on its third row (duplicate key)", agent.execute(new String[] { "-i", "UTW3_DB2DB" }) != 0);
			ResultSet rs = c.createStatement().executeQuery("select seq, name from utw3_tgt");
			assertTrue(rs.next());
			assertEquals("kept", rs.getString(2));
			assertFalse("the failed job's rows are rolled back with the port's transaction", rs.next());
			c.createStatement().executeUpdate("delete from utw3_tgt");
			assertEquals(agent.getFullMessage(), 0, agent.execute(new String[] { "-i", "UTW3_DB2DB" }));
		} finally {
			server.close();
			System.clearProperty("RULEDIRECT");
		}

		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select seq, name from utw3_tgt order by seq");
			for (String name : new String[] { "one", "two", "three" }) {
				rs.next();
				assertEquals(name, rs.getString(2));
			}
			assertFalse(rs.next());
		}
	}
}
