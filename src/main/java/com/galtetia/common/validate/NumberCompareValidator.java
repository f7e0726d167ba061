/*
 * Checks a numeric input against one fixed bound with a comparison operator. setValues parses text
 * such as "LT,100" into an operator code and the bound, and isCorrect then applies them to each
 * parsed input. Both parts are kept in fields, so setValues must run before isCorrect gives
 * meaningful results. Failures in either step surface as ValidateException with an ErrorCode.
 */
package com.galtetia.common.validate;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.validate.exception.ValidateException;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class NumberCompareValidator implements IValidator {
    private static final long serialVersionUID = 1L;
    /**
     * Operator code chosen in setValues: 0 equal, 1 not equal, 2 less, 3 less-or-equal, 4 greater,
     * 5 greater-or-equal; it starts at 0, so an unconfigured validator tests equality with 0.0.
     */
    private int operator;
    private double endValue;

    public boolean isCorrect(String value) throws ValidateException {
        if (value == null) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_IS_NULL);
        }
        double inputValue;
        try {
            inputValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, e);
        }
        boolean isCorrect = false;
        // The input is always the left operand: with "GE,10", input 10 passes and 9.5 fails. A
        // parsed "NaN" fails every case except not-equal.
        switch (operator) {
            case 0 : isCorrect = inputValue == endValue;
                    break;
            case 1 : isCorrect = inputValue != endValue;
                    break;
            case 2 : isCorrect = inputValue < endValue;
                    break;
            case 3 : isCorrect = inputValue <= endValue;
                    break;
            case 4 : isCorrect = inputValue > endValue;
                    break;
            case 5 : isCorrect = inputValue >= endValue;
                    break;
        }
        return isCorrect;
    }
    public void setValues(String values) throws ValidateException {
        if (values == null) {
            throw new ValidateException(ErrorCode.VALIDATE_VALUE_IS_NULL);
        }
        // Only the first two comma-separated tokens are read and any further ones are ignored; an
        // empty string or "GT" alone runs out of tokens and is reported as a wrong input count.
        StringTokenizer token = new StringTokenizer(values, ",");
        try {
            String value = token.nextToken();
            if (value.trim().equals("EQ") || value.trim().equals("==")) {
                operator = 0;
            } else if (value.trim().equals("NE") || value.trim().equals("!=")) {
                operator = 1;
            } else if (value.trim().equals("LT") || value.trim().equals("<")) {
                operator = 2;
            } else if (value.trim().equals("LE") || value.trim().equals("<=")) {
                operator = 3;
            } else if (value.trim().equals("GT") || value.trim().equals(">")) {
                operator = 4;
            } else if (value.trim().equals("GE") || value.trim().equals(">=")) {
                operator = 5;
            } else {
                // This ValidateException is not caught by the handlers below, so it reaches the
                // caller with the unrecognised token as its message.
                throw new ValidateException(ErrorCode.VALIDATE_UNSUPPORTED_OPERATION, value);
            }
            // operator is already assigned at this point, so if this parse fails the new operator
            // stays paired with the previous endValue.
            endValue = Double.parseDouble(token.nextToken());
        } catch (NumberFormatException e) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, "value is not number format");
        } catch (NoSuchElementException e) {
            throw new ValidateException(ErrorCode.VALIDATE_INVALID_INPUT_COUNT, "two values seperated by comma are required");
        }
    }
    public int getOperator() {
        return operator;
    }
    public double getValue() {
        return endValue;
    }
    public boolean equals(Object object) {
        if (object instanceof NumberCompareValidator) {
            NumberCompareValidator validator = (NumberCompareValidator)object;
            if (this.operator == validator.getOperator() && this.endValue == validator.getValue()) {
                return true;
            }
        }
        return false;
    }
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NumberRangeValidator [");
        sb.append(operator).append(":").append(endValue);
        sb.append("]");
        return sb.toString();
    }
}
