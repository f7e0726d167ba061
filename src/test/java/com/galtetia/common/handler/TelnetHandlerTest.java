package com.galtetia.common.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtetia.common.TestSupport;
import com.galtetia.common.util.SeedManager;

import com.galtetia.common.util.udp.UDPConstants;
import com.galtetia.common.util.udp.UDPReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.Test;

/**
 * A remote command task script runs over SSH on a MINA SSHD server on loopback; the telnet
 * session's spy output reaches UDPReceiver.
 */
public class TelnetHandlerTest {

	@Test
	public void runsScriptOverSsh() throws Exception {
		TestSupport.init();
		File work = Files.createTempDirectory("ut-ssh").toFile();
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File(work, "host.ser").toPath());
		keys.setAlgorithm("EC");
		sshd.setKeyPairProvider(keys);
		sshd.setPasswordAuthenticator((u, pw, s) -> "ut".equals(u) && "pw".equals(pw));
		sshd.setCommandFactory((channel, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", cmd).createShell(channel));
		sshd.start();
		new File(work, ".ssh").mkdirs();
		try (FileWriter w = new FileWriter(new File(work, ".ssh/known_hosts"))) {
			w.write("[127.0.0.1]:" + sshd.getPort() + " "
					+ PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()) + "\n");
		}
		String userHome = System.getProperty("user.home");
		PrintStream err = System.err;
		System.setProperty("user.home", work.getPath());
		try {
			String script = "#$connect.type=SSH\n#$telnet.host=127.0.0.1\n#$telnet.port=" + sshd.getPort()
					+ "\n#$telnet.user=ut\n#$telnet.password=" + SeedManager.applPassword("e", "pw")
					+ "\n#$telnet.timeout=10\n#$telnet.login.retry=1\necho hello; exit 3\n";
			TelnetTaskInfo task = TelnetTaskInfo.parseData(script.getBytes(), null);
			System.setErr(new PrintStream(new ByteArrayOutputStream()));
			TelnetResultInfo result = new TelnetHandler("UTJOB", "UTRULE").execute(task);
			assertEquals("hello", result.result);
			assertEquals(3, result.exitCode);
			// the channel leaves the process's standard error open
			System.err.print("");
			assertFalse(System.err.checkError());
		} finally {
			System.setErr(err);
			System.setProperty("user.home", userHome);
			sshd.stop();
		}
	}

	@Test
	public void spyOutputReachesReceiver() throws Exception {
		TestSupport.init();
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		UDPConstants.host = "127.0.0.1";
		UDPConstants.port = port;
		BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
		UDPReceiver receiver = new UDPReceiver("127.0.0.1", port);
		receiver.addEventListener(received::add);
		Thread t = new Thread(receiver::receive);
		t.setDaemon(true);
		t.start();
		// what TelnetClient hands its spy stream: the bytes read, then a flush
		TelnetSpyStream spy = new TelnetSpyStream(new TelnetHandler("UTJOB", "UTRULE"));
		spy.write("$ ls".getBytes());
		spy.flush();
		assertEquals("$ ls", received.poll(5, TimeUnit.SECONDS));
	}
}
