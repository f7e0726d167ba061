/*
 * A BatchException subtype built only from an error code, message and cause together.
 */
package com.galtetia.batch.exception;

public class BatchTaskException extends BatchException {
	private static final long serialVersionUID = 1L;

	public BatchTaskException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

}
