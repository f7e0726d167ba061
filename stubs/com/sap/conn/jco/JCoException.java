// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoException): failure of a destination, repository or call.
package com.sap.conn.jco;

public class JCoException extends Exception {
	public JCoException(String message) {
		super(message);
	}

	public JCoException(String message, Throwable cause) {
		super(message, cause);
	}
}
