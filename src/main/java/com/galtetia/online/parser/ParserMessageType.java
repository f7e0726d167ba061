package com.galtetia.online.parser;

/**
 * shortened message description
 * not mandatory. partial description is OK.
 */
public final class ParserMessageType {
	
	// parser message type is nothing but a container
	// set of field definition
	public ParserField[] fields;
	// field group id of this message type
	public String typeName;
	// fields with a match value
	// used to decide whether a received message is of this type
	public ParserField[] otherFields;

	/**
	 * constructor
	 */
	public ParserMessageType() {
		
	}

	/**
	 * Sums the lengths of the parsed fields only. Gaps between offsets are not counted, so this
	 * can differ from the header length computed from the field group.
	 */
	public final int getTotalLength() {
		int rst = 0;
		for (int i=0; i<fields.length; i++) {
			rst = rst + fields[i].length;
		}
		return rst;
	}
}
