/*
 * Sends byte arrays as single UDP datagrams to a host and port given to the constructor or, when
 * absent, taken from UDPConstants. The host is resolved once at construction, the port default is
 * applied at send time, and the socket is opened on the first send and reused until close. The
 * main method builds a sample frame in the layout UDPReceiver parses.
 */
package com.galtetia.common.util.udp;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSender {

	//================================================================================
	// DatagramSocket, InetAddress and port
	//================================================================================
	
	private DatagramSocket dsocket = null;
	private InetAddress addr = null;
	private String host;
	private int port;
	
	//================================================================================
	// Class constructor, host, port
	//================================================================================
	
	public UDPSender(String host, int port) {
		super();

		this.host = host;
		this.port = port;

		init();
	}
	
	//================================================================================
	// Class constructor
	//================================================================================
	
	public UDPSender() {
		
		init();
	}

	//================================================================================
	// Initialize sender
	//================================================================================

	private void init() {

		try {
			
			// The no-argument constructor leaves host null, so the configured host is used.
			if (host == null) {

				host = UDPConstants.host;
			}
			
			addr = InetAddress.getByName(host);
		} catch (UnknownHostException unknownHostException) {

			// If the name cannot be resolved, addr stays null and the error is only logged.
			DefaultLogger.logE(unknownHostException, "failed to init udp sender");
		}
	}
	
	//================================================================================
	// Send data on UDP host port
	//================================================================================
	
	public void send(byte[] data) {
		
		// Zero, the unset value, selects the configured port.
		if (port == 0) {
			this.port = UDPConstants.port;
		}
		DatagramPacket datagramPacket = new DatagramPacket(data, data.length, addr, port);
		
		try {
			if (dsocket == null) {
				// An unbound socket lets the system choose a local port; it is kept for later
				// sends.
				this.dsocket = new DatagramSocket();
			}
			this.dsocket.send(datagramPacket);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)

				DefaultLogger.logV("__DD 20111021 sent udp packet to " + addr);
		} catch (SocketException e) {
			
			// Send failures are not reported to the caller; the data is simply not delivered.
			return;
		} catch (IOException e) {
			
			return;
		}
	}
	
	//================================================================================
	// Close sender
	//================================================================================

	public void close(){
		
		dsocket.close();
	}

	//================================================================================
	// Sender class initialization and send data
	//================================================================================
	
	public static void main(String[] args) {

		UDPSender udpSender= new UDPSender();
		String source = "xxx:yyy";
		// Header of 4 + 7 + 4 = 15 bytes: the length prefix, which holds 15 itself, the 7-byte
		// source, then the payload length.
		byte[] buffer = new byte[4 + source.getBytes().length + 4];
		byte[] messageBytes = new byte[20];
		
		System.arraycopy(source.getBytes(), 0, buffer, 4, source.getBytes().length);

		System.arraycopy(Utility.intToByteArray(buffer.length), 0, buffer, 0, 4);

		// The payload length 20 fills the last four header bytes, and 20 zero bytes follow, giving
		// a 35-byte datagram.
		System.arraycopy(Utility.intToByteArray(messageBytes.length), 0, buffer, buffer.length - 4, 4);
		
		byte[] realBuffer = new byte[buffer.length + messageBytes.length];

		System.arraycopy(buffer, 0, realBuffer, 0, buffer.length);

		System.arraycopy(messageBytes, 0, realBuffer, buffer.length, messageBytes.length);
		
		udpSender.send(realBuffer);
	}
}
