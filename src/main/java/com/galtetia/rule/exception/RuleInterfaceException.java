/*
 * Exception for rule interface errors that carries a numeric error id, optionally with a message,
 * message parameters and an underlying cause. Each constructor only forwards its arguments to the
 * ISMException constructor with the same parameters, so all formatting and storage happens in
 * ISMException.
 */
package com.galtetia.rule.exception;

import com.galtetia.common.exception.ISMException;

public class RuleInterfaceException extends ISMException {

	/**
	 * Fixed serial version, so serialized instances stay readable as long as the class's fields do
	 * not change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur vide
	 */
	public RuleInterfaceException() {
	    super();
	}

	/**
	 * Constructeur avec message
	 * @param message
	 */
	public RuleInterfaceException(int errorId, String message) {
	    super(errorId, message);
	}
	
	public RuleInterfaceException(int errorId) {
	    super(errorId);
	}
	
	/**
	 * Constructeur avec message et exception sous-jacente
	 * @param message
	 */
	public RuleInterfaceException(int errorId, String message, Throwable cause) {
	    super(errorId, message, cause);
	}

	/**
	 * The params array is passed on unchanged with the message, and ISMException decides how it is
	 * applied.
	 */
	public RuleInterfaceException(int errorId, String message, String[] params,
            Throwable cause) {
	    super(errorId, message, params, cause);
	}

	public RuleInterfaceException(int errorId, String message, String[] params) {
	    super(errorId, message, params);
	}

	public RuleInterfaceException(int errorId, Throwable cause) {
	    super(errorId, cause);
	}
}
