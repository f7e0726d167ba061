/*
 * Groups one message type's fields; getTotalLength sums their lengths, so lengths 8 and 4 give 12.
 */
package com.galtetia.util.online.parser;

public final class ParserInfo {
	public String name;
	public ParserField[] fields;
	public ParserField[] valueFields;
	
	public final int getTotalLength() {
		int len = 0;
		for (int i=0; i<fields.length;i++) {
			len += fields[i].length;
		}
		return len;
	}
}
