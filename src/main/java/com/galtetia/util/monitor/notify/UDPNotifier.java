/*
 * Sends serialized alert messages as UDP datagrams to a multicast group. Host and port default to
 * the monitor.notify.server.host and monitor.notify.server.port system properties. initialize
 * replaces them from its arguments, then opens a socket and joins the group. Because the address,
 * port and socket are static, every instance shares the last initialization.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class UDPNotifier implements Notifier {

	public static String UDP_MULTICAST_HOST = System.getProperty(
			"monitor.notify.server.host", "228.5.6.7");

	public static int UDP_MULTICAST_PORT = Integer.getInteger(
			"monitor.notify.server.port", 9999).intValue();

	private static InetAddress group = null;

	private static MulticastSocket ms = null;

	/**
	 * Kept so notify can rerun initialize with the same arguments when the socket is found closed
	 * or a send fails.
	 */
	private Object[] _properties;

	public void finallize() {
		try {
			ms.close();
		} catch (Exception e) {
		}

		DefaultLogger.logN("UDPNotifier.finallize");
	}

	public void initialize(Object[] properties) {
		try {
			_properties = properties;
			UDPNotifier.UDP_MULTICAST_HOST = (String) properties[0];
			UDPNotifier.UDP_MULTICAST_PORT = ((Integer) properties[1])
					.intValue();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(UDP_MULTICAST_HOST + ":"
						+ UDP_MULTICAST_PORT + " ");

			ms = new MulticastSocket(UDP_MULTICAST_PORT);
			group = InetAddress.getByName(UDP_MULTICAST_HOST);

			ms.joinGroup(group);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(ms.getInetAddress() + " connected");

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialzie");
		}
	}

	public void notify(TransportObject message) {
		byte[] content_bytes = Utility.getBytes(message);
		if (ms.isClosed()) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("socket is closed...");
			initialize(_properties);
		}

		DatagramPacket dp = new DatagramPacket(content_bytes,
				content_bytes.length, group, UDP_MULTICAST_PORT);
		try {
			ms.send(dp);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send alert message");
			// Only a SocketException triggers re-initialization; the failed datagram is not
			// resent.
			if (e instanceof SocketException) {
				DefaultLogger.logE(e, "socket exception occurred. initialize again");
				initialize(_properties);
			}
		}
	}
}
