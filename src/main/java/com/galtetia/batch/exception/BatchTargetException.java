/*
 * A BatchException subtype with three constructors, each forwarding an error code with a message,
 * a cause, or both.
 */
package com.galtetia.batch.exception;

public class BatchTargetException extends BatchException {
	private static final long serialVersionUID = 1L;

	public BatchTargetException(int errorCode, String message) {
		super(errorCode, message);
	}

	public BatchTargetException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public BatchTargetException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

}
