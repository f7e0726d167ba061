/*
 * Listens on a host and port and, for every accepted client, opens a connection to a tunnel host
 * and starts two TunnelRelayThreads, one per direction, then keeps accepting. Failures on a single
 * connection are printed and do not stop the server.
 */
package com.galtetia.util.tcp.cli;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * tcp tunnel server
 *
 */
public class TCPTunnel {

	public static void main(String[] args) {
		ServerSocket ss = null;

		if (args.length != 4) {
			System.err.println("Usage: java com.fiss.util.tcp.cli.TCPTunnel listeninghost listenport tunnelhost tunnelport");
			System.exit(1);
		}

		String listenHost = args[0];
		// A non-numeric port throws NumberFormatException out of main, ending the program.
		int listenPort = Integer.parseInt(args[1]);
		String tunnelHost = args[2];
		int tunnelPort = Integer.parseInt(args[3]);

		try {
			InetSocketAddress isa = new InetSocketAddress(listenHost, listenPort);
			// Backlog is 1. If listenHost doesn't resolve, getAddress() is null and the socket
			// binds to all local addresses.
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
					// The client socket is closed before rethrowing, so a failed tunnel connect
					// leaves no client connection open.
					s.close();
					throw e;
				}

				System.out.println("Tunnelling port " + listenPort + " to port "
					+	tunnelPort + " on host " + tunnelHost + " ...");

				new TunnelRelayThread(s.getInputStream(), t.getOutputStream(), fromHost, fromPort).start();
				new TunnelRelayThread(t.getInputStream(), s.getOutputStream(), tunnelHost, tunnelPort).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
