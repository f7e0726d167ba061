/*
 * Holds the outcome of one field comparison, fixed at construction since there are no setters.
 * getName returns the constructor's first argument and getType its second.
 */
package com.galtetia.rule.compare;

public class CompareField implements ICompareInterface {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String type = "";
	private String dbValue = "";
	private String cacheValue = "";

	private boolean isSame = false;

	public CompareField(String name, String type, boolean isSame, String db, String cache) {
		this.name = name;
		this.type = type;
		this.dbValue = db;
		this.cacheValue = cache;
		this.isSame = isSame;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDbValue() {
		return dbValue;
	}

	public String getCacheValue() {
		return cacheValue;
	}

	/**
	 * Prints type then both values in brackets, e.g. "id - [3] - [4]"; a null value prints as
	 * "null".
	 */
	public String toString() {
		return type + " - [" + dbValue + "] - [" + cacheValue + "]";
	}

	public boolean isSame() {
		return isSame;
	}
}
