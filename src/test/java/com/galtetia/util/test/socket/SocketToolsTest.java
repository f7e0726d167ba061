package com.galtetia.util.test.socket;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

import com.galtetia.common.TestSupport;

/**
 * SocketClient sends a message file to SocketServer on loopback; the server's plug-in answers
 * synchronously (-o 1) and the client's handler receives the answer.
 */
public class SocketToolsTest {

	/** Server plug-in: one line in, "ACK:" + line out. */
	public static class LineProcessor extends AbstractProcessor {
		public byte[] read(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n') {
				line.write(b);
			}
			return (b == -1 && line.size() == 0) ? null : line.toByteArray();
		}

		public byte[] makeReturn(byte[] in) {
			return ("ACK:" + new String(in) + "\n").getBytes();
		}

		public void write(OutputStream out, byte[] data) throws IOException {
			out.write(data);
			out.flush();
		}

		public int getReturnType(byte[] data) {
			return -1;
		}
	}

	static Vector<String> received = new Vector<String>();

	/** Client plug-in: sends the file's text, reads one answer line. */
	public static class LineHandler implements MessageHandler {
		public byte[] makeData(String inputFileName) {
			try {
				return (new String(java.nio.file.Files.readAllBytes(new File(inputFileName).toPath())).trim() + "\n").getBytes();
			} catch (IOException e) {
				return null;
			}
		}

		public byte[] receive(InputStream is) {
			try {
				byte[] line = new LineProcessor().read(is);
				received.add(new String(line));
				return line;
			} catch (IOException e) {
				return null;
			}
		}
	}

	@Test
	public void clientGetsServerReply() throws Exception {
		TestSupport.init();

		ServerSocket probe = new ServerSocket(0);
		final String port = String.valueOf(probe.getLocalPort());
		probe.close();
		Thread server = new Thread() {
			public void run() {
				SocketServer.main(new String[] { "-h", "127.0.0.1", "-p", port, "-o", "1", "-c",
						LineProcessor.class.getName() });
			}
		};
		server.setDaemon(true);
		server.start();

		File message = File.createTempFile("ut-socket", ".txt");
		message.deleteOnExit();
		FileWriter w = new FileWriter(message);
		w.write("HELLO");
		w.close();

		for (int i = 0; i < 50 && received.size() < 2; i++) {
			received.clear();
			SocketClient.main(new String[] { "-h", "127.0.0.1", "-p", port, "-f", message.getPath(), "-m",
					LineHandler.class.getName(), "-c", "2", "-n", "1" });
			Thread.sleep(100);
		}
		assertEquals(2, received.size());
		assertEquals("ACK:HELLO", received.get(0));
	}

	@Test
	public void asyncForwardClosesRelayConnection() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		ServerSocket relay = new ServerSocket(0, 5, lo);
		ServerSocket front = new ServerSocket(0, 5, lo);
		Socket client = new Socket(lo, front.getLocalPort());
		LineProcessor p = new LineProcessor();
		p.init(front.accept(), AbstractProcessor.OPTYPE_ASYNC, "127.0.0.1", relay.getLocalPort());
		Thread t = new Thread(p);
		t.setDaemon(true);
		t.start();
		client.getOutputStream().write("HI\n".getBytes());
		Socket fw = relay.accept();
		fw.setSoTimeout(5000);
		// the relay sees the message and then the end of the stream
		assertEquals("HI", new String(fw.getInputStream().readAllBytes()));
		client.close();
		fw.close();
		relay.close();
		front.close();
	}
}
