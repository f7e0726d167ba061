package com.galtetia.bw.online;

import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.message.parser.exception.InputParseException;

/**
 * 
 * ConversionUtil wraps a byte[] message in a Message and calls the parser function
 * (IParser.isReturn(), IParser.getAckMessage() and IParser.getRuleID()).
 */


public class ConversionUtil {

	/**
	 * Converts from byte[] and calls parser.isReturn(Message message).
	 * @throws InputParseException
	 */
	public static boolean isReturn(IParser parser, byte[] message) throws InputParseException {
		// Each wrapper builds a new Message with an empty string as its second argument, and lets
		// parser exceptions through unchanged.
		return parser.isReturn(new Message(message, ""));
	}
	
	/**
	 * Converts from byte[] and calls parser.getAckMessage(Message message).
	 */
	public static byte[] getAckMessage(IParser parser, byte[] message) {		
		// Callers get the raw bytes of the ack Message, not the Message itself.
		return parser.getAckMessage(new Message(message, "")).getMessage();
	}
	
	/**
	 * Converts from byte[] and calls parser.getRuleID(Message message).
	 * @throws InputParseException
	 */
	public static String getRuleID(IParser parser, byte[] message) throws InputParseException {
		return parser.getRuleID(new Message(message, ""));
	}
}
