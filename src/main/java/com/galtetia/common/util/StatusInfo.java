/*
 * Sends a status notice over UDP that carries a caller-supplied type and message plus current JVM
 * memory figures; main runs the matching receiver on the configured host and port. publish does
 * nothing unless the notifier property is enabled. The sender is created on the first enabled call
 * and then reused, so host or port changes after that have no effect.
 */
package com.galtetia.common.util;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.udp.UDPReceiver;
import com.galtetia.common.util.udp.UDPSender;

public class StatusInfo {
	private static UDPSender s = null;
	
	public static void publish(String type, String messgae) {
		if(!Common.getPropertyBoolean("common.notifier.enabled")) {
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT("status notification is not enabled");
			return;			
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("status notification is enabled");
		
		if(s == null) {
			String targetHost = Common.getProperty("common.notifier.host");
			int targetPort = Common.getPropertyInt("common.notifier.port");
			
			s = new UDPSender(targetHost,targetPort);
		}		
	    // Memory figures are whole megabytes by integer division, e.g. 1,610,612,736 bytes gives
	    // 1536, and "used" is total minus free.
	    long total = Runtime.getRuntime().totalMemory() / 1024/1024;
	    long free = Runtime.getRuntime().freeMemory() / 1024/1024;
	    long max = Runtime.getRuntime().maxMemory() / 1024/1024;
		String info = "max = "+ max + " total = " + total + " free = " + free + " used = " + (total - free);
		
		String msg = type + ":" + messgae + ":" + info;
		
		// The datagram is a 4-byte type code of 8, then the 4-byte length of the message bytes,
		// then those bytes, which getBytes encodes with the platform default charset.
		byte[] type_bytes = new byte[4];
		byte[] msg_size = new byte[4];
		byte[] msg_bytes = msg.getBytes();
		System.arraycopy(Utility.intToByteArray(8), 0, type_bytes, 0, 4);
		System.arraycopy(Utility.intToByteArray(msg_bytes.length), 0, msg_size, 0, 4);
	
		byte[] buffer = new byte[type_bytes.length +  msg_size.length + msg_bytes.length];
		System.arraycopy(type_bytes, 0, buffer, 0, type_bytes.length);
		System.arraycopy(msg_size, 0, buffer, type_bytes.length, msg_size.length);	
		System.arraycopy(msg_bytes, 0, buffer, type_bytes.length + msg_size.length, msg_bytes.length);
		
		s.send(buffer);			
	}
	
	/**
	 * Starts the receiver even if Common.init fails; the failure is only logged.
	 */
	public static void main(String[] argc) {
		try {
			Common.init();
		} catch(Exception e) {
			DefaultLogger.logE(e,e.getMessage());
		}
		
		String targetHost = Common.getProperty("common.notifier.host");
		int targetPort = Common.getPropertyInt("common.notifier.port");
		
		UDPReceiver r = new UDPReceiver(targetHost,targetPort);
		r.receive();
	}
}
