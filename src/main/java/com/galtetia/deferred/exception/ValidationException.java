/*
 * A separate DeferredException subtype that callers can catch on its own; each of its four
 * constructors forwards the error code, message and cause unchanged to DeferredException.
 */
package com.galtetia.deferred.exception;

public class ValidationException extends DeferredException {
	private static final long serialVersionUID = 1L;

	public ValidationException(int errcode) {
		super(errcode);
	}
 
	public ValidationException(int errcode, String message) {
		super(errcode, message);
	}

	public ValidationException(int errcode, String message, Throwable cause) {
		super(errcode, message, cause);
	}

	public ValidationException(int errcode, Throwable cause) {
		super(errcode, cause);
	}
}
