/*
 * Checked exception that carries an integer error code and optional message parameters. When no
 * non-blank message was given, getMessage builds the text from ErrorMessage using the code and
 * parameters. Constructors that take a cause first delegate to a simpler constructor and then
 * attach the cause with initCause.
 */
package com.galtetia.common.exception;

/** exception class
 */
public class ISMException extends Exception {
	
	// error code
	private int errcode;
	// message에서 arguments로 사용되는 파라미터 값들
	private String[] params;

	private static final long serialVersionUID = 1L;

	public ISMException() {
		super();
	}

	public ISMException(int errcode, String message) {
		super(message);
		this.errcode = errcode;
	}

	public ISMException(int errcode, String message, String[] params) {
		super(message);
		this.errcode = errcode;
		this.params = params;
	}

	public ISMException(int errcode) {
		super();
		this.errcode = errcode;
	}

	public ISMException(int errcode, String[] params) {
		super();
		this.errcode = errcode;
		this.params = params;
	}

	public ISMException(int errcode, String[] params, Throwable cause) {
		this(errcode, params);
		initCause(cause);
	}

	public ISMException(int errcode, String message, String[] params, Throwable cause) {
		this(errcode, message, params);
		initCause(cause);
	}

	public ISMException(int errcode, String message, Throwable cause) {
		this(errcode, message);
		initCause(cause);
	}

	/**
	 * The cause's own message becomes this exception's message; a null cause gives "", which
	 * getMessage treats as blank, so the text then comes from the error code.
	 */
	public ISMException(int errcode, Throwable cause) {
		this(errcode, ((cause == null) ? "" : cause.getMessage()));
		initCause(cause);
	}

	
	public int getErrorCode() {
		return errcode;
	}

	public String[] getParams() {
		return params;
	}

	/**
	 * Whitespace-only text counts as blank because of trim(), so a message of "  " also falls back
	 * to the ErrorMessage lookup.
	 */
	public String getMessage() {
		String message = super.getMessage();
		if (message != null && message.trim().length() > 0) {
			return message;
		} else {
			return ErrorMessage.getMessage(errcode, params);
		}
	}

	/**
	 * Calls getMessage, so a code-based lookup can run here; the cause's class name is shown, or
	 * "NULL" when there is no cause.
	 */
	public String toString() {
		String msg = "";

		msg  = "ISMException Exception Info,error code : [" + errcode + "],cause [" + (getCause() != null ? getCause().getClass().getName() : "NULL") + "],";

		if( getMessage() != null )
			msg += ("message : [" + getMessage() + "]");

		msg += "\n";
		msg += "cause detail : [" + getCause() + "]\n";

		return msg;
	}

}
