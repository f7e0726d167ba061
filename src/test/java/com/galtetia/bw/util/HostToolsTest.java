package com.galtetia.bw.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtetia.bw.BWTestSupport;
import com.galtetia.bw.host.HostExample;
import com.galtetia.bw.monitor.classes.ISMain;
import com.galtetia.bw.util.monitor.ProjectController;
import com.galtetia.bw.util.monitor.command.Command;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.directory.DirBServ;
import com.vitria.fc.directory.DirLib;
import com.vitria.bpe.runtime.ProcessModelContextImpl;
import com.vitria.fc.meta.MetaLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.modeling.common.AdminLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.transaction.TransactionManager;

import org.junit.Test;

import VTScalableChannel.ServiceQuality;
import vtRDBMSConnectorEvents.StmtParam;

/**
 * The host tools work on the stand-in's directory: a project is started, a server entry's IOR cleared, and
 * "ProjectUtil -c s" started as its own process sets a property of the project the host example enters in its directory.
 * ProjectController and both ProjectStarters, each as its own process, stop and start the example's project (the start
 * through the project's integration server); ConnectorUtil changes a property of the project's connector;
 * IntegrationServerUtil reads the project's server and its persistence; Command lists the example's channel server;
 * BWConnectorDownloader saves a project's jar; ISMain, as its own process, changes the Java options and class path of the
 * example's server; Command's menu 5 prints the pool of the example's server.
 */
public class HostToolsTest {

	@Test
	public void projectStartsAndServerIorIsCleared() throws Exception {
		BWTestSupport.init();
		DirContext dir = DirLib.createInitialContext();
		dir.createSubcontext("/Projects/W7P");
		dir.createSubcontext("/Projects/W7P/1.0");
		dir.rebind("/Servers/W7BS", new DirBServ("IOR:W7"));

		new AdminUtil().startProjects(new String[] { "/Projects/W7P/1.0" }, 5000);
		assertTrue(AdminLib.isProjectRunning(dir, "/Projects/W7P/1.0"));

		IORUtil.main(new String[] { "-c", "c", "-e", "/Servers/W7BS" });
		assertEquals("IOR:01000000010000000000000000000000", ((DirBServ) dir.lookup("/Servers/W7BS")).getCorbaIor());
	}

	@Test
	public void projectPropertySetFromAnotherProcessIsInTheExamplesDirectory() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7PRJ");
		ServerSocket link = HostExample.link(); // the host example serves its stand-in to the tools' processes
		try {
			Process p = BWTestSupport.start(link, ProjectUtil.class.getName(), "-c", "s", "-p", "/Projects/W7PRJ/1.0", "-n", "ism.process", "-v", "W7VALUE");
			assertEquals(0, p.waitFor());
		} finally {
			link.close();
		}
		byte[] data = (byte[]) DirLib.createInitialContext().getAttributes("/Projects/W7PRJ/1.0/ProjectData").get("vtserializeddata").get();
		assertTrue(new String(data), new String(data).contains("VALUE=\"W7VALUE\""));
	}

	@Test
	public void projectStoppedAndStartedByToolsOfOtherProcesses() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7SP");
		HostExample.bindServer("W7SP"); // its server starts the project
		DirContext dir = DirLib.createInitialContext();
		File list = File.createTempFile("w7sp", ".list");
		Files.write(list.toPath(), "W7SP,1\n".getBytes());
		ServerSocket link = HostExample.link();
		try {
			assertEquals(0, BWTestSupport.start(link, ProjectController.class.getName(), "-c", "stop", "-f", list.getPath()).waitFor());
			assertFalse(AdminLib.isProjectRunning(dir, "/Projects/W7SP/1.0"));
			assertEquals(0, BWTestSupport.start(link, ProjectStarter.class.getName(), "/Projects/W7SP/1.0", "start", "2000").waitFor());
			assertTrue(AdminLib.isProjectRunning(dir, "/Projects/W7SP/1.0"));
			assertEquals(0, BWTestSupport.start(link, com.galtetia.bw.util.monitor.ProjectStarter.class.getName(), "/Projects/W7SP/1.0", "stop").waitFor());
			assertFalse(AdminLib.isProjectRunning(dir, "/Projects/W7SP/1.0"));
		} finally {
			link.close();
			list.delete();
		}
	}

	@Test(timeout = 60000)
	public void connectorPropertyOfTheExamplesProjectIsChanged() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7CP");
		InputStream in = System.in;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		System.setIn(typed("2", "W7CP", "1", "w7key=w7value", "y", "99"));
		try {
			ConnectorUtil.main(new String[0]);
		} finally {
			System.setIn(in);
			Thread.currentThread().setContextClassLoader(loader);
		}
		assertEquals("w7value", DirLib.createInitialContext().getAttributes("/Projects/W7CP/1.0/Resources/RDBMS").get("w7key").get());
	}

	/** "ConnectorUtil" menu 1 shows the properties of the example's project's connector. */
	@Test(timeout = 60000)
	public void connectorPropertiesOfTheExamplesProjectAreShown() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7CS");
		DirLib.createInitialContext().modifyAttributes("/Projects/W7CS/1.0/Resources/RDBMS", DirContext.ADD_ATTRIBUTE, new BasicAttributes("w7url", "jdbc:w7"));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		System.setOut(new PrintStream(printed, true));
		System.setIn(typed("1", "W7CS", "1", "99"));
		try {
			ConnectorUtil.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setIn(in);
			Thread.currentThread().setContextClassLoader(loader);
		}
		assertTrue(printed.toString(), printed.toString().matches("(?s).*\n +1 w7url += jdbc:w7.*"));
	}

	/** "ConnectorUtil" menu 2 given a connector number not listed goes back to the menu. */
	@Test(timeout = 60000)
	public void connectorNumberNotListedGoesBackToTheMenu() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7CN");
		InputStream in = System.in;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		System.setIn(typed("2", "W7CN", "2", "99"));
		try {
			ConnectorUtil.main(new String[0]);
		} finally {
			System.setIn(in);
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	public void integrationServerUtilReadsTheProjectsServer() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7IS");
		HostExample.bindServer("W7IS");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			DefaultLogger.createLogger(ConsoleLogger.class.getName(), true);
			IntegrationServerUtil.main(new String[] { "-c", "v", "-p", "/Projects/W7IS/1.0" });
		} finally {
			System.setOut(out);
			DefaultLogger.createLogger(ConsoleLogger.class.getName(), true);
		}
		assertTrue(printed.toString(), printed.toString().contains("is name : /Servers/ISM/W7IS"));
		assertTrue(printed.toString(), printed.toString().contains("persistence is not defined."));
	}

	/** "Command" menu 4 lists the channel server of the host example's BServ. */
	@Test(timeout = 60000)
	public void commandShowsTheExamplesChanserv() throws Exception {
		BWTestSupport.init();
		HostExample.bindBServ();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(printed, true));
		System.setIn(typed("4", "", "99"));
		try {
			Command.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		assertTrue(printed.toString(), printed.toString().matches("(?s).*\n[0-9]+ +/Servers/ISM *\n.*"));
	}

	/**
	 * "Command" menu 5, as its own process, prints the pool of the example's server: the connections its connector's
	 * ports hold now (busy) and at most, here one held by an open transaction.
	 */
	@Test(timeout = 60000)
	public void commandShowsThePoolOfTheExamplesServer() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7PL");
		HostExample.bindServer("W7PL");
		TransactionManager tm = new ProcessModelContextImpl("", "/Servers/ISM", null, null).getTransactionManager();
		tm.begin();
		new HostExample.RDBMSComponent().getOutTxn().request(EventLib.createEventFromJavaObjects(
				MetaLib.getEventDef("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#PreparedStmtEvent"), new Object[] { "SET @w7pl = 1", new StmtParam[0] }));
		File printed = File.createTempFile("w7pl", ".out");
		ServerSocket link = HostExample.link();
		try {
			Process p = BWTestSupport.command(link, Command.class.getName()).redirectErrorStream(true).redirectOutput(printed).start();
			for (String[] step : new String[][] { { "5", "filter" }, { "W7PL", "classpath" }, { "99", "" } }) {
				p.getOutputStream().write((step[0] + "\n").getBytes());
				p.getOutputStream().flush(); // it reads each answer through a new reader: one line at a time
				for (int i = 0; i < 100 && !new String(Files.readAllBytes(printed.toPath())).contains(step[1]); i++)
					Thread.sleep(100);
			}
			assertEquals(0, p.waitFor());
		} finally {
			link.close();
			tm.rollback();
		}
		String out = new String(Files.readAllBytes(printed.toPath()));
		assertTrue(out, out.matches("(?s).*\n1 +/Servers/ISM/W7PL +pool info 1 +\\(1 +\\)\n.*"));
	}

	/** "BWConnectorDownloader" saves the jar of a project's classes that the host holds into the connector path. */
	@Test(timeout = 60000)
	public void projectJarIsSavedToTheConnectorPath() throws Exception {
		BWTestSupport.init();
		byte[] jar = "W7DL classes".getBytes();
		DirLib.createInitialContext().rebind("/Projects/W7DL/1.0/Jars/classes0.jar", jar);
		File dir = Files.createTempDirectory("w7dl").toFile();
		InputStream in = System.in;
		System.setProperty("common.connector.path", dir.getPath());
		System.setIn(typed("1", "/Projects/W7DL/1.0", "end", "1")); // its input ends in the next project list: the tool returns
		try {
			BWConnectorDownloader.main(new String[0]);
		} finally {
			System.setIn(in);
			System.clearProperty("common.connector.path");
		}
		assertArrayEquals(jar, Files.readAllBytes(new File(dir, "_Projects_W7DL_1.0.jar").toPath()));
	}

	/** "ISMain -f <file>" as its own process appends a Java option and a class path entry to the example's server. */
	@Test
	public void javaOptionAndClasspathOfTheExamplesServerAreAppended() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7IM");
		HostExample.bindServer("W7IM");
		File changes = File.createTempFile("w7im", ".txt");
		Files.write(changes.toPath(), "/Servers/ISM/W7IM||/w7im.jar||-Dw7im=1|A\n".getBytes());
		ServerSocket link = HostExample.link();
		try {
			assertEquals(0, BWTestSupport.start(link, ISMain.class.getName(), "-f", changes.getPath()).waitFor());
		} finally {
			link.close();
			changes.delete();
		}
		String line = (String) DirLib.createInitialContext().getAttributes("/Servers/ISM/W7IM").get("vtcommandline").get();
		assertTrue(line, line.contains(" -Dw7im=1</javaoptions>") && line.contains(":/w7im.jar</classpath>"));
	}

	/** "ISMain -f <file>" whose delete (mode D) matches nothing keeps the Java options and class path of the server. */
	@Test
	public void deleteMatchingNothingKeepsJavaOptionAndClasspath() throws Exception {
		BWTestSupport.init();
		HostExample.bindRuntime("W7ID");
		HostExample.bindServer("W7ID");
		AdminUtil util = new AdminUtil();
		util.setIntegrationServerJavaOption("/Servers/ISM/W7ID", "-Dw7id=1");
		String classpath = util.getIntegrationServerClasspath("/Servers/ISM/W7ID");
		File changes = File.createTempFile("w7id", ".txt");
		Files.write(changes.toPath(), "/Servers/ISM/W7ID|/w7absent.jar||-Dw7absent||D\n".getBytes());
		ServerSocket link = HostExample.link();
		try {
			assertEquals(0, BWTestSupport.start(link, ISMain.class.getName(), "-f", changes.getPath()).waitFor());
		} finally {
			link.close();
			changes.delete();
		}
		assertEquals("-Dw7id=1", util.getIntegrationServerJavaOption("/Servers/ISM/W7ID"));
		assertEquals(classpath, util.getIntegrationServerClasspath("/Servers/ISM/W7ID"));
	}

	/** changeQueue and changeChannel set the quality of service of the live queue and channel. */
	@Test
	public void qualityOfQueueAndChannelIsChanged() throws Exception {
		BWTestSupport.init();
		AdminUtil.createQueue(null, "/Queues/W7QS", ServiceQuality.RELIABLE.value(), 0, 10);
		AdminUtil.changeQueue(null, "/Queues/W7QS", ServiceQuality.GUARANTEED.value(), 0, 10);
		assertEquals(ServiceQuality.GUARANTEED, ChanFlowLib.resolveQueue("/Queues/W7QS").info().qos);
		AdminUtil.createChannel(null, "/Channels/W7QS", ServiceQuality.RELIABLE.value(), 0, 10);
		AdminUtil.changeChannel(null, "/Channels/W7QS", ServiceQuality.GUARANTEED.value(), 0, 10);
		assertEquals(ServiceQuality.GUARANTEED, ChanFlowLib.resolveChannel("/Channels/W7QS", null).info().qos);
	}

	/** Standard input giving one line per read, as typed: the tool reads each answer through a new reader. */
	private static InputStream typed(final String... lines) {
		return new InputStream() {
			private int next;

			public int read() {
				throw new UnsupportedOperationException();
			}

			public int read(byte[] b, int off, int len) {
				if (next == lines.length)
					return -1;
				byte[] line = (lines[next++] + "\n").getBytes();
				System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		};
	}
}
