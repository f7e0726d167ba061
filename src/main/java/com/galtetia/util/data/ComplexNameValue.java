/*
 * Adds public layout fields to the name/value pair inherited from NameValue, such as length,
 * alignment, fill byte, format and length-field positions, plus a static lookup that names
 * length-field type codes.
 */
package com.galtetia.util.data;

import com.galtetia.common.util.NameValue;

public class ComplexNameValue extends NameValue {
	
	private static final long serialVersionUID = 1L;
	
	public static int LENGTH_MASTER_TYPE = 1;
	public static int LENGTH_DETAIL_TYPE = 2;

	/**
	 * Maps 0 to "total length" and 1 to "partial length"; every other code yields an empty string.
	 */
	public static String getLengthFieldTypeName(int type) {
		if (type == 0) {
			return "total length";
		} else if (type == 1) {
			return "partial length";
		} else {
			return "";
		}
	}

	public int isLength = -1;
	public int length;
	public int diffValue = 0;
	public int alignment = 0;
	public boolean autoIncrement;
	public byte fillchar = 32;
	public String function;
	public String id;
	public String format;
	public int lengthIndex;
	public int lengthMasterPosition;
	public int lengthDetailPosition;
	public byte[] formatted_value;

	public ComplexNameValue(String name, Object value) {
		super(name, value);
	}

}
