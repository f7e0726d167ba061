/*
 * Error type for conversion failures: each constructor passes its numeric error code and its
 * message or cause unchanged to TransformerException.
 */
package com.galtetia.transformer.exception;

public class ConvertException extends TransformerException {

	private static final long serialVersionUID = 1L;

	public ConvertException(int errCode, String message) {
		super(errCode, message);
	}

	public ConvertException(int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}

	public ConvertException(int errCode, Throwable exceptionCode) {
		super(errCode, exceptionCode);
	}

}
