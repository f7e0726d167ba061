/*
 * Routing exception carrying an integer error code and, optionally, a message, message parameters
 * and a cause. Each constructor only forwards its arguments to the ISMException constructor of the
 * same shape.
 */
package com.galtetia.common.route.exception;

import com.galtetia.common.exception.ISMException;

/**
 * Exception thrown when routing is failed
 *
 */
public class RouteException extends ISMException {
	private static final long serialVersionUID = 1L;
	
	public RouteException(int errcode) {
		super(errcode);
	}
	public RouteException(int errcode, String message) {
		super(errcode, message);
	}
	public RouteException(int errcode, String message, String[] param) {
		super(errcode, message, param);
	}
	public RouteException(int errcode, String[] param) {
		super(errcode, param);
	}
	/**
	 * DomainLoader uses this form: the code, its text from ErrorMessage, the parameter array that
	 * text was built from, and the wrapped failure.
	 */
	public RouteException(
		int errcode, String message, String[] param, Throwable cause) {
		super(errcode, message, param, cause);
	}
	public RouteException(int errcode, String[] param, Throwable cause) {
		super(errcode, param, cause);
	}
	public RouteException(int errcode, Throwable cause) {
		super(errcode, cause);
	}
	public RouteException(int errcode, String message, Throwable cause) {
		super(errcode, message, cause);
	}
}
