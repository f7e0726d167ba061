package com.galtetia.util.tcp.cli;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Each command-line tunnel relays bytes both ways between two loopback sockets.
 */
public class TCPTunnelTest {

	@Test
	public void relaysBothWays() throws Exception {
		final ServerSocket echo = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		Thread echoThread = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = echo.accept();
						InputStream in = s.getInputStream();
						OutputStream out = s.getOutputStream();
						byte[] b = new byte[64];
						int n = in.read(b);
						out.write(("echo:" + new String(b, 0, n, "US-ASCII")).getBytes("US-ASCII"));
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		};
		echoThread.setDaemon(true);
		echoThread.start();

		for (int i = 0; i < 3; i++) {
			int port = freePort();
			final int variant = i;
			final String[] args = { "127.0.0.1", String.valueOf(port), "127.0.0.1",
					String.valueOf(echo.getLocalPort()) };
			Thread tunnel = new Thread() {
				public void run() {
					if (variant == 0) {
						TCPTunnel.main(args);
					} else if (variant == 1) {
						TCPTunnelExpress.main(args);
					} else {
						TCPTunnelWithDelay.main(new String[] { args[0], args[1], args[2], args[3], "0" });
					}
				}
			};
			tunnel.setDaemon(true);
			tunnel.start();

			Socket client = connect(port);
			client.getOutputStream().write("ping".getBytes("US-ASCII"));
			client.getOutputStream().flush();
			byte[] b = new byte[64];
			int n = client.getInputStream().read(b);
			assertEquals("variant " + i, "echo:ping", new String(b, 0, n, "US-ASCII"));
			client.close();
		}
		echo.close();
	}

	@Test
	public void closesClientWhenTargetRefuses() throws Exception {
		int port = freePort();
		final String[] args = { "127.0.0.1", String.valueOf(port), "127.0.0.1", String.valueOf(freePort()) };
		Thread tunnel = new Thread() {
			public void run() {
				TCPTunnel.main(args);
			}
		};
		tunnel.setDaemon(true);
		tunnel.start();

		Socket client = connect(port);
		client.setSoTimeout(5000);
		assertEquals(-1, client.getInputStream().read());
		client.close();
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static Socket connect(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
