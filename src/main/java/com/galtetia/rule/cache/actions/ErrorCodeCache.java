/*
 * Specializes CacheManager for the ErrorCodeAction class name with typeName "ErrorCode", set after
 * super(ruleName) returns; each reLink call replaces rManager with a fresh ErrorCodeManager built
 * with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ErrorCodeManager;

public final class ErrorCodeCache extends CacheManager {

	public ErrorCodeCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ErrorCodeAction";
		typeName = "ErrorCode";
	}

	@Override
	public final void reLink() {
		rManager = new ErrorCodeManager(null);
	}
}
