/*
 * Serializable record describing one data field through public mutable fields, plus static
 * converters between the text codes used for those fields and their integer codes. Each getX
 * method maps text to an int, each getXValue maps it back, and input it does not know falls to a
 * fixed default.
 */
package com.galtetia.util.data;

import java.io.Serializable;

public class FieldInfo implements Serializable  {
	public static final long serialVersionUID = 1L;
	public String id;
	public int inoutType = 0;
	
	public String field_name;
	public String desc;
	
	public int type;
	public int length;
	public int fractal;
	public int length_field_type = -1;
	public int length_field_index = -1;
	public int length_master_position = -1;
	public int length_detail_position = -1;
	public String format;
	public String fill_char;
	public boolean is_sql_function = false;
	public int adjustment_value;
	
	public int alignment = 0;
	
	public boolean isKey;
	public boolean nullable;
	
	/**
	 * Only "R", in any case, gives 1 (right); anything else, including null, gives 0.
	 */
	public static int getAlignType(String value) {
		if("R".equalsIgnoreCase(value))
			return 1;
				
		return 0;
	}
	
	public static String getAlignTypeValue(int value) {
		if(value == 1)
			return "R";

		return "L";
    }
		
	/**
	 * T, P and F give 0, 1 and 3; any other text gives 2, which getLengthTypeValue turns back into
	 * a single space.
	 */
	public static int getLengthType(String str)  {
		if ("T".equalsIgnoreCase(str))
			return 0;
		else if ("P".equalsIgnoreCase(str))
			return 1;
		else if ("F".equalsIgnoreCase(str))
			return 3;
		
		return 2;
	}
	
	public static String getLengthTypeValue(int type)   {
		if(type == 0)
			return "T";
		else if(type == 1)
			return "P";
		else if(type == 3)
			return "F";
			
		return " ";
	}
	
	
	/**
	 * Substring checks are case-sensitive and run in order, so "VARCHAR2" gives 0, "BIGINT" 1 and
	 * "TIMESTAMP" 2. Single letters match in any case, but only after those checks. field_type
	 * must not be null.
	 */
	public static int getType(String field_type)
	{
		if (field_type.indexOf("CHAR") != -1)
			return 0;
		else if (field_type.indexOf("INT") != -1)
			return 1;
		else if (field_type.indexOf("DEC") != -1)
			return 1;
		else if (field_type.indexOf("NUM") != -1)
			return 1;

		else if (field_type.indexOf("DATE") != -1)
			return 2;
		else if (field_type.indexOf("TIME") != -1)
			return 2;

		else if (field_type.equalsIgnoreCase("C"))
			return 0;
		else if (field_type.equalsIgnoreCase("B"))
			return 3;
		else if (field_type.equalsIgnoreCase("D"))
			return 2;
		else if (field_type.equalsIgnoreCase("N"))
			return 1;

		return 0;
	}
	
	
	public static String getTypeValue(int type)  {
		if (type == 1)
			return "N";
		else if (type == 2)
			return "D";
		else if (type == 0)
			return "C";
		return "C";
	}
	
	/**
	 * I, O and B give 0, 1 and 2; anything else gives 0.
	 */
	public static int getInoutType(String val) {
		if("I".equalsIgnoreCase(val))
			return 0;
		else if("O".equalsIgnoreCase(val))
			return 1;				
		else if("B".equalsIgnoreCase(val))
			return 2;
			
		return 0;
	}

	public static String getInoutTypeValue(int val) {
		if(val == 0) return "I";
		else if(val == 1) return "O";
		else if(val == 2) return "B";
		
		return "I";
	}
	
	public static String getBooleanValue(boolean b) {
		if(b) return "Y";
		return "N";
	}

}
