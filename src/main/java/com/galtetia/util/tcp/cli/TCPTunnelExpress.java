/*
 * Accepts clients in an endless loop, connecting each to tunnelhost:tunnelport through two
 * DebugTunnelRelayThreads, one per direction. The DEBUG system property switches their output from
 * a short report to full dumps.
 */
package com.galtetia.util.tcp.cli;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPTunnelExpress {

	public static void main(String[] args) {
		ServerSocket ss = null;

		if (args.length != 4) {
			System.err.println("Usage: java com.fiss.util.tcp.cli.TCPTunnel listeninghost listenport tunnelhost tunnelport");
			System.exit(1);
		}

		String listenHost = args[0];
		int listenPort = Integer.parseInt(args[1]);
		String tunnelHost = args[2];
		int tunnelPort = Integer.parseInt(args[3]);

		try {
			InetSocketAddress isa = new InetSocketAddress(listenHost, listenPort);
			ss = new ServerSocket(listenPort, 1, isa.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		while (true) {
			try {
				System.out.println("Listening for connections on port " + listenPort + " ...");
				Socket s = ss.accept();
				String fromHost = s.getInetAddress().getHostAddress();
				int fromPort = s.getPort();
				Socket t;
				try {
					t = new Socket(tunnelHost, tunnelPort);
				} catch (Exception e) {
					s.close();
					throw e;
				}

				System.out.println("Tunnelling port " + listenPort + " to port "
					+	tunnelPort + " on host " + tunnelHost + " ...");

				new DebugTunnelRelayThread(s.getInputStream(), t.getOutputStream(), fromHost, fromPort).start();
				// The second thread's name comes from tunnelPort, so every connection's return
				// direction shares one thread name.
				new DebugTunnelRelayThread(t.getInputStream(), s.getOutputStream(), tunnelHost, tunnelPort).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
