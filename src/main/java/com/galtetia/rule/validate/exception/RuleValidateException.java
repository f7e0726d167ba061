/*
 * Checked exception holding only a message, declared by the rule checker interfaces.
 */
package com.galtetia.rule.validate.exception;

public class RuleValidateException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public RuleValidateException(String s) {
		super(s);
	}

}
