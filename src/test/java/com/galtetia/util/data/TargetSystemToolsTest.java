package com.galtetia.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;

/**
 * T2, T3: the tools that reach a target system whose rows (MariaDB, the test database) are read
 * from the rule tables. T2: SQLRunner repeats a query on a target system and SQLRunner2 runs a prepared query with
 * #name# parameters from client threads; SQLRunner3 copies its fixed DBOWN.FIS_DLB_MAS rows of the
 * target into the repository's fis_dlb_mas, dated today. T3: DataReplicator copies a table of the
 * system into the repository; QueryGenerator prints a select by primary key; RuleImportManager
 * stores the table's columns as fields and a field group; DummyDataGenerator inserts numbered rows.
 * Each runs in its own JVM (SQLRunner2's threads outlive its main), started
 * behind the licence check by {@link #main}.
 */
public class TargetSystemToolsTest {

	/** Child JVM start: TestSupport.init(), then the main of the class named first. */
	public static void main(String[] args) throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
	}

	private static String run(String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-DRULEDIRECT=Y";
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		cmd[4] = TargetSystemToolsTest.class.getName();
		System.arraycopy(args, 0, cmd, 5, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		p.waitFor();
		return out.toString();
	}

	private static void storeSystem() throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String t : new String[] { "AppSystem where systemID", "ApplicationInfo where systemid",
					"Application where ApplicationID", "DBApplication where ApplicationID", "Server where ServerId" })
				st.execute("delete from " + t + " like 'UTSR%'");
			st.execute("insert into AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit)"
					+ " values ('UTSR_SYS', 'ut db', '0', 'N', 'N', 'N', 0)");
			st.execute("insert into ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex,"
					+ " healthcheckinterval, applicationid, serverid) values ('UTSR_SYS', 'R', 0, 'Y', 1, 0, 0, 'UTSR_APP', 'UTSR_SVR')");
			PreparedStatement ps = c.prepareStatement("insert into Application (ApplicationID, ApplicationName, portNumber, AppUserID,"
					+ " AppUserPwd, applicationType) values ('UTSR_APP', 'ut db', 3306, 'ism', ?, 'D')");
			ps.setString(1, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			st.execute("insert into DBApplication (ApplicationID, dbname, jdbctype, dbtype) values ('UTSR_APP', 'test', 4, 'Y')");
			st.execute("insert into Server (ServerId, ServerName, ipAddress) values ('UTSR_SVR', 'loopback', '127.0.0.1')");
		}
	}

	@Test
	public void runnersQueryTheTargetSystem() throws Exception {
		storeSystem();
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table if exists UT_SQLRUNNER");
			st.execute("create table UT_SQLRUNNER (ID varchar(10), NAME varchar(20))");
			st.execute("insert into UT_SQLRUNNER values ('a', 'alpha'), ('b', 'beta')");
		}

		String printed = run(SQLRunner.class.getName(), "-s", "UTSR_SYS", "-q", "select ID, NAME from UT_SQLRUNNER order by ID",
				"-n", "2", "-i", "0");
		assertTrue(printed, printed.matches("(?s).*a +alph \n.*b +beta \n.*a +alph \n.*b +beta .*"));

		printed = run(SQLRunner2.class.getName(), "-s", "UTSR_SYS", "-c", "2", "-n", "1", "-i", "0",
				"-q", "select NAME from UT_SQLRUNNER where ID = '#id#'", "-p", "id=b");
		assertTrue(printed, printed.matches("(?s).*beta.*beta.*") && !printed.contains("alpha"));

		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table UT_SQLRUNNER");
			st.execute("create database if not exists DBOWN");
			st.execute("drop table if exists DBOWN.FIS_DLB_MAS");
			st.execute("create table DBOWN.FIS_DLB_MAS (acno varchar(20), dlb_msg_ctnt varchar(100), trxdt varchar(8))");
			st.execute("insert into DBOWN.FIS_DLB_MAS values ('100011995418', 'message', '20100531'),"
					+ " ('100011995418', 'other day', '20100601')");
			st.execute("drop table if exists fis_dlb_mas");
			st.execute("create table fis_dlb_mas (acno varchar(20), dlb_msg_ctnt varchar(100), trxdt varchar(8))");

			run(SQLRunner3.class.getName(), "-s", "UTSR_SYS");

			ResultSet rs = st.executeQuery("select acno, dlb_msg_ctnt, trxdt from fis_dlb_mas");
			assertTrue(rs.next());
			assertEquals("100011995418 message " + new SimpleDateFormat("yyyyMMdd").format(new Date()),
					rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			assertTrue(!rs.next());
			st.execute("drop table fis_dlb_mas");
			st.execute("drop database DBOWN");
		}
	}

	@Test
	public void dataToolsWorkOnTheTargetTable() throws Exception {
		storeSystem();
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table if exists UT_REPL");
			st.execute("drop table if exists UT_REPL_COPY");
			st.execute("create table UT_REPL (ID varchar(10) primary key, NAME varchar(20))");
			st.execute("create table UT_REPL_COPY (ID varchar(10), NAME varchar(20))");
			st.execute("insert into UT_REPL values ('a', 'alpha'), ('b', 'beta')");

			run(DataReplicator.class.getName(), "-s", "UTSR_SYS", "-t", "local", "-n", "UT_REPL", "-r", "UT_REPL_COPY", "-o", "test");
			ResultSet rs = st.executeQuery("select group_concat(ID, NAME order by ID) from UT_REPL_COPY");
			assertTrue(rs.next());
			assertEquals("aalpha,bbeta", rs.getString(1));

			String printed = run(QueryGenerator.class.getName(), "-s", "UTSR_SYS", "-t", "UT_REPL", "-o", "test");
			assertTrue(printed, printed.contains("select ID, NAME from UT_REPL where ID =change_value"));

			st.execute("drop table if exists UT_DUMMY");
			st.execute("create table UT_DUMMY (ID numeric(10,0) primary key, NAME varchar(10), AMOUNT numeric(5,0))");
			run(DummyDataGenerator.class.getName(), "-s", "UTSR_SYS", "-t", "UT_DUMMY", "-n", "3", "-i", "0", "-o", "test");
			rs = st.executeQuery("select count(*), min(ID), max(ID) from UT_DUMMY");
			assertTrue(rs.next());
			assertEquals("3 1 3", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
			st.execute("drop table UT_DUMMY");

			clearImportedRule(st);
			run(RuleImportManager.class.getName(), "-s", "UTSR_SYS", "-t", "UT_REPL", "-o", "test", "-c", "n");
			rs = st.executeQuery("select group_concat(f.fieldname, m.iskey order by m.fieldindex) from fieldgroup g"
					+ " join fieldgroupmap m on m.fieldgroupid = g.fieldgroupid join field f on f.fieldid = m.fieldid"
					+ " where g.fieldgroupdesc = 'TEST.UT_REPL'");
			assertTrue(rs.next());
			assertEquals("IDY,NAMEN", rs.getString(1));
			clearImportedRule(st);
			st.execute("drop table UT_REPL");
			st.execute("drop table UT_REPL_COPY");
		}
	}

	private static void clearImportedRule(Statement st) throws Exception {
		for (String h : new String[] { "", "_h" }) {
			st.execute("delete m from fieldgroupmap" + h + " m join fieldgroup" + h + " g on g.fieldgroupid = m.fieldgroupid"
					+ " where g.fieldgroupdesc = 'TEST.UT_REPL'");
			st.execute("delete from fieldgroup" + h + " where fieldgroupdesc = 'TEST.UT_REPL'");
			st.execute("delete from field" + h + " where fielddesc like 'ISM.UT\\_REPL.%'");
		}
	}
}
