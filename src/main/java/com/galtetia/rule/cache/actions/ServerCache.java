/*
 * Specializes CacheManager for the ServerAction class name with typeName "Server", set after
 * super(ruleName) returns; each reLink call replaces rManager with a fresh ServerManager built
 * with null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.ServerManager;

public final class ServerCache extends CacheManager {

	public ServerCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.ServerAction";
		typeName = "Server";
	}

	@Override
	public final void reLink() {
		rManager = new ServerManager(null);
	}
}
