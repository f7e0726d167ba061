/*
 * Accepts an input only when a regular expression, compiled by setValues from the raw text,
 * matches the whole input. The compiled Pattern is the only state, so setValues must be called
 * before isCorrect.
 */
package com.galtetia.common.validate;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.validate.exception.ValidateException;

import java.util.regex.Pattern;

public class PatternValidator implements IValidator {
    private static final long serialVersionUID = 1L;
    private Pattern pattern;

    public boolean isCorrect(String value) throws ValidateException {
        if (value == null) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_IS_NULL, "input is null");
        }
        // matches() requires the entire string to fit: pattern "a+" accepts "aaa" but rejects
        // "aab".
        return pattern.matcher(value).matches();
    }
    public void setValues(String values) throws ValidateException {
        if (values == null) {
            throw new ValidateException(ErrorCode.VALIDATE_VALUE_IS_NULL, "values is null");
        } else {
            // An invalid expression makes Pattern.compile throw PatternSyntaxException, which is
            // unchecked and is not wrapped in ValidateException.
            pattern = Pattern.compile(values);
        }
    }
    public Pattern getPattern() {
        return pattern;
    }
    /**
     * Validators are equal when their pattern source strings are equal, or when neither has been
     * configured.
     */
    public boolean equals(Object object) {
        if (object instanceof PatternValidator) {
            if (this.pattern != null) {
                String patternStr1 = this.pattern.pattern();
                Pattern otherPattern = ((PatternValidator)object).getPattern();
                if (otherPattern == null) {
                    return false;
                }
                String patternStr2 = otherPattern.pattern();
                if (patternStr1 != null && patternStr2 != null) {
                    return patternStr1.equals(patternStr2);
                }
            } else {
                if (((PatternValidator)object).getPattern() == null) {
                    return true;
                }
            }
        }
        return false;
    }
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String patternStr = null;
        // An unconfigured validator prints as "PatternValidator [null]".
        if (pattern != null) {
            patternStr = pattern.pattern();
        }
        sb.append("PatternValidator [");
        sb.append(patternStr).append("]");
        return sb.toString();
    }
}
