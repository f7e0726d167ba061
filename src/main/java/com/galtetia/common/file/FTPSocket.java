package com.galtetia.common.file;

import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * A socket that logs its endpoint on connect and close, keyed by hashCode, to match the two in the
 * log.
 */
public class FTPSocket extends Socket {

	private SocketAddress endpoint_local;
	/* (non-Javadoc)
	 * @see java.net.Socket#connect(java.net.SocketAddress, int)
	 */
	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		super.connect(endpoint, timeout);
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN(new StringBuilder().append(hashCode()).append(" endpoint - ").append(endpoint.toString()).append(" ").append(timeout).toString());
		}
		// Stored only after a successful connect; close() without a prior connect logs it as null
		// when logging is at level 2 or higher.
		endpoint_local = endpoint;
	}

	/* (non-Javadoc)
	 * @see java.net.Socket#connect(java.net.SocketAddress)
	 */
	@Override
	public void connect(SocketAddress endpoint) throws IOException {
		super.connect(endpoint);
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN(new StringBuilder("endpoint - ").append(endpoint.toString()).toString() );
		}
		endpoint_local = endpoint;
	}

	/* (non-Javadoc)
	 * @see java.net.Socket#close()
	 */
	@Override
	public void close() throws IOException {
		super.close();
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			// The log comes after super.close(), so it is written even though the socket is
			// already shut.
			DefaultLogger.logN(new StringBuilder().append(hashCode()).append(" ftp socket is closed... ").append(endpoint_local).toString());
		}
	}

}
