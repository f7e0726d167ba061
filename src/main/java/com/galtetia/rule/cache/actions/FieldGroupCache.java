/*
 * Specializes CacheManager for the FieldGroupAction class name with typeName "FieldGroup", set
 * after super(ruleName) returns; each reLink call replaces rManager with a fresh FieldGroupManager
 * built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.FieldGroupManager;

public final class FieldGroupCache extends CacheManager {

	public FieldGroupCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.FieldGroupAction";
		typeName = "FieldGroup";
	}

	@Override
	public final void reLink() {
		rManager = new FieldGroupManager(null);
	}
}
