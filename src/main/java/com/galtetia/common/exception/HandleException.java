/*
 * Subtype of ISMException whose constructors pass the code, message and cause straight to the
 * parent. It adds no state, so getMessage, getErrorCode and toString behave exactly as in
 * ISMException.
 */
package com.galtetia.common.exception;

/**
 * exception 발생시 cause 를 포함할 수 있음
 * 
 * */

public class HandleException extends ISMException{

	private static final long serialVersionUID = 1L;

	public HandleException(int errcode, String message) {
		super(errcode, message);
	}

	public HandleException(int errcode) {
		super(errcode);
	}

	public HandleException(int errcode, String message, Throwable cause) {
		super(errcode, message, cause);
	}

	public HandleException(int errcode, Throwable cause) {
		super(errcode, cause);
	}

}
