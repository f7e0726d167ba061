/*
 * Routing subtype of the multi-value matcher; it adds no methods.
 */
package com.galtetia.rule.matcher.route;

import com.galtetia.rule.matcher.IMultiValueMatcher;

public interface IRoutingMatcher extends IMultiValueMatcher {
}
