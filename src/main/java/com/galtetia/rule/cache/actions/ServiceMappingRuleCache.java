/*
 * Specializes CacheManager for the ServiceMappingRuleAction class name with typeName
 * "ServiceMapping", set after super(ruleName) returns; each reLink call replaces rManager with a
 * fresh ServiceMappingRuleManager built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ServiceMappingRuleManager;

public final class ServiceMappingRuleCache extends CacheManager {

	public ServiceMappingRuleCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ServiceMappingRuleAction";
		typeName = "ServiceMapping";
	}

	@Override
	public final void reLink() {
		rManager = new ServiceMappingRuleManager(null);
	}
}
