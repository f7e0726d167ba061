/*
 * Specializes CacheManager for the DataStructureAction class name with typeName "DataStructure",
 * set after super(ruleName) returns; each reLink call replaces rManager with a fresh
 * DataStructureManager built with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.DataStructureManager;

public final class DataStructureCache extends CacheManager {

	public DataStructureCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.DataStructureAction";
		typeName = "DataStructure";
	}

	@Override
	public final void reLink() {
		rManager = new DataStructureManager(null);
	}
}
