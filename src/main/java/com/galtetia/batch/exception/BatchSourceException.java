/*
 * A BatchException subtype whose three constructors each take an error code plus a message, a
 * cause, or both, and hand them to the matching superclass constructor.
 */
package com.galtetia.batch.exception;

public class BatchSourceException extends BatchException {
	private static final long serialVersionUID = 1L;

	/**
	 * BatchSourceExceptionのコンストラクター
	 * 
	 * @param errorCode
	 * @param message
	 */
	public BatchSourceException(int errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * BatchSourceExceptionのコンストラクター
	 * 
	 * @param errorCode
	 * @param cause
	 */
	public BatchSourceException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public BatchSourceException(int errorCode,
			String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
