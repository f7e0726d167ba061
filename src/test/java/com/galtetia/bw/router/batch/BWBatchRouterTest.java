package com.galtetia.bw.router.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtetia.agent.batch.BatchAgent;
import com.galtetia.batch.action.ActionController;
import com.galtetia.batch.job.BatchServer;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.batch.action.db.BWDBTargetAction;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;
import com.vitria.fc.directory.DirLib;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import batch.batch_request;

/**
 * W3: the batch agent starts a two-phase table-to-table job; the batch server's job goes through
 * the router named by batch.router.class (BWBatchRouter) to the system's batch port, whose node
 * writes the rows through BWDBTargetAction and the project's RDBMS connector into MariaDB.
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
		Common.setProperty("batch.target.db", BWDBTargetAction.class.getName());
		final BWTestSupport.RDBMSComponent connector = new BWTestSupport.RDBMSComponent();
		// the system's batch port, as the host's batch process binds it: the node gets the connector component
		DirLib.createInitialContext().rebind("/ism/batch/UTW2_SYS", new batch_request() {
			public byte[] request(byte[] message) {
				try {
					return new ActionController("").execute(message, true, connector, "getOutPort");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		final ServerSocket server = BatchServer.listen();
		new Thread(new Runnable() {
			public void run() {
				BatchServer.serve(server, "");
			}
		}).start();
		try {
			BatchAgent agent = new BatchAgent();
			agent.setConsolePrint(false);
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
