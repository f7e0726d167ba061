/*
 * A DeferredException subtype that TelnetTaskAction.init throws when target lookup fails or the
 * target has no applications; its constructors forward all arguments unchanged.
 */
package com.galtetia.deferred.exception;

public class TargetException extends DeferredException {
	private static final long serialVersionUID = 1L;

	public TargetException(int errcode) {
		super(errcode);
	}
 
	public TargetException(int errcode, String message) {
		super(errcode, message);
	}
 
	public TargetException(int errcode, String message, Throwable cause) {
		super(errcode, message, cause);
	}

	public TargetException(int errcode, Throwable cause) {
		super(errcode, cause);
	}
}
