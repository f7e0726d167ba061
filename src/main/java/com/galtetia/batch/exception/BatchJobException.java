/*
 * Exception for a failing batch job, built from an error code with an optional message and cause;
 * each constructor forwards its arguments to BatchException unchanged.
 */
package com.galtetia.batch.exception;

public class BatchJobException extends BatchException {
	private static final long serialVersionUID = 1L;

	public BatchJobException(int errorCode) {
		super(errorCode);
	}

	public BatchJobException(int errorCode, String message) {
		super(errorCode, message);
	}

	public BatchJobException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public BatchJobException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
