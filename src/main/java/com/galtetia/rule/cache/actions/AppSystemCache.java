/*
 * Specializes CacheManager by setting type to the AppSystemAction class name and typeName to
 * "System" after super(ruleName) returns; reLink replaces rManager with a new AppSystemManager
 * built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.AppSystemManager;

public final class AppSystemCache extends CacheManager {

	public AppSystemCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.AppSystemAction";
		typeName = "System";
	}

	@Override
	public final void reLink() {
		rManager = new AppSystemManager(null);
	}
}
