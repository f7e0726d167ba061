/*
 * Sends PStatus progress events as UDP multicast datagrams through one lazily created shared
 * instance. On initialization it reads Common properties and, when common.progress.enabled is
 * true, resolves the group address and joins it with a MulticastSocket bound to the agent server
 * port. Each send rechecks the flag, serializes the status with Utility.getBytes, and sends it to
 * the group on the agent store port. If the socket is closed or throws SocketException, initialize
 * is run again.
 */
package com.galtetia.common;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public final class ProgressReporter {
	
	private static ProgressReporter instance;
	private MulticastSocket socket = null;
	private InetAddress address = null;
	

	public static ProgressReporter getInstance() {
		if (instance == null) {
			instance = new ProgressReporter();
		}
		return instance;
	}

	private ProgressReporter() {
		initialize();
	}

	/**
	 * Common.init runs first because every setting below is read from Common. Any failure is only
	 * logged, and address and socket are left as they were.
	 */
	private void initialize() {
		try {
			Common.init();
			boolean progressEnabled = Common.getPropertyBoolean("common.progress.enabled");
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logT("progress event is enabled[common.progress.enabled] ? " + progressEnabled);
			}
			if (progressEnabled) {

				this.address = InetAddress.getByName(Common.getProperty("common.progress.multicastHost", "228.5.6.7"));
				this.socket = new MulticastSocket(Common.getPropertyInt("common.progress.agent.server.port", 5555));
				this.socket.joinGroup(this.address);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(this.socket.hashCode() + " connected");
				}	
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialzie");
		}
	}

	public final void sendStatus(PStatus pStatus) {
		// The flag is read again on every call, so changing the property at runtime stops or
		// starts sending without reinitializing.
		boolean progressEnabled = Common.getPropertyBoolean("common.progress.enabled");
		if (!progressEnabled) {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("progress event is not enabled[common.progress.enabled]");
				
			}
			return;
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("progress event is enabled[common.progress.enabled]");
		}
		
		byte[] buf = Utility.getBytes(pStatus);
		if (this.socket != null && this.socket.isClosed()) {
			DefaultLogger.logW("socket is closed...");
			initialize();
		}
		DatagramPacket localDatagramPacket = new DatagramPacket(buf, buf.length, this.address,
				Common.getPropertyInt("common.progress.agent.store.port", 6666));
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT(this.socket.hashCode() + " send progress message[" + pStatus.toString() + "][" + this.socket.getPort() + "]");
			}
			this.socket.send(localDatagramPacket);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send progress event");
			
			// Only a SocketException triggers reinitialization. For any other failure, the status
			// is logged and dropped.
			if (e instanceof SocketException) {
				DefaultLogger.logW("socket exception occurred. initialize again");
				initialize();
			}
		}
	}
}
