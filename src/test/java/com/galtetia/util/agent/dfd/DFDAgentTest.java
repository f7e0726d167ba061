package com.galtetia.util.agent.dfd;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.JobListManager;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;

/**
 * A4: "DFDAgent -c l -t host:manager" asks the agent listener; DeferredAgent finds the deferred
 * domain of this host in ism_code and answers with the manager's job list.
 */
public class DFDAgentTest {

	/** The manager's job list: the one job the test registers. */
	public static class OneJobList implements JobListManager {
		public Job[] getJobList() {
			Job job = new Job();
			job.setJobId("UT_A4_JOB");
			job.setState("RUN");
			job.setSequence("42");
			return new Job[] { job };
		}
		public Job[] getLocalJobList() { return getJobList(); }
		public void addJob(Job job) { }
		public void removeJob(Job job) { }
		public Job getJob(String jobId) { return null; }
		public Job getLocalJob(String jobId) { return null; }
		public void setManagerPath(String path) { }
		public void update(Job job) { }
		public void updateLocal(Job job) { }
		public String resend(String key, String state, String sequence, String resultMsg, String resultCode) { return null; }
	}

	@Test
	public void listComesBackFromDeferredAgent() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "ism", "ism");
		for (String ddl : new String(Files.readAllBytes(new File("config/schema-utiladmin.sql").toPath())).replaceAll("--[^\n]*", "").split(";"))
			if (ddl.trim().length() > 0) c.createStatement().execute(ddl);
		String domain = InetAddress.getLocalHost().getHostName() + ":UT_A4";
		PreparedStatement ps = c.prepareStatement("insert ignore into ism_code(codegroupname, codename) values('DFDDomain', ?)");
		ps.setString(1, domain);
		ps.executeUpdate();
		Common.setProperty("deferred.listmanager.class", OneJobList.class.getName());

		final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread server = new Thread(new Runnable() {
			public void run() {
				AgentServer.serve(ss);
			}
		});
		server.setDaemon(true);
		server.start();
		Common.setProperty("common.agent.model.port", String.valueOf(ss.getLocalPort()));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DFDAgent.main(new String[] { "-c", "l", "-t", "127.0.0.1:UT_A4" });
		} finally {
			System.setOut(out);
			ss.close();
			ps = c.prepareStatement("delete from ism_code where codename = ?");
			ps.setString(1, domain);
			ps.executeUpdate();
			c.close();
		}
		assertTrue(printed.toString(), printed.toString().contains("UT_A4_JOB,"));
		assertTrue(printed.toString(), printed.toString().contains("RUN interval=0 sequence=42"));
	}
}
