/*
 * Exception for a rule that cannot be found, identified by a numeric error id and optionally
 * carrying a message, message parameters and a cause. Each constructor only hands its arguments to
 * the ISMException constructor with the same parameters, so this class adds no state or behaviour
 * of its own.
 */
package com.galtetia.rule.exception;

import com.galtetia.common.exception.ISMException;

public class RuleNotFoundException extends ISMException {

    /**
     * Fixed serial version, so serialized instances stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructeur vide
     */
    public RuleNotFoundException() {
        super();
    }

    /**
     * Constructeur avec message
     * @param message
     */
    public RuleNotFoundException(int errorId, String message) {
        super(errorId, message);
    }

    public RuleNotFoundException(int errorId) {
        super(errorId);
    }

    /**
     * Constructeur avec message et exception sous-jacente
     * @param message
     */
    public RuleNotFoundException(int errorId, String message, Throwable cause) {
        super(errorId, message, cause);
    }

    public RuleNotFoundException(int errorId, Throwable cause) {
        super(errorId, cause);
    }

    public RuleNotFoundException(int errorId, String message, String[] params) {
        super(errorId, message, params);
    }

    /**
     * Widest form, which passes the error id, message, parameter array and cause on together.
     */
    public RuleNotFoundException(int errorId, String message, String[] params,
            Throwable cause) {
        super(errorId, message, params, cause);
    }

}
