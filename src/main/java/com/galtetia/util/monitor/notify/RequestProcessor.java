/*
 * Serves one client socket on its own thread, reading length-prefixed text commands and updating
 * the notifier's listener map, keyed by host name and port. run repeats processRequest until the
 * monitor's shutdown flag is set or an exception occurs; then it drops the entry and closes the
 * socket. "register" and "resume" map the key to this socket, "pause" and "close" remove it, and
 * other commands are ignored.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.ISMMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

final class RequestProcessor implements Runnable {

	/** the longest request handled in processRequest */
	private static final int MAX_REQUEST_LENGTH = "register".length();

	private Socket socket;

	private TCPNotifier notifier;

	/**
	 * constructor
	 * @param notifier
	 * @param socket
	 */
	public RequestProcessor(TCPNotifier notifier, Socket socket){
		this.notifier = notifier;
		this.socket = socket;
	}
	/**
	 * @see java.lang.Runnable#run()
	 */
	public final void run(){
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("run a new processor for " + this.socket);
		while(!ISMMonitor.shutdown){
			try{
				processRequest();
			}catch(Exception e){
				DefaultLogger.logE(e, "failed to process request... from " + this.socket);
				// Uses the same host.port key as processRequest, so a failed socket does not stay
				// registered.
				this.notifier._listeners.remove(this.socket.getInetAddress().getHostName() + "." + this.socket.getPort());
				try{
					this.socket.close();
				}catch(IOException ignore){
				}
				break;
			}
		}
	}

	/**
	 * process requests
	 * @throws IOException
	 */
	private void processRequest() throws IOException{
		InputStream in = this.socket.getInputStream();
		byte[] desBit = new byte[4];

		// A closed connection reads -1; it ends this processor instead of looping on empty requests.
		if (in.read(desBit) < 0) throw new java.io.EOFException("connection closed");
		int len = Utility.Byte2Int(desBit);
		// An over-long length throws, which ends this processor through run's catch block.
		if (len > MAX_REQUEST_LENGTH) throw new IOException("invalid request length " + len);
		byte[] results = new byte[len];
		int readSize = 0;
		// One read may return fewer bytes than asked for, so this loops, asking only for the bytes
		// still missing, until len bytes have arrived.
		while(true){
			byte[] tempResults = new byte[len - readSize];
			int readByte = in.read(tempResults);
			System.arraycopy(tempResults, 0, results, readSize, readByte);
			readSize = readSize + readByte;
			if (readSize >= len) break; // receive
		}

		// Decodes with the platform default charset.
		String request = new String(results);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("received request [" + request + "] from " + this.socket);
		String entity = this.socket.getInetAddress().getHostName() + "." + this.socket.getPort();

		if ("ping".equals(request)){
			DefaultLogger.logV("TCPNotifier ping : {}", entity);
		}else if("register".equals(request)){
			DefaultLogger.logN("TCPNotifier register : {}", entity);
			this.notifier._listeners.put(entity, this.socket);
		}else if("pause".equals(request)){
			DefaultLogger.logN("TCPNotifier pause : {}", entity);
			this.notifier._listeners.remove(entity);
		}else if("resume".equals(request)){
			DefaultLogger.logN("TCPNotifier resume : {}", entity);
			this.notifier._listeners.put(entity, this.socket);
		}else if("close".equals(request)){
			DefaultLogger.logN("TCPNotifier close : {}", entity);
			this.notifier._listeners.remove(entity);
		}
	}
}
