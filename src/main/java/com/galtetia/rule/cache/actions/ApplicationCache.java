/*
 * Specializes CacheManager for the ApplicationAction class name with typeName "Application", set
 * after super(ruleName) returns; each reLink call replaces rManager with a fresh
 * ApplicationManager built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ApplicationManager;

public final class ApplicationCache extends CacheManager {

	public ApplicationCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ApplicationAction";
		typeName = "Application";
	}

	@Override
	public final void reLink() {
		rManager = new ApplicationManager(null);
	}
}
