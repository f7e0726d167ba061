/*
 * One message field: name, byte offset, byte length and value bytes.
 */
package com.galtetia.util.online.parser;

public final class ParserField {
	public String name;
	public int offset;
	public int length;
	public byte[] value;
}
