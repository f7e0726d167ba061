/*
 * Base error type for the transformer package, built on ISMException. Every constructor takes an
 * integer error code, optionally with a message, an array of message parameters and a cause. Each
 * one hands these unchanged to the matching ISMException constructor, so callers such as
 * ArrayMaker can attach a code, a formatted message and the parameters that filled it in.
 */
package com.galtetia.transformer.exception;

import com.galtetia.common.exception.ISMException;

public class TransformerException extends ISMException {

	private static final long serialVersionUID = 1L;

	public TransformerException( int errorCode, String message, String[] params) {
		super(errorCode, message, params);
	}

	public TransformerException(int errorCode, String message) {
		super(errorCode, message);
	}

	public TransformerException(int errorCode) {
		super(errorCode);
	}

	public TransformerException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public TransformerException( int errorCode, String message, String[] params, Throwable cause) {
		super(errorCode, message, params, cause);
	}

	public TransformerException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

}
