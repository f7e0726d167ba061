/*
 * Pushes serialized alert messages over TCP to every subscriber socket held in _listeners.
 * initialize binds a server socket to the configured host and port and starts a thread running
 * run, which accepts connections and hands each to a new RequestProcessor thread. notify writes a
 * length prefix and then the serialized message to each listed socket, dropping sockets that fail
 * with a SocketException. finallize closes the server socket, which makes the blocked accept throw
 * and ends the loop, then closes every listed socket.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

public class TCPNotifier implements Notifier, Runnable {

	private String _host;

	/**
	 * Package-visible table of subscriber sockets keyed by string; notify and finallize only read
	 * entries and remove them.
	 */
	Hashtable _listeners = new Hashtable();

	private int _port;

	private ServerSocket _ss;

	public void finallize() {
		try {
			_ss.close();
		} catch (Exception e) {
		}
		Enumeration e = _listeners.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Socket s = null;
			if ((s = (Socket) _listeners.get(key)) != null) {
				try {
					s.close();
				} catch (Exception ex) {
				}
			}
		}

		DefaultLogger.logN("TCPNotifier.finallize");
	}

	/**
	 * Reads host and port from the first two slots; a null or blank host binds to the local host
	 * address, and a bind failure is only logged, leaving no accept thread.
	 */
	public void initialize(Object[] properties) {
		_host = (String) properties[0];
		_port = ((Integer) properties[1]).intValue();

		InetAddress ip = null;
		if (_host == null || _host.trim().length() <= 0)
			_host = "localhost";
		try {
			if (_host.equals("localhost")) {
				ip = InetAddress.getLocalHost();
			} else {
				ip = InetAddress.getByName(_host);
			}

			_ss = new ServerSocket(_port, 100, ip);
			Thread t = new Thread(this);
			t.start();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("wait for subscribers to register at " + ip
						+ ":" + _port);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to open server socket at " + ip + ":"
					+ _port);
		}
	}

	public void notify(TransportObject message) {
		byte[] content = Utility.getBytes(message);
		Enumeration keys = _listeners.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Socket sock = (Socket) _listeners.get(key);
			try {
				OutputStream os = sock.getOutputStream();
				os.write(Utility.intToByteArray(content.length));
				os.write(content);
				os.flush();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger
							.logN("send notification message to " + sock);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to send message to " + sock);
				if (e instanceof SocketException) {
					DefaultLogger.logE(e, "connection from " + sock
							+ " is closed.");
					_listeners.remove(key);
				}
			}
		}
	}

	public void run() {
		Socket s = null;
		try {
			while (true) {
				s = _ss.accept();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("received connection from " + s);

				RequestProcessor rp = new RequestProcessor(this, s);
				Thread t = new Thread(rp);
				t.start();
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to accept connection... from " + s);
		}
	}
}
