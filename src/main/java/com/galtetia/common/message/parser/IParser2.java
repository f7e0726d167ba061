/*
 * Extends AbstractParser with two abstract hooks: one reads the rule ID straight from the raw
 * bytes, and one reads a business error code from a Message.
 */
package com.galtetia.common.message.parser;

import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.exception.InputParseException;

public abstract class IParser2 extends AbstractParser{

	public abstract String getRuleIdOrigin(byte[] message) throws InputParseException;
	
	public abstract String getBizErrorCode(Message msg);

}
