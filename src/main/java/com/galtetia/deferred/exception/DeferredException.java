/*
 * Base exception for the deferred actions: each of its four constructors passes an integer error
 * code, with an optional message and cause, unchanged to ISMException.
 */
package com.galtetia.deferred.exception;

import com.galtetia.common.exception.ISMException;

public class DeferredException extends ISMException {
	private static final long serialVersionUID = 1L;
 
	public DeferredException(int errcode) {
		super(errcode);
	}

	public DeferredException(int errcode, String message) {
		super(errcode, message);
	}
 
	public DeferredException(int errcode, String message, Throwable cause) {
		super(errcode, message, cause);
	}

	public DeferredException(int errcode, Throwable cause) {
		super(errcode, cause);
	}
}
