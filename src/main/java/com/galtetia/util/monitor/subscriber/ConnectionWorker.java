/*
 * Keeps one TCP subscription to a monitor server alive on its own thread. It connects, sends
 * "register", starts a 30-second ping timer, then reads length-prefixed frames and passes each
 * payload to the owner's dispatchEvent. When a read fails, the connection is closed with a "close"
 * message and the outer loop reconnects, retrying a failed connect once a minute. This continues
 * until requestStop sets the flag. Both the ping timer thread and this thread write to the socket
 * through the synchronized send.
 */
package com.galtetia.util.monitor.subscriber;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;

/**
 * Connection worker.
 *
 */
final class ConnectionWorker extends Thread {

	private TCPSub owner;

	/**
	 * socket
	 */
	private Socket socket;

	private String host;
	private int port;

	/**
	 * Checked by both loops in run and by the payload read loop; set only through requestStop.
	 */
	private boolean stopRequested = false;

	/**
	 * ping task timer
	 */
	private Timer pingTimer;

	/**
	 * constructor
	 * @param owner owners
	 * @param host host
	 * @param port port
	 */
	public ConnectionWorker(TCPSub owner, String host, int port){
		super();
		this.owner = owner;
		this.host = host;
		this.port = port;
	}
	/**
	 * run
	 */
	@Override
	public final void run(){
		while(!this.stopRequested){
			try{
				if (!connect()){
				    //connect failed... sleep one minute
				    Thread.sleep(60000L);
					continue;
				}
			}catch(Exception e){
				// This includes the InterruptedException raised when removeWorkerAt interrupts the
				// retry sleep; it ends run at once, skipping the final closeConnection.
				DefaultLogger.logE(e, e.getMessage());
				return;
			}

			while(!this.stopRequested){
			    InputStream in = null;
				try{
					in = this.socket.getInputStream();
					byte[] desBit = new byte[4];
					// readFully blocks until all four length bytes arrive, or throws EOFException
					// when the server closes the stream, which ends this inner loop.
					new DataInputStream(in).readFully(desBit);
					int len = Utility.Byte2Int(desBit);

		            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		                DefaultLogger.logN("read data length : " + len);

					byte[] results = new byte[len];

					// Collects the payload across partial reads: for len 10, a first read of 6
					// bytes gives readSize 6, the next read asks for the remaining 4 and readSize
					// reaches 10.
					int readSize = 0;
					while(true){
						byte[] tempResults = new byte[len - readSize];
						int readByte = in.read(tempResults);
						System.arraycopy(tempResults, 0, results, readSize, readByte);
						readSize = readSize + readByte;
						if (readSize >= len || this.stopRequested) break; // receive
					}

					// dispatch received events
					owner.dispatchEvent(results);
				}catch(Exception e){
					DefaultLogger.logE(e, "failed to receive notification... ");
					// Falls through to closeConnection, after which the outer loop reconnects and
					// registers again.
					break;
				}
			}

			closeConnection();
		}

		closeConnection();
	}

    /**
     * request stop
     */
    public final void requestStop(){
        this.stopRequested = true;
    }

	/**
	 * close
	 */
	private boolean closeConnection(){
        // The timer is cancelled first so pings stop writing to a socket that is about to close.
        if (this.pingTimer != null){
            this.pingTimer.purge();
            this.pingTimer.cancel();
            this.pingTimer = null;
		}

		String command = "close";
		byte[] tempCommand = command.getBytes();

		try {
			send(tempCommand);
			DefaultLogger.log("sent close command to server " + this.socket);
			return true;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to close to server " + this.socket);
			return false;
		} finally{
			// Runs whether or not "close" was sent; each close is guarded on its own so one
			// failure does not skip the rest, and nulling socket lets connect open a fresh one.
			if (this.socket != null){
				try {
					this.socket.getInputStream().close();
				} catch (Exception e) {
					//
				}
				try {
					this.socket.getOutputStream().close();
				} catch (Exception e) {
					//
				}
				try {
					this.socket.close();
				} catch (Exception e) {
					//
				}

				this.socket = null;
			}
		}
	}

	/**
	 * @return  ping return value - TRUE : server is running, FALSE server stops
	 */
	final boolean ping(){
		// The result reports only whether the write succeeded, not any reply from the server.
		String command = "ping";
		byte[] tempCommand = command.getBytes();

		try {
			send(tempCommand);
			DefaultLogger.logV("sent ping command to server " + this.socket);
			return true;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to ping to server " + this.socket);

			try {
			    this.socket.getInputStream().notifyAll();
			} catch (Exception ef) {
				//
			}
			return false;
		}
	}

	/**
	 * connect
	 */
	private boolean connect(){
		// connect to ISMMonitor
		try{
			this.socket = new Socket(this.host, this.port);
		}catch(Exception e){
			DefaultLogger.logE(e, "failed connect {}:{}", this.host, this.port);
			return false;
		}

		String command = "register";
		byte[] tempCommand = command.getBytes();

		try {
			send(tempCommand);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("sent register command to server " + this.socket);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to register to server {}:{}", this.host, this.port);
			return false;
		}

		// Clears a timer left from an earlier connection so only one ping schedule runs per
		// worker.
		if (this.pingTimer != null){
            this.pingTimer.purge();
            this.pingTimer.cancel();
            this.pingTimer = null;
		}
		//Start PingTask
		this.pingTimer = new Timer();
		// First ping after 30 seconds, then every 30 seconds until the timer is cancelled.
		this.pingTimer.schedule(new PingTask(this), 30000L, 30000L);
		return true;
	}

	/**
	 * send data
	 * @param data data to send
	 * @throws IOException
	 */
	private synchronized void send(byte[] data) throws IOException{
		// Frame layout is the length encoded by Utility.intToByteArray, then the payload, matching
		// the length-then-body reads in run.
		OutputStream out = this.socket.getOutputStream();
		out.write(Utility.intToByteArray(data.length));
		out.write(data);
		out.flush();
	}

}
