package com.galtetia.util.agent.dfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import com.galtetia.agent.deferred.Scheduler;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.bw.host.HostExample;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/**
 * "DFDAgent -c l -t host:manager" asks the agent listener; the deferred agent finds the deferred
 * domain of this host in ism_code and answers with the job list of the manager the host example
 * binds (its rows of the BPO table); util.dfd.DFDAgent lists them the same way. "-c p" and "-c q" pause a
 * listed job and change its sequence, and "-c c" closes it, through its manager's queue.
 */
public class DFDAgentTest {

	@Test
	public void listedJobIsPausedRenumberedAndClosedThroughItsManager() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		TestSupport.runDdl("config/schema-utiladmin.sql");
		TestSupport.runDdl("config/schema-bw.sql");
		String domain = InetAddress.getLocalHost().getHostName() + ":UT_A4";
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("insert ignore into ism_code(codegroupname, codename) values('DFDDomain', ?)");
			ps.setString(1, domain);
			ps.executeUpdate();
			ps = c.prepareStatement("REPLACE INTO dfd_bpo (RULEID, STATUS, CURRENT_SEQUENCE, INTERVAL_VALUE, MANAGER) VALUES ('UT_A4_JOB', 0, '42', 0, 'UT_A4')");
			ps.executeUpdate();
			ps = c.prepareStatement("REPLACE INTO dfd_bpo (RULEID, STATUS, CURRENT_SEQUENCE, INTERVAL_VALUE, MANAGER) VALUES ('UT_A4_OTHER', 0, '7', 0, 'UT_A4B')");
			ps.executeUpdate();
		}
		HostExample.bindManager("UT_A4");
		new Scheduler().execute(); // the deferred scheduler that a close goes through, as the host example starts it

		final ServerSocket ss = new ServerSocket(Common.getPropertyInt("common.agent.model.port"), 10, InetAddress.getLoopbackAddress());
		Thread server = new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		});
		server.setDaemon(true);
		server.start();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), printed2 = new ByteArrayOutputStream(),
				paused = new ByteArrayOutputStream(), after = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			DFDAgent.main(new String[] { "-c", "l", "-t", "127.0.0.1:UT_A4" });
			System.setOut(new PrintStream(printed2, true));
			com.galtetia.util.dfd.DFDAgent.main(new String[] { "-c", "l", "-t", "127.0.0.1:UT_A4" });
			// the agent answers before the scheduler has done a command, and the scheduler runs two commands on one
			// job side by side (a pause reloads the job's sequence from its manager): one command at a time here
			DFDAgent.main(new String[] { "-c", "q", "-i", "UT_A4_JOB", "-s", "77", "-t", "127.0.0.1:UT_A4" });
			for (int i = 0; i < 50 && !"77".equals(bpo("UT_A4_JOB", "CURRENT_SEQUENCE")); i++)
				Thread.sleep(100);
			DFDAgent.main(new String[] { "-c", "p", "-i", "UT_A4_JOB", "-t", "127.0.0.1:UT_A4" });
			for (int i = 0; i < 50 && !"pause".equals(bpo("UT_A4_JOB", "STATE")); i++)
				Thread.sleep(100);
			System.setOut(new PrintStream(paused, true));
			DFDAgent.main(new String[] { "-c", "l", "-t", "127.0.0.1:UT_A4" });
			DFDAgent.main(new String[] { "-c", "c", "-i", "UT_A4_JOB", "-t", "127.0.0.1:UT_A4" });
			for (int i = 0; i < 50 && bpo("UT_A4_JOB", "CURRENT_SEQUENCE") != null; i++)
				Thread.sleep(100);
			System.setOut(new PrintStream(after, true));
			DFDAgent.main(new String[] { "-c", "l", "-t", "127.0.0.1:UT_A4" });
		} finally {
			System.setOut(out);
			ss.close();
			try (Connection c = TestSupport.connect()) {
				PreparedStatement ps = c.prepareStatement("delete from ism_code where codename = ?");
				ps.setString(1, domain);
				ps.executeUpdate();
				c.createStatement().executeUpdate("DELETE FROM dfd_bpo WHERE RULEID IN ('UT_A4_JOB', 'UT_A4_OTHER')");
			}
		}
		assertTrue(printed.toString(), printed.toString().contains("UT_A4_JOB,"));
		assertTrue(printed.toString(), printed.toString().contains("run interval=0 sequence=42"));
		// util.dfd.DFDAgent lists the same jobs
		assertTrue(printed2.toString(), printed2.toString().contains("UT_A4_JOB,"));
		assertFalse("another manager's job is not in this manager's list", printed.toString().contains("UT_A4_OTHER"));
		assertTrue(paused.toString(), paused.toString().contains("UT_A4_JOB,0,pause interval=0 sequence=77"));
		assertFalse("the closed job is gone from its manager: " + after, after.toString().contains("UT_A4_JOB,"));
	}

	@Test
	public void pauseAllOfUtilDfdAgentPausesTheRunningJob() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		TestSupport.runDdl("config/schema-utiladmin.sql");
		TestSupport.runDdl("config/schema-bw.sql");
		String domain = InetAddress.getLocalHost().getHostName() + ":UT_A4";
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("insert ignore into ism_code(codegroupname, codename) values('DFDDomain', ?)");
			ps.setString(1, domain);
			ps.executeUpdate();
			c.createStatement().executeUpdate("REPLACE INTO dfd_bpo (RULEID, STATUS, CURRENT_SEQUENCE, INTERVAL_VALUE, MANAGER)"
					+ " VALUES ('UT_A4P_JOB', 0, '1', 0, 'UT_A4')");
		}
		HostExample.bindManager("UT_A4");
		new Scheduler().execute();
		final ServerSocket ss = new ServerSocket(Common.getPropertyInt("common.agent.model.port"), 10, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> AgentServer.serve(ss));
		server.setDaemon(true);
		server.start();
		try {
			com.galtetia.util.dfd.DFDAgent.main(new String[] { "-c", "pa", "-t", "127.0.0.1:UT_A4" });
			for (int i = 0; i < 50 && !"pause".equals(bpo("UT_A4P_JOB", "STATE")); i++)
				Thread.sleep(100);
			assertEquals("pause", bpo("UT_A4P_JOB", "STATE"));
		} finally {
			ss.close();
			try (Connection c = TestSupport.connect()) {
				PreparedStatement ps = c.prepareStatement("delete from ism_code where codename = ?");
				ps.setString(1, domain);
				ps.executeUpdate();
				c.createStatement().executeUpdate("DELETE FROM dfd_bpo WHERE RULEID = 'UT_A4P_JOB'");
			}
		}
	}

	/** A column of the job's BPO row, null without a row. */
	private static String bpo(String job, String column) throws Exception {
		try (Connection c = TestSupport.connect()) {
			PreparedStatement ps = c.prepareStatement("SELECT " + column + " FROM dfd_bpo WHERE RULEID = ?");
			ps.setString(1, job);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
