/*
 * Describes one field of an XML layout by index, type string, path and format string. Unlike the
 * other rule entities here, every value has a setter and can be changed after construction.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.rule.entity.Rule;

public class XMLMessage extends Rule {

	private static final long serialVersionUID = 1L;	   

	private int    fieldindex; 										  
											
	    
	private String  fieldtype;
	
	private String path;

	private String  fieldformat;

	/**
	 * Stores the four arguments as given, with no trimming or null checks.
	 */
	public XMLMessage(int fieldindex, String fieldtype,
			String path,String fieldformat) {

		this.fieldindex = fieldindex;
		this.fieldtype = fieldtype;
		this.path = path;
		this.fieldformat = fieldformat;
	}

	public int getFieldindex() {
		return fieldindex;
	}

	public void setFieldindex(int fieldindex) {
		this.fieldindex = fieldindex;
	}

	public String getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFieldformat() {
		return fieldformat;
	}

	public void setFieldformat(String fieldformat) {
		this.fieldformat = fieldformat;
	}
}
