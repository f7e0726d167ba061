package com.galtetia.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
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
import com.galtetia.util.rulesync.RuleSync;
import com.galtetia.util.tcp.cli.TCPTunnel;

/**
 * The tools that reach a target system whose rows are read from the rule tables. The
 * target system is its own MariaDB database, ism_target, so a read of the repository (test) shows.
 * SQLRunner repeats a query on a target system and SQLRunner2 runs a prepared query with
 * #name# parameters from client threads; SQLRunner3 copies its fixed DBOWN.FIS_DLB_MAS rows of the
 * target into the repository's fis_dlb_mas, dated today. DataReplicator copies a table of the
 * system into the repository; QueryGenerator prints a select by primary key; RuleImportManager
 * stores the table's columns as fields and a field group; DummyDataGenerator inserts numbered rows.
 * For the data tools the target system's port is a TCPTunnel to MariaDB, so the tunnel shows the
 * tools reach the system on its own port. RuleSync updates the target's field row from the
 * repository's, a NULL column included.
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

	/** The target system UTSR_SYS: database ism_target on 127.0.0.1:port. */
	private static void storeSystem(int port) throws Exception {
		TestSupport.init();
		TestSupport.runDdl("config/schema-rule.sql");
		TestSupport.runDdl("config/schema-utiltools.sql");
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("create database if not exists ism_target");
			for (String t : new String[] { "AppSystem where systemID", "ApplicationInfo where systemid",
					"Application where ApplicationID", "DBApplication where ApplicationID", "Server where ServerId" })
				st.execute("delete from " + t + " like 'UTSR%'");
			st.execute("insert into AppSystem (systemID, SystemName, LoadBalanceType, useHealth, autoRecovery, checkGid, callLimit)"
					+ " values ('UTSR_SYS', 'ut db', '0', 'N', 'N', 'N', 0)");
			st.execute("insert into ApplicationInfo (systemid, healthCheckStatus, appindex, ismaster, callweight, backupappindex,"
					+ " healthcheckinterval, applicationid, serverid) values ('UTSR_SYS', 'R', 0, 'Y', 1, 0, 0, 'UTSR_APP', 'UTSR_SVR')");
			PreparedStatement ps = c.prepareStatement("insert into Application (ApplicationID, ApplicationName, portNumber, AppUserID,"
					+ " AppUserPwd, applicationType) values ('UTSR_APP', 'ut db', ?, 'ism', ?, 'D')");
			ps.setInt(1, port);
			ps.setString(2, SeedManager.applPassword("e", "ism"));
			ps.executeUpdate();
			st.execute("insert into DBApplication (ApplicationID, dbname, jdbctype, dbtype) values ('UTSR_APP', 'ism_target', 4, 'Y')");
			st.execute("insert into Server (ServerId, ServerName, ipAddress) values ('UTSR_SVR', 'loopback', '127.0.0.1')");
		}
	}

	@Test
	public void runnersQueryTheTargetSystem() throws Exception {
		storeSystem(3306);
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table if exists UT_SQLRUNNER");
			st.execute("drop table if exists ism_target.UT_SQLRUNNER");
			st.execute("create table ism_target.UT_SQLRUNNER (ID varchar(10), NAME varchar(20))");
			st.execute("insert into ism_target.UT_SQLRUNNER values ('a', 'alpha'), ('b', 'beta')");
		}

		String printed = run(SQLRunner.class.getName(), "-s", "UTSR_SYS", "-q", "select ID, NAME from UT_SQLRUNNER order by ID",
				"-n", "2", "-i", "0");
		assertTrue(printed, printed.matches("(?s).*a +alph \n.*b +beta \n.*a +alph \n.*b +beta .*"));

		printed = run(SQLRunner2.class.getName(), "-s", "UTSR_SYS", "-c", "2", "-n", "1", "-i", "0",
				"-q", "select NAME from UT_SQLRUNNER where ID = '#id#'", "-p", "id=b");
		assertTrue(printed, printed.matches("(?s).*beta.*beta.*") && !printed.contains("alpha"));

		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			st.execute("drop table ism_target.UT_SQLRUNNER");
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
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		File tunnelLog = File.createTempFile("uttunnel", ".log");
		Process tunnel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				TCPTunnel.class.getName(), "127.0.0.1", String.valueOf(port), "127.0.0.1", "3306")
				.redirectErrorStream(true).redirectOutput(tunnelLog).start();
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (int i = 0; i < 100 && !new String(Files.readAllBytes(tunnelLog.toPath())).contains("Listening"); i++)
				Thread.sleep(100);
			storeSystem(port);
			st.execute("drop table if exists UT_REPL");
			st.execute("drop table if exists ism_target.UT_REPL");
			st.execute("drop table if exists UT_REPL_COPY");
			st.execute("create table ism_target.UT_REPL (ID varchar(10) primary key, NAME varchar(20))");
			st.execute("create table UT_REPL_COPY (ID varchar(10), NAME varchar(20))");
			st.execute("insert into ism_target.UT_REPL values ('a', 'alpha'), ('b', 'beta')");

			run(DataReplicator.class.getName(), "-s", "UTSR_SYS", "-t", "local", "-n", "UT_REPL", "-r", "UT_REPL_COPY", "-o", "ism_target");
			ResultSet rs = st.executeQuery("select group_concat(ID, NAME order by ID) from UT_REPL_COPY");
			assertTrue(rs.next());
			assertEquals("aalpha,bbeta", rs.getString(1));

			String printed = run(QueryGenerator.class.getName(), "-s", "UTSR_SYS", "-t", "UT_REPL", "-o", "ism_target");
			assertTrue(printed, printed.contains("select ID, NAME from UT_REPL where ID =change_value"));

			st.execute("drop table if exists ism_target.UT_DUMMY");
			st.execute("create table ism_target.UT_DUMMY (ID numeric(10,0) primary key, NAME varchar(10), AMOUNT numeric(5,0))");
			run(DummyDataGenerator.class.getName(), "-s", "UTSR_SYS", "-t", "UT_DUMMY", "-n", "3", "-i", "0", "-o", "ism_target");
			rs = st.executeQuery("select count(*), min(ID), max(ID) from ism_target.UT_DUMMY");
			assertTrue(rs.next());
			assertEquals("3 1 3", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
			st.execute("drop table ism_target.UT_DUMMY");

			clearImportedRule(st);
			run(RuleImportManager.class.getName(), "-s", "UTSR_SYS", "-t", "UT_REPL", "-o", "ism_target", "-c", "n");
			rs = st.executeQuery("select group_concat(f.fieldname, m.iskey order by m.fieldindex) from fieldgroup g"
					+ " join fieldgroupmap m on m.fieldgroupid = g.fieldgroupid join field f on f.fieldid = m.fieldid"
					+ " where g.fieldgroupdesc = 'ISM_TARGET.UT_REPL'");
			assertTrue(rs.next());
			assertEquals("IDY,NAMEN", rs.getString(1));
			clearImportedRule(st);
			st.execute("drop table ism_target.UT_REPL");
			st.execute("drop table UT_REPL_COPY");
			// the system's own port carried the tools' connections
			String relayed = new String(Files.readAllBytes(tunnelLog.toPath()));
			assertTrue(relayed, relayed.contains("Tunnelling port " + port + " to port 3306"));
		} finally {
			tunnel.destroy();
			tunnel.waitFor();
			tunnelLog.delete();
		}
	}

	@Test
	public void ruleSyncUpdatesTheTargetRow() throws Exception {
		storeSystem(3306);
		String columns = "fieldid, fieldname, fieldtype, fieldlength, fieldformat, fillchar, aligntype, fielddesc, ruleStatus, VERSION,"
				+ " LASTUPDATETIME, LASTUPDATEIP, LASTUPDATEUSER";
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String h : new String[] { "", "_h" }) {
				st.execute("drop table if exists ism_target.field" + h);
				st.execute("create table ism_target.field" + h + " like field" + h);
				st.execute("delete from field" + h + " where fieldid = 'UTSR_F'");
				st.execute("insert into field" + h + " (" + columns + ") values ('UTSR_F', 'f', 'C', 4, NULL, ' ', 'L', 'new',"
						+ " 'R', 1.0, '2026-01-02', '127.0.0.1', 'ut')");
				st.execute("insert into ism_target.field" + h + " (" + columns + ") values ('UTSR_F', 'f', 'C', 4, 'x', ' ', 'L',"
						+ " 'old', 'R', 1.0, '2026-01-01', '127.0.0.1', 'ut')");
			}

			String printed = run(RuleSync.class.getName(), "-t", "UTSR_SYS", "-p", "type=FD&id=UTSR_F");
			assertTrue(printed, printed.contains("source is the latest"));
			// the repository row's NULL fieldformat is carried over too
			ResultSet rs = st.executeQuery("select group_concat(fielddesc, ifnull(fieldformat, '-')) from (select fielddesc, fieldformat"
					+ " from ism_target.field union all select fielddesc, fieldformat from ism_target.field_h) t");
			assertTrue(rs.next());
			assertEquals("new-,new-", rs.getString(1));
			st.execute("delete from field where fieldid = 'UTSR_F'");
			st.execute("delete from field_h where fieldid = 'UTSR_F'");
			st.execute("drop table ism_target.field");
			st.execute("drop table ism_target.field_h");
		}
	}

	@Test
	public void ruleSyncTakesANewerSourceVersion() throws Exception {
		storeSystem(3306);
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			for (String h : new String[] { "", "_h" }) {
				st.execute("drop table if exists ism_target.field" + h);
				st.execute("create table ism_target.field" + h + " like field" + h);
				st.execute("delete from field" + h + " where fieldid = 'UTSR_F'");
				st.execute("insert into field" + h + " (fieldid, fielddesc, VERSION, LASTUPDATETIME) values ('UTSR_F', 'new', 2.0, '2026-01-02')");
				st.execute("insert into ism_target.field" + h + " (fieldid, fielddesc, VERSION, LASTUPDATETIME) values ('UTSR_F', 'old', 1.0, '2026-01-01')");
			}
			run(RuleSync.class.getName(), "-t", "UTSR_SYS", "-p", "type=FD&id=UTSR_F");
			ResultSet rs = st.executeQuery("select concat(fielddesc, ' ', VERSION) from ism_target.field");
			assertTrue(rs.next());
			assertEquals("new 2.0", rs.getString(1));
			st.execute("delete from field where fieldid = 'UTSR_F'");
			st.execute("delete from field_h where fieldid = 'UTSR_F'");
			st.execute("drop table ism_target.field");
			st.execute("drop table ism_target.field_h");
		}
	}

	private static void clearImportedRule(Statement st) throws Exception {
		for (String h : new String[] { "", "_h" }) {
			st.execute("delete m from fieldgroupmap" + h + " m join fieldgroup" + h + " g on g.fieldgroupid = m.fieldgroupid"
					+ " where g.fieldgroupdesc = 'ISM_TARGET.UT_REPL'");
			st.execute("delete from fieldgroup" + h + " where fieldgroupdesc = 'ISM_TARGET.UT_REPL'");
			st.execute("delete from field" + h + " where fielddesc like 'ISM.UT\\_REPL.%'");
		}
	}
}
