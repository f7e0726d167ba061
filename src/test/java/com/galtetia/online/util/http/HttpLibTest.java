package com.galtetia.online.util.http;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

import com.galtetia.common.TestSupport;

/**
 * The form post against a loopback server whose status line has no reason phrase.
 */
public class HttpLibTest {

	@Test
	public void formPostAcceptsStatusLineWithoutReason() throws Exception {
		TestSupport.init();
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					// the request ends with its form body "k=v&"
					String req = "";
					while (!req.endsWith("k=v&")) {
						req += (char) in.read();
					}
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes("US-ASCII"));
					out.flush();
					s.close();
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("k", "v");
		byte[] reply = HttpLib.doHttpPost("http://127.0.0.1:" + server.getLocalPort() + "/", param);
		assertEquals("ok", new String(reply, "US-ASCII"));
		server.close();
	}
}
