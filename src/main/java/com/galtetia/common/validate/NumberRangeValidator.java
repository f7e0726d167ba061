/*
 * Accepts a numeric input when it lies inside a closed interval. setValues reads "start,end" into
 * two fields and isCorrect parses each input and compares it against both bounds, so setValues
 * must run first; until then both bounds are 0.0 and only zero passes.
 */
package com.galtetia.common.validate;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.validate.exception.ValidateException;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class NumberRangeValidator implements IValidator {
    private static final long serialVersionUID = 1L;
    private double startValue;
    private double endValue;

    public boolean isCorrect(String value) throws ValidateException {
        double inputValue;
        if (value == null) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_IS_NULL, "input is null");
        }
        try {
            inputValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, e);
        }
        // Both ends are inclusive: with "1,10", inputs 1 and 10 pass and 10.5 fails. If start
        // exceeds end no input passes, and a parsed "NaN" never does.
        if (startValue <= inputValue && endValue >= inputValue) {
            return true;
        } else {
            return false;
        }
    }
    public void setValues(String values) throws ValidateException {
        if (values == null) {
            throw new ValidateException(ErrorCode.VALIDATE_VALUE_IS_NULL, "values is null");
        }
        StringTokenizer token = new StringTokenizer(values, ",");
        try {
            // startValue is assigned before the second token is parsed, so a failure there leaves
            // the new start with the old end; tokens after the second are ignored.
            startValue = Double.parseDouble(token.nextToken());
            endValue = Double.parseDouble(token.nextToken());
        } catch (NumberFormatException e) {
            throw new ValidateException(ErrorCode.VALIDATE_INPUT_FORMAT_FAIL, "value is not number format");
        } catch (NoSuchElementException e) {
            throw new ValidateException(ErrorCode.VALIDATE_INVALID_INPUT_COUNT, "two values seperated by comma are required");
        }
    }
    public double getStart() {
        return startValue;
    }
    public double getEnd() {
        return endValue;
    }
    /**
     * Equality compares only the two bounds with ==, through getStart and getEnd.
     */
    public boolean equals(Object object) {
        if (object instanceof NumberRangeValidator) {
            NumberRangeValidator validator = (NumberRangeValidator)object;
            if (this.startValue == validator.getStart() && this.endValue == validator.getEnd()) {
                return true;
            }
        }
        return false;
    }
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NumberRangeValidator [");
        sb.append(startValue).append(":").append(endValue);
        sb.append("]");
        return sb.toString();
    }
}
