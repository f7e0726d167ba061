/*
 * Serializable contract deciding whether one string value matches.
 */
package com.galtetia.rule.matcher;

import java.io.Serializable;

public interface ISingleValueMatcher extends Serializable{

	public boolean matches(String value);

}
