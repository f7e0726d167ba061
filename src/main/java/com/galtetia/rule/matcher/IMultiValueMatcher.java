/*
 * Serializable contract deciding whether an array of string values matches.
 */
package com.galtetia.rule.matcher;

import java.io.Serializable;

public interface IMultiValueMatcher extends Serializable{

	public boolean matches(String[] values);

}
