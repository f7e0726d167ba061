/*
 * Error type for rule-parsing failures: each of the three constructors passes a numeric error code
 * plus a message or cause unchanged to TransformerException.
 */
package com.galtetia.transformer.exception;

public class RuleParserException extends TransformerException {

	private static final long serialVersionUID = 1L;

	public RuleParserException( int errCode, String message) {
		super(errCode, message);
	}

	public RuleParserException( int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}

	public RuleParserException(int errCode, Throwable exceptionCode) {
		super(errCode, exceptionCode);
	}

}
