package com.galtetia.bw.util.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.bw.util.AdminUtil;
import com.vitria.fc.directory.DirLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.junit.Test;

/**
 * ProjectMonitor finds a monitored auto-start project down and starts one check for it, not one more on every
 * run while that check is going on; the check hands the project back once the project runs again.
 */
public class ProjectMonitorTest {

	@Test
	public void downProjectGetsOneCheckUntilItRunsAgain() throws Exception {
		BWTestSupport.init();
		String path = "/Projects/W7PM/1.0";
		HostExample.bindRuntime("W7PM");
		HostExample.bindServer("W7PM"); // its server starts the project
		// deployed, as JarDeployer enters a project
		DirLib.createInitialContext().modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vtdeploymenttime", "1000"));

		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "ism", "ism");
		for (String ddl : new String(Files.readAllBytes(new File("config/schema-utiladmin.sql").toPath())).replaceAll("--[^\n]*", "").split(";"))
			if (ddl.trim().length() > 0) c.createStatement().execute(ddl);
		PreparedStatement ps = c.prepareStatement("replace into mdproject (phost, pname, autostart, monitored) values (?, 'W7PM', 'Y', 'Y')");
		ps.setString(1, InetAddress.getLocalHost().getHostName());
		ps.executeUpdate();
		c.close();
		System.setProperty("licensed", "true"); // as ProcessController starts the monitor

		AdminUtil util = new AdminUtil();
		util.initialize();
		util.stopProjects(new String[] { path }, 5000);
		new ProjectMonitor().monitor();
		assertNotNull("no check registered for the down project", ProjectMonitor.getJobs().get(path));

		util.startProjects(new String[] { path }, 5000);
		for (int i = 0; i < 150 && ProjectMonitor.getJobs().get(path) != null; i++)
			Thread.sleep(100);
		assertNull("the check kept the running project", ProjectMonitor.getJobs().get(path));
	}

	/** BWMAgentMonitor reading its telnet info file prints the login settings without the password and closes the file. */
	@Test
	public void agentMonitorPrintsNoPassword() throws Exception {
		BWTestSupport.init();
		final File info = File.createTempFile("w7ag", ".info");
		Files.write(info.toPath(), "127.0.0.1,1,w7user,w7secret,login:,assword:,>,ls\n".getBytes());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			new BWMAgentMonitor() {
				{
					_includes = new String[] { info.getPath() };
				}
			}.monitor();
			for (File fd : new File("/proc/self/fd").listFiles())
				assertFalse("telnet info file left open", fd.getCanonicalPath().equals(info.getCanonicalPath()));
		} finally {
			System.setOut(out);
			info.delete();
		}
		assertTrue(printed.toString(), printed.toString().contains("w7user") && !printed.toString().contains("w7secret"));
	}

	/** BWMAgentMonitor goes on to the next host of its telnet info file when a host refuses the connection. */
	@Test(timeout = 60000)
	public void agentMonitorReachesTheHostAfterOneThatFails() throws Exception {
		BWTestSupport.init();
		final ServerSocket second = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final boolean[] reached = { false };
		Thread host = new Thread(new Runnable() {
			public void run() {
				try (Socket s = second.accept()) {
					reached[0] = true;
				} catch (Exception e) {
				}
			}
		});
		host.start();
		final File info = File.createTempFile("w7ah", ".info");
		Files.write(info.toPath(), ("127.0.0.1,1,w7user,w7pw,login:,assword:,>,ls\n127.0.0.1," + second.getLocalPort() + ",w7user,w7pw,login:,assword:,>,ls\n").getBytes());
		try {
			new BWMAgentMonitor() {
				{
					_includes = new String[] { info.getPath() };
				}
			}.monitor();
			host.join(5000);
		} finally {
			second.close();
			info.delete();
		}
		assertTrue("the host after the refusing one was not checked", reached[0]);
	}
}
