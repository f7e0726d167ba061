/*
 * Exception type that carries an integer error code, optionally with a message, a String array of
 * arguments or a cause; each constructor passes its values unchanged to the matching
 * SourceException constructor.
 */
package com.galtetia.online.source.gid.exception;

import com.galtetia.online.source.exception.SourceException;

public class GIDCheckException extends SourceException {

	private static final long serialVersionUID = 1L;

	public GIDCheckException(int errorCode, String message) {
		super(errorCode, message);
	}

	public GIDCheckException(int errorCode) {
		super(errorCode);
	}

	public GIDCheckException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	/**
	 * The arguments go to SourceException as an array rather than as one message string, and the
	 * cause is kept alongside them.
	 */
	public GIDCheckException(int errorCode, String[] args, Throwable cause) {
		super(errorCode, args, cause);
	}

	public GIDCheckException(int errorCode, String[] args) {
		super(errorCode, args);
	}

	public GIDCheckException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
