/*
 * Listens on a UDP port for framed status datagrams, checks each frame's header, optionally
 * filters on the first field of its source string, and hands the payload text to registered
 * listeners. The constructor opens the socket through init, addEventListener registers callbacks,
 * and receive then blocks on the calling thread, dispatching each accepted message synchronously.
 * The filter value is static and set from command-line arguments, so it applies to every receiver
 * in the process.
 */
package com.galtetia.common.util.udp;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPReceiver {

	//================================================================================
	// DatagramSocket and listening port and event
	//================================================================================
	
	private DatagramSocket dsocket = null;
	private int port;
	private StatusEventListener[] listeners;
	/**
	 * When null every frame is accepted; only parseArguments sets it.
	 */
	private static String interfaceid;
	
	//================================================================================
	// Class constructor, host, port
	//================================================================================
	
	public UDPReceiver(String host, int port) {
		super();
		this.port = port;

		init();
	}
	
	//================================================================================
	// Class constructor
	//================================================================================
	
	public UDPReceiver() {
	
		init();
	}
	
	//================================================================================
	// Initialize listener
	//================================================================================
	
	private void init() {

		try {
			// A port of zero, as the no-argument constructor leaves it, selects the configured
			// default from UDPConstants.
			if (port == 0) {
				this.port = UDPConstants.port;
			}
			this.dsocket = new DatagramSocket(port);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("listening on " + port);
		} catch (SocketException se) {
			// On failure dsocket stays null, so a later receive call fails at once and ends
			// through its own catch.
			DefaultLogger.logE(se, "failed to create udp socket");
		}
	}
	
	//================================================================================
	// Receive data loop
	//================================================================================
	
	public void receive() {
		
		try {
			// Datagrams longer than BUFFER_LENGTH are cut to that size by the socket, and this one
			// buffer is reused for every packet.
			byte[] buffer = new byte[UDPConstants.BUFFER_LENGTH];
			DatagramPacket datagramPacket = new DatagramPacket(buffer,
					buffer.length);

			while (true) {
				
				this.dsocket.receive(datagramPacket);
				int length = datagramPacket.getLength();
				byte[] realBuffer = new byte[length];

				// allocate the real buffer...
				System.arraycopy(buffer, 0, realBuffer, 0, length);
				
				String message = "";
				// Frame layout: a 4-byte total header length, then the source string, then a
				// 4-byte payload length closing the header, then the payload. For a 35-byte
				// datagram whose header length reads 15 and payload length 20, the source fills
				// bytes 4 to 10 and the payload bytes 15 to 34.
				int headerLength = 4;
				int dataLength = 4;
				int headerLengthLength = 4;
				
				if (length < headerLengthLength)
					continue;
				
				byte[] headerLengthBytes = new byte[headerLengthLength];
				System.arraycopy(realBuffer, 0, headerLengthBytes, 0, headerLengthLength);
				
				int totalHeaderLength = Utility.Byte2Int(headerLengthBytes);

				if(Boolean.getBoolean("status.print") && DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)

					DefaultLogger.logV("received data length : " + length + ", header length : " + totalHeaderLength);
				
				// A header shorter than its two length fields or longer than the datagram is
				// dropped, which keeps the copies below in bounds.
				if (totalHeaderLength < headerLength + dataLength || totalHeaderLength > length)
					continue;
					
				byte[]dataBytes = new byte[headerLength];
					
				System.arraycopy(realBuffer, totalHeaderLength-dataLength, dataBytes, 0, dataLength);
				
				int realDataLength = Utility.Byte2Int(dataBytes);
				
				// The payload must fit after the header; in the example 20 passes because 35 - 15
				// leaves exactly 20.
				if (realDataLength < 0 || realDataLength > length - totalHeaderLength)
					continue;

				byte[]sourceDataBytes = new byte[(totalHeaderLength-headerLength-dataLength)];
					
				System.arraycopy(realBuffer, headerLength, sourceDataBytes, 0, (totalHeaderLength-headerLength-dataLength));
				
				byte[] messageBytes = new byte[realDataLength];

				// extract the message payload...
				System.arraycopy(realBuffer, totalHeaderLength, messageBytes, 0, realDataLength);

				// Only the text before the first colon of the source is compared with the -i
				// filter value.
				String[]headerSources = new String(sourceDataBytes).split(":");
					
				if((interfaceid == null || interfaceid.equals(headerSources[0]))){
					
					// Bytes are decoded with the platform default charset.
					message = new String(messageBytes, 0, realDataLength);
					
					if(Boolean.getBoolean("status.print") && DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				
						DefaultLogger.logN("data " + message);
					
					// notifies interested listeners that an event has been triggered...
					notifyStatusEvent(message);	
				} else
					continue;

			}

		} catch (Exception exception) {
			// Any exception, including one thrown by a listener, ends the loop, so receive returns
			// after logging and reads no further datagrams.
			DefaultLogger.logE(exception, "failed to receive packet...");
		}
	}

	//================================================================================
	// Add status changed event listeners
	//================================================================================
	
	public void addEventListener(StatusEventListener listener) {
		
		// The array grows by one copy per addition; a listener added twice is notified twice, in
		// order of addition.
		if (this.listeners != null && this.listeners.length > 0) {
			StatusEventListener[] tempListeners = new StatusEventListener[this.listeners.length + 1];
			System.arraycopy(this.listeners, 0, tempListeners, 0, this.listeners.length);
			this.listeners = tempListeners;
		} else
			this.listeners = new StatusEventListener[1];
		this.listeners[this.listeners.length - 1] = listener;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)

			DefaultLogger.logN("add listener " + listener.getClass().getName() + " listener count "+ this.listeners.length);
	}
	
	//================================================================================
	// Notify the status changed event of received data
	//================================================================================
	
	private void notifyStatusEvent(String data) {

		// we support multiple listeners...
		for (int counter = 0; this.listeners != null && counter < this.listeners.length; counter++) 

			this.listeners[counter].statusChanged(data);
	}

	//================================================================================
	// Initialize the receiver and messages filter with program arguments
	//================================================================================

    public static void main(String[] args) {

        try {
			// Common.init runs before the receiver is built, and the receiver is what first
			// touches UDPConstants, so its property reads come after this call; a failure is
			// printed and startup continues.
			Common.init();
		} catch (Exception e1) {

			System.err.println(e1);
		}
        
        parseArguments(args);
        
        UDPReceiver receiver = new UDPReceiver();
		receiver.receive();
	}

	//================================================================================
	// Initialize the messages filter as program arguments on
	//================================================================================
    
	public static void parseArguments(String[] args) {

		for(int index=0; index<args.length; index++) {
			
        	if ("-i".equals(args[index])) {

                // The value after -i is taken only if present and not another flag; a later -i
                // overrides an earlier one.
                if ((index+1) < args.length && !args[index+1].startsWith("-")) 
                	
                	interfaceid=args[index+1];

            }
        }
	}

}
