/*
 * Holds a string key and value, both empty strings by default.
 */
package com.galtetia.excel.model;

public final class KeyValue {

	public String key = "";
	public String value = "";
}
