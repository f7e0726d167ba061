package com.galtetia.online.parser;

/**
 * defines a field of a message type for parser
 * this class describes header portion of a message
 */
public final class ParserField {
	
	// offset from top of the message
	public int offset;
	// length of this field
	public int length;
	// name of the field, corresponding field in RuleCacheManager
	public String name;
	// match value from repository, or value read from the last parsed message
	public byte[] value;

	/**
	 * constructor
	 */
	public ParserField() {
	}

}
