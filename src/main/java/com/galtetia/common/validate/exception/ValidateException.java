/*
 * Validation failure carrying an integer error code; each constructor forwards the code with an
 * optional extra message, cause or message array to ISMException.
 */
package com.galtetia.common.validate.exception;

import com.galtetia.common.exception.ISMException;

public class ValidateException extends ISMException {
    private static final long serialVersionUID = 1L;

    public ValidateException(int code) {
        super(code);
    }
    public ValidateException(int code, String addMsg) {
        super(code, addMsg);
    }
    public ValidateException(int code, Exception e) {
        super(code, e);
    }
    public ValidateException(int code, String [] msgs) {
        super(code, msgs);
    }
}
