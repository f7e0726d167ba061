/*
 * Specializes CacheManager for the FieldAction class name with typeName "Field", set after
 * super(ruleName) returns; each reLink call replaces rManager with a fresh FieldManager built with
 * null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.FieldManager;

public final class FieldCache extends CacheManager {

	public FieldCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.FieldAction";
		typeName = "Field";
	}

	@Override
	public final void reLink() {
		rManager = new FieldManager(null);
	}
}
