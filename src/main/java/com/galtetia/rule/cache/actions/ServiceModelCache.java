/*
 * Specializes CacheManager for the ServiceTempleteAction class name with typeName "ServiceModel",
 * set after super(ruleName) returns; each reLink call replaces rManager with a fresh
 * ServiceTempleteManager built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ServiceTempleteManager;

public final class ServiceModelCache extends CacheManager {

	public ServiceModelCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ServiceTempleteAction";
		typeName = "ServiceModel";
	}

	@Override
	public final void reLink() {
		rManager = new ServiceTempleteManager(null);
	}
}
