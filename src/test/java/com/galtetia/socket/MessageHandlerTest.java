package com.galtetia.socket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fixed 666-byte error reply built by makeErrorMessage.
 */
public class MessageHandlerTest {

	@Test
	public void errorReplyEndsWithStatusCode() throws Exception {
		byte[] reply = new MessageHandler().makeErrorMessage(new byte[10])[0];
		assertEquals(666, reply.length);
		assertEquals("ZZ", new String(reply, 664, 2, "US-ASCII"));
	}
}
