/*
 * Serializable rule for producing one field's value, holding the settings each kind of rule needs.
 */
package com.galtetia.util.data;

import java.io.Serializable;

public class GenerationRule implements Serializable 
{
	public static final long serialVersionUID = 1L;
	
	public static final int DEFAULT_VALUE_TYPE 		= 1;
	public static final int AUTO_INCREMENT_TYPE 	= 2;
	public static final int FUNCTION_TYPE 			= 3;
	public static final int NO_RULE_TYPE 			= 4;
	
	public String field_name;
	public String generation_type;
	public String default_value;	
	public String initial_value;
	public String format;
	public String function;
	
	
	public int getGenerationType() {
		// "D", "F" and "A", in any case, map to their constants; null or any other code gives
		// NO_RULE_TYPE.
		if("D".equalsIgnoreCase(generation_type)) return DEFAULT_VALUE_TYPE;
		else if("F".equalsIgnoreCase(generation_type)) return FUNCTION_TYPE;
		else if("A".equalsIgnoreCase(generation_type)) return AUTO_INCREMENT_TYPE;
		return NO_RULE_TYPE;
		
	}
}
