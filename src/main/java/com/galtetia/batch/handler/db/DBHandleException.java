/*
 * BatchException for database handling failures, built from a result code and message, optionally
 * with a cause; QueryTask catches it separately.
 */
package com.galtetia.batch.handler.db;

import com.galtetia.batch.exception.BatchException;

public class DBHandleException extends BatchException {

	private static final long serialVersionUID = 1L;

	public DBHandleException(int rsltCode, String rsltMessage) {
		super(rsltCode, rsltMessage);

	}

	public DBHandleException(int rsltCode, String rsltMessage, Throwable cause) {
		super(rsltCode, rsltMessage, cause);
	}
}
