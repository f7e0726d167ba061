package com.galtetia.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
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
