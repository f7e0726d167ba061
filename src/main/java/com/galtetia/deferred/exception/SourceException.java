/*
 * A separate DeferredException subtype that callers can catch on its own; its four constructors
 * forward the error code, message and cause unchanged.
 */
package com.galtetia.deferred.exception;

public class SourceException extends DeferredException {
	private static final long serialVersionUID = 1L;

	public SourceException(int errcode) {
		super(errcode);
	}
 
	public SourceException(int errcode, String message) {
		super(errcode, message);
	}

	public SourceException(int errcode, String message, Throwable cause) {
		super(errcode, message, cause);
	}

	public SourceException(int errcode, Throwable cause) {
		super(errcode, cause);
	}
}
