/*
 * Lets a parser accept a raw byte array for getNodeIndex by wrapping the bytes in a Message with
 * an empty second argument and delegating to the Message form.
 */
package com.galtetia.common.message.parser;

import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.exception.InputParseException;

public abstract class AbstractParser implements IParser{

	public int getNodeIndex(byte[] message) throws InputParseException {
		Message msg = new Message(message, "");
		return getNodeIndex(msg);
	}
	

}
