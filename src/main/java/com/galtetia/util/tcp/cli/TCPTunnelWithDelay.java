/*
 * Tunnels each accepted client to tunnelhost:tunnelport through two DelayedTunnelRelayThreads, so
 * every chunk in both directions is held for delaySeconds before forwarding. Connection failures
 * are printed and accepting continues.
 */
package com.galtetia.util.tcp.cli;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPTunnelWithDelay {

	/**
	 * Default delay, kept unless exactly five arguments are given and the fifth parses as an int.
	 */
	private static int delaySeconds = 10;

	public static void main(String[] args) {
		ServerSocket ss = null;

		if (args.length < 4) {
			System.err.println("Usage: java com.fiss.util.tcp.cli.TCPTunnel listeninghost listenport tunnelhost tunnelport");
			System.exit(1);
		}

		// For example, a fifth argument "3" gives 3 seconds. Six or more arguments skip this and
		// keep 10, and "abc" prints the message and keeps 10.
		if (args.length == 5) {
			try {
				delaySeconds = Integer.parseInt(args[4]);
			} catch (Exception e) {
				System.err.println("failed to get delay value. just use default value 10");
			}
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
					// Closing the accepted socket before rethrowing keeps a failed tunnel connect
					// from leaving the client open.
					s.close();
					throw e;
				}

				System.out.println("Tunnelling port " + listenPort + " to port "
					+	tunnelPort + " on host " + tunnelHost + " ...");

				new DelayedTunnelRelayThread(s.getInputStream(), t.getOutputStream(), fromHost, fromPort, delaySeconds).start();
				new DelayedTunnelRelayThread(t.getInputStream(), s.getOutputStream(), tunnelHost, tunnelPort, delaySeconds).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
