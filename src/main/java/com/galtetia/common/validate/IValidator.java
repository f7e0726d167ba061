/*
 * Contract for string validators: setValues configures the rule from text, then isCorrect tests
 * one input.
 */
package com.galtetia.common.validate;

import com.galtetia.common.validate.exception.ValidateException;

import java.io.Serializable;

public interface IValidator extends Serializable {
    public boolean isCorrect(String value) throws ValidateException;
    public void setValues(String values) throws ValidateException;
}
