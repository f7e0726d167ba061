/*
 * Service subtype of the single-value matcher; it adds no methods.
 */
package com.galtetia.rule.matcher.service;

import com.galtetia.rule.matcher.ISingleValueMatcher;

public interface IServiceMatcher extends ISingleValueMatcher {
}
