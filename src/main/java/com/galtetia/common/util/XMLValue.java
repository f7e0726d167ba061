package com.galtetia.common.util;

import java.io.Serializable;

/**
 * One value of an XSLT node: type 0 is a select path, type 1 a literal value.
 */
public class XMLValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String value;

	public XMLValue(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
