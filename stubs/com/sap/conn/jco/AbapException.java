// Stand-in for SAP JCo 3 (com.sap.conn.jco.AbapException): an exception an ABAP function raises or declares.
package com.sap.conn.jco;

public class AbapException extends JCoException {
	private final String key;

	public AbapException(String key, String message) {
		super(message);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
