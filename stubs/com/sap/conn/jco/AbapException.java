// Stand-in for SAP JCo 3 (com.sap.conn.jco.AbapException): an exception an ABAP function raises or declares.
package com.sap.conn.jco;

public class AbapException extends JCoException {
	public AbapException(String key, String message) {
		super(key + ": " + message);
	}
}
