/*
 * Specializes CacheManager for the ServiceAction class name with typeName "Service", set after
 * super(ruleName) returns; each reLink call replaces rManager with a fresh ServiceManager built
 * with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ServiceManager;

public final class ServiceCache extends CacheManager {

	public ServiceCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ServiceAction";
		typeName = "Service";
	}

	@Override
	public final void reLink() {
		rManager = new ServiceManager(null);
	}
}
