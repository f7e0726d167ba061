/*
 * Specializes CacheManager for the ErrorMessageAction class name with typeName "ErrorMessage", set
 * after super(ruleName) returns; each reLink call replaces rManager with a fresh
 * ErrorMessageManager built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ErrorMessageManager;

public final class ErrorMessageCache extends CacheManager {

	public ErrorMessageCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ErrorMessageAction";
		typeName = "ErrorMessage";
	}

	@Override
	public final void reLink() {
		rManager = new ErrorMessageManager(null);
	}
}
