/*
 * Shared UDP settings: host and port come from configuration with fallbacks and are read once when
 * the class first loads, plus the receive buffer size and a header delimiter.
 */
package com.galtetia.common.util.udp;

import com.galtetia.common.Common;

public class UDPConstants {
	
	//================================================================================
	// UDP Properties values and defaults
	//================================================================================
	
	public static int port = Common.getPropertyInt("batch.telnet.spy.port", 9999);
	public static String host = Common.getProperty("batch.telnet.spy.host", "localhost");
	public static int BUFFER_LENGTH = 4096;
	public static byte[] HEADER_DELIMETER = ":".getBytes();
	
}
