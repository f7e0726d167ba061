/*
 * Routing exception carrying an integer error code, optionally with a message and a cause; every
 * constructor passes its values unchanged to SourceException.
 */
package com.galtetia.online.source.route.exception;

import com.galtetia.online.source.exception.SourceException;

public class RouteException extends SourceException {

	private static final long serialVersionUID = 1L;

	public RouteException(int errorCode) {
		super(errorCode);
	}

	public RouteException(int errorCode, String message) {
		super(errorCode, message);
	}

	public RouteException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public RouteException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
