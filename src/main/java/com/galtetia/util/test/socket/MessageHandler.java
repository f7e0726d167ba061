/*
 * Plugin that SocketClient loads by name to build requests and read replies.
 */
package com.galtetia.util.test.socket;

import java.io.InputStream;

public interface MessageHandler {

	public byte[] makeData(String inputFileName);
	public byte[] receive(InputStream is);
	
}
