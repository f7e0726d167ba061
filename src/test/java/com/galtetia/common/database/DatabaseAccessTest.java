package com.galtetia.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.handler.db.DBExceptionHandler;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.loader.RuleDBAdmin;
import com.galtetia.rule.loader.RuleDBAdminTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.ResultSet;

import org.hibernate.Session;
import org.junit.Test;

/**
 * The repository database through DatabaseFactory, ConnectionManager2 (ism.xml resources),
 * ConnectionManager (a DB system of the rules, served by the rule cache) and HibernateSessionFactory.
 */
public class DatabaseAccessTest {

	@Test
	public void repositoryThroughFactoryPoolAndHibernate() throws Exception {
		RuleDBAdminTest.derbyLib();
		TestSupport.runDdl("config/schema-rule.sql");
		DBCommon dbCommon = Common.getResourceDB("repository");

		CommonDatabase db = DatabaseFactory.getDatabase(dbCommon, false);
		db.connect();
		assertTrue(db.isConnected());
		PreparedStatement ps = db.createPreparedStatement("delete from errorcodemap where systemcode = ?");
		db.setParameter(ps, 1, "UTC2");
		db.execute(ps);
		ps = db.createPreparedStatement("insert into errorcodemap (systemcode, errorcode, apperrorcode, errorcodename, version) values (?, ?, ?, '', 0)");
		db.setParameter(ps, 1, "UTC2");
		db.setParameter(ps, 2, 7);
		db.setParameter(ps, 3, "E7");
		db.execute(ps);
		db.commit();
		db.close();

		ConnectionManager2 cm = ConnectionManager2.getInstance();
		CommonDatabase pooled = cm.getConnection("rule.db.resource");
		ps = pooled.createPreparedStatement("select apperrorcode from errorcodemap where systemcode = ?");
		pooled.setParameter(ps, 1, "UTC2");
		ResultSet rs = pooled.query(ps);
		assertTrue(rs.next());
		assertEquals("E7", rs.getString(1));
		rs.close();
		cm.freeConnection("rule.db.resource", pooled);
		assertSame(pooled, cm.getConnection("rule.db.resource"));

		storeDbSystem();
		RuleDBAdmin admin = RuleDBAdmin.getInstance();
		admin.startAll();
		try {
			CommonDatabase target = ConnectionManager.getInstance().getConnection("UTC2DB");
			ps = target.createPreparedStatement("select apperrorcode from errorcodemap where systemcode = ?");
			target.setParameter(ps, 1, "UTC2");
			rs = target.query(ps);
			assertTrue(rs.next());
			assertEquals("E7", rs.getString(1));
			rs.close();
			ConnectionManager.getInstance().freeConnection("UTC2DB", target);
		} finally {
			admin.shutdownAll();
		}

		Session session = HibernateSessionFactory.getInstance().openSession();
		try {
			Object n = session.createSQLQuery("select count(*) from errorcodemap where systemcode = 'UTC2'").uniqueResult();
			assertEquals(1, ((Number) n).intValue());
		} finally {
			HibernateSessionFactory.close(session);
		}
	}
	/** A commit that fails, here on a dropped connection, reaches the caller. */
	@Test(expected = RuntimeException.class)
	public void failedCommitReachesCaller() throws Exception {
		TestSupport.init();
		CommonDatabase db = DatabaseFactory.getDatabase(Common.getResourceDB("repository"), false);
		db.connect();
		assertTrue(db.isConnected());
		db.setAutoCommit(false);
		db.getConnection().close();
		db.commit();
	}

	/** getBinary returns the file it wrote, not the fetch folder. */
	@Test
	public void getBinaryReturnsWrittenFile() throws Exception {
		TestSupport.init();
		new File(Common.replaceEnv(Common.getProperty("batch.fetch.path"))).mkdirs();
		CommonDatabase db = DatabaseFactory.getDatabase(Common.getResourceDB("repository"), false);
		File f = new File(db.getBinary(new ByteArrayInputStream("clob".getBytes()), 4));
		assertEquals("clob", new String(Files.readAllBytes(f.toPath())));
		f.delete();
	}

	/** DBExceptionHandler keys a source error by "<file index>.<record index>", as it keys a target error. */
	@Test
	public void sourceErrorKeyedLikeTargetError() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		String job = "UTC2E" + System.currentTimeMillis();
		RuntimeContext rc = RuntimeContextFactory.getRuntimeContext();
		rc.set(RuntimeContext.CONTEXTID, job);
		rc.set(RuntimeContext.SERVICEID, "UTC2S");
		DBExceptionHandler handler = new DBExceptionHandler();
		// file 1 record 12 fails at target 1 and at its source (target 2); file 11 record 2 at its source (target 3)
		String[][] records = { { "1", "12", "1" }, { "1", "12", "2" }, { "11", "2", "3" } };
		try {
			for (String[] r : records) {
				rc.set(RuntimeContext.FILEINDEX, r[0]);
				rc.set(RuntimeContext.RECORDINDEX, r[1]);
				rc.set(RuntimeContext.TARGETINDEX, r[2]);
				if ("1".equals(r[2]))
					handler.handleTargetException(0, null, null, job, "UTC2S", null, new Exception("target"));
				else
					handler.handleSourceException("UTC2S", null, new Exception("source"));
			}
		} finally {
			RuntimeContextFactory.clearRuntimeContext();
		}
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("select recordindex from ertable where jobid = ? order by targetindex");
			ps.setString(1, job);
			ResultSet rs = ps.executeQuery();
			String[] keys = new String[3];
			for (int i = 0; i < 3 && rs.next(); i++)
				keys[i] = rs.getString(1);
			ps = c.prepareStatement("delete from ertable where jobid = ?");
			ps.setString(1, job);
			ps.executeUpdate();
			assertEquals(keys[0], keys[1]);
			assertTrue(keys[1] + " " + keys[2], !keys[1].equals(keys[2]));
		}
	}

	private static void storeDbSystem() throws Exception {
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "AppSystem where systemID", "ApplicationInfo where systemid",
					"Application where ApplicationID", "DBApplication where ApplicationID", "Server where ServerId" })
				st.execute("delete from " + t + " like 'UTC2%'");
			st.execute("insert into AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit)"
					+ " values ('UTC2DB', 'ut db', '0', 'N', 'N', 'N', 0)");
			st.execute("insert into ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex,"
					+ " healthcheckinterval, applicationid, serverid) values ('UTC2DB', 'R', 0, 'Y', 1, 0, 0, 'UTC2APP', 'UTC2SVR')");
			PreparedStatement ps = c.prepareStatement("insert into Application (ApplicationID, ApplicationName, portNumber, AppUserID,"
					+ " AppUserPwd, applicationType) values ('UTC2APP', 'ut db', 3306, 'ism', ?, 'D')");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			st.execute("insert into DBApplication (ApplicationID, dbname, jdbctype, dbtype) values ('UTC2APP', 'test', 4, 'Y')");
			st.execute("insert into Server (ServerId, ServerName, ipAddress) values ('UTC2SVR', 'loopback', '127.0.0.1')");
		}
	}
}
