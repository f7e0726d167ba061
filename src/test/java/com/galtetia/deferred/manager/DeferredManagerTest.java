package com.galtetia.deferred.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.junit.Test;

import com.galtetia.agent.deferred.Job;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.action.MessageTargetAction;
import com.galtetia.deferred.action.QueryResult;
import com.galtetia.deferred.action.db.DBTargetAction;
import com.galtetia.deferred.action.db.JDBCTargetAction;
import com.galtetia.deferred.action.db.SourceAction;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.info.DFDInfoManager;
import com.galtetia.deferred.info.DFDInfoVo;
import com.galtetia.deferred.process.DeferredProcessor;
import com.galtetia.deferred.process.RetryThread;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.repository.Request;

/**
 * A deferred service defined in the rule DB (deferred-fixture.sql), its template concurrent.
 * The manager counts the rows of utd1_src after the start sequence, splits them into units, writes
 * each unit to commit_tbl and has the node move it into utd1_tgt, then waits for the node's commit
 * row and logs the job. Manager, node and router are the host's subclasses in a deployment; here
 * they are the plainest ones, the router handing each request to the node in the same JVM.
 */
public class DeferredManagerTest {

	/** Loads the rules and tables of deferred-fixture.sql; with a password the system's DB can be reached. */
	private static void loadFixture(boolean withPassword) throws Exception {
		TestSupport.init();
		System.setProperty("RULEDIRECT", "Y");
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-deferred.sql");
		TestSupport.runDdl("src/test/resources/com/galtetia/deferred/deferred-fixture.sql");
		if (withPassword) {
			try (Connection c = TestSupport.connect()) {
				PreparedStatement ps = c.prepareStatement("update Application set AppUserPwd = ? where ApplicationID = 'UTD1_DBAPP'");
				ps.setString(1, SeedManager.applPassword("e", "ism"));
				ps.executeUpdate();
			}
		}
	}

	@Test
	public void managerMovesRowsAndLogsJob() throws Exception {
		loadFixture(true);
		// the node's fetch folder, made when the node is installed
		new File(Common.replaceEnv(Common.getProperty("deferred.fetch.path"))).mkdirs();

		runUnit("UTD1_DFD");

		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select seq, name from utd1_tgt order by seq");
			assertTrue(rs.next());
			assertEquals("two", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("three", rs.getString(2));
			assertFalse(rs.next());
			rs = c.createStatement().executeQuery(
					"select totalcount from eim_dfrd_log where integrationserviceid = 'UTD1_DFD' and stepindex = 'F'");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			rs = c.createStatement().executeQuery("select endsequence, realcount, rstartsequence, rendsequence, iscompleted"
					+ " from commit_tbl where serviceid = 'UTD1_DFD' and procdate = '20260102' and startsequence = '1'");
			assertTrue(rs.next());
			assertEquals("3", rs.getString(1));
			assertEquals(2, rs.getInt(2));
			assertEquals("2", rs.getString(3));
			assertEquals("3", rs.getString(4));
			assertEquals("F", rs.getString(5));
			assertFalse(rs.next());
		}
	}

	/** The target's DB refuses the login (no password): init fails, and the node's rollback after it has nothing to undo. */
	@Test
	public void jdbcTargetInitFailsWhenItsDBCannotBeReached() throws Exception {
		loadFixture(false);
		ConnectionManager.getInstance().closeConnection("UTD1_SYS");
		JDBCTargetAction action = new JDBCTargetAction();
		try {
			action.init("UTD1_DFD", 1, "", null, 0, 0, "1", "3", null, null, new Hashtable(), "utd1_tgt", "20260102", false);
			fail("init without a connection");
		} catch (DeferredException e) {
			assertEquals(ErrorCode.DB_NO_USERPASSWORD, e.getErrorCode());
		}
		action.rollback();
		action.close();
	}

	/** The manager counts a service's rows and collects them with the same source action. */
	@Test
	public void sourceCollectsAfterCountingWithTheSameQuery() throws Exception {
		loadFixture(true);
		SourceAction source = new SourceAction("", "UTD1_DFD");
		source.init(null);
		assertEquals(2, source.count("1", "STARTSEQ=1", "", null).getTotalCount());
		QueryResult collected = source.execute("STARTSEQ=2", "", null, -1);
		assertEquals(0, collected.getErrors().length);
		assertEquals(1, collected.getTotalCount());
	}

	/** A changed table name manager class of a target is stored in the target's row. */
	@Test
	public void targetTableManagerChangeIsStored() throws Exception {
		loadFixture(false);
		try (Connection c = TestSupport.connect()) {
			c.createStatement().executeUpdate("REPLACE INTO ISM_DeferredTarget (integrationServiceId, targetIndex) VALUES ('UTD1_DFD', 1)");
		}
		DFDInfoVo vo = new DFDInfoVo("UTD1_DFD");
		vo.setTargetIndex(1);
		vo.setTgtTableNameMgr("com.example.TargetNames");
		DFDInfoManager.getInstance().updateTgtTableMgrChange(vo);
		try (Connection c = TestSupport.connect()) {
			ResultSet rs = c.createStatement().executeQuery("select tableNameManager from ISM_DeferredTarget where integrationServiceId = 'UTD1_DFD'");
			assertTrue(rs.next());
			assertEquals("com.example.TargetNames", rs.getString(1));
		}
	}

	/** Runs a deferred service's job for 20260102 from sequence 1: the manager collects, the node updates. */
	public static void runUnit(String serviceId) throws Exception {
		final DeferredProcessor node = new DeferredProcessor("") {
			protected DBTargetAction makeDBTargetAction(String sActionClassName, boolean isTrans) {
				return new JDBCTargetAction();
			}

			protected DBTargetAction makeDBTargetAction2(String sActionClassName, boolean isTrans) {
				return new JDBCTargetAction();
			}

			protected MessageTargetAction makeMessageTargetAction(String sActionClassName, boolean isTrans) {
				return null;
			}

			protected void rollback(Exception ex) throws Exception {
				throw ex;
			}
		};
		final DFDRouter router = new DFDRouter() {
			public int getActiveIndex() {
				return 0;
			}

			public byte[] route(String routeName, Request request) throws DeferredException {
				return route(routeName, request, 0, 0);
			}

			public byte[] route(String routeName, Request request, Object controlParam) throws DeferredException {
				return route(routeName, request, 0, 0);
			}

			public byte[] route(String routeName, Request request, int routeIndex, int streamIndex) throws DeferredException {
				try {
					byte[] msg = Utility.getBytes(request);
					return "collect".equals(request.getInterfaceName()) ? node.collect(msg)
							: "cupdate".equals(request.getInterfaceName()) ? node.cupdate(msg) : node.update(msg, true);
				} catch (Exception e) {
					throw new DeferredException(2021, e.getMessage(), e);
				}
			}
		};
		DeferredManager manager = new DeferredManager("") {
			public int getJobOrder() {
				return 0;
			}

			public void setJobOrder(int order) {
			}

			protected DFDRouter makeQueueRouter() {
				return router;
			}

			protected DFDRouter makeRMIRouter() {
				return router;
			}

			protected RetryThread makeRetryThread(String systemId, String bizDate, int domainIndex) {
				return null;
			}

			protected void rollback() throws Exception {
			}

			protected void setNextInterval(int interval) {
			}

			protected void setNextSequence(String sequence) {
			}
		};

		manager.init(serviceId);
		assertEquals(Job._SUCCEEDED, manager.collect("1", "20260102").getResult());
		manager.update((short) 0, "20260102", null, false, "0");
	}
}
