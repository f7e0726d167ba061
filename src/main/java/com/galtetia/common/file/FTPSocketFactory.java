/*
 * Socket factory for the FTP client that adds logging and a factory-wide timeout in milliseconds.
 * The timeout applies to sockets from the host-name overloads that take no local address and to
 * unconnected sockets from createSocket(). The overloads taking a local address or an InetAddress,
 * and the server-socket methods, open plain sockets at once without it.
 */
package com.galtetia.common.file;

import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class FTPSocketFactory extends SocketFactory {

	/**
	 * Zero or less means there is no factory timeout, so the callers' own values are used.
	 */
	private int _timeout = 0;
	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createSocket(java.lang.String, int, int)
	 */
	public Socket createSocket(String host, int port, int connectionTimeout)
			throws UnknownHostException, IOException {
		// Example: with a factory timeout of 5000, a call passing 0 connects with a 5000 ms limit
		// and also uses 5000 ms as the read timeout. A positive argument overrides both. With both
		// at zero, connect and reads wait without limit.
		if( connectionTimeout <= 0){
			connectionTimeout = _timeout;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV("createSocket(host, port, timeout) create socket with {} {} {}", host, port, connectionTimeout);
		}
		InetSocketAddress addr = new InetSocketAddress(host, port);
		Socket socket = new Socket();
		socket.connect(addr, connectionTimeout);
		// The same value bounds each blocking read, so a stalled transfer fails with a
		// SocketTimeoutException instead of hanging.
		socket.setSoTimeout(connectionTimeout);
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createSocket(host, port, timeout) {} {} {} {}", host, port, connectionTimeout, socket.toString()); 
		}
		return socket;
	}

	/**
	 * Timeout in milliseconds, used whenever a call supplies none.
	 */
	public FTPSocketFactory(int connectionTimeout){
		_timeout = connectionTimeout;
	}

	/**
	 * Leaves the timeout at 0, so connects and reads use the callers' values or wait without
	 * limit.
	 */
	public FTPSocketFactory() {
	}

	/**
	 * The client connects the socket itself; it connects with this factory's timeout when one is set.
	 */
	@Override
	public Socket createSocket() {
		return new Socket() {
			@Override
			public void connect(SocketAddress endpoint, int timeout) throws IOException {
				// A positive factory timeout replaces the caller's. Socket.connect(endpoint)
				// passes 0 to this method, so that path is covered too.
				super.connect(endpoint, _timeout > 0 ? _timeout : timeout);
			}
		};
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createServerSocket(int, int, java.net.InetAddress)
	 */
	public ServerSocket createServerSocket(int port, int backlog,
			InetAddress bindAddr) throws IOException {

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createServerSocket(port, backlog, inetaddress) {} {} {}", port, backlog, bindAddr.toString());
		}
		return new ServerSocket(port, backlog, bindAddr);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createServerSocket(int, int)
	 */
	public ServerSocket createServerSocket(int port, int backlog)
			throws IOException {

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createServerSocket(port, backlog) {} {} {}", port, backlog);
		}
		return new ServerSocket(port, backlog);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createServerSocket(int)
	 */
	public ServerSocket createServerSocket(int port) throws IOException {

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createServerSocket(port) {}", port);
		}
		return new ServerSocket(port);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createSocket(java.net.InetAddress, int, java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddr, int localPort) throws IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createSocket(remote, remoteport, local, localport) {} {} {} {}", address.toString(), port, localAddr.toString(), localPort);
		}
		// Connects at once in the constructor, with no connect or read timeout.
		return new Socket(address, port, localAddr, localPort);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createSocket(java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress address, int port)
			throws IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createSocket(addr, port) create socket {} {}", address.toString(), port);
		}
		return new Socket(address, port);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localAddr,
			int localPort) throws UnknownHostException, IOException {

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("createSocket(host, port, localaddr, localport) {} {} {} {}", host, port, localAddr.toString(), localPort);
		}
		return new Socket(host, port, localAddr, localPort);
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.net.SocketFactory#createSocket(java.lang.String, int)
	 */
	@Override
	public Socket createSocket(String host, int port)
			throws UnknownHostException, IOException {
		
		// Passes 0 so the factory timeout, when set, governs both the connect and the reads.
		return createSocket(host, port, 0);
	}

}
