/*
 * Adds a receive variant that reads the reply from a SocketChannel.
 */
package com.galtetia.util.test.socket;

import java.nio.channels.SocketChannel;

public interface NIOMessageHandler extends MessageHandler {
	public byte[] receive(SocketChannel Channel);
}
