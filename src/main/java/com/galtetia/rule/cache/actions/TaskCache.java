/*
 * Specializes CacheManager for the TaskAction class name with typeName "Task", set after
 * super(ruleName) returns; each reLink call replaces rManager with a fresh TaskManager built with
 * null.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.TaskManager;

public final class TaskCache extends CacheManager {

	public TaskCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.TaskAction";
		typeName = "Task";
	}

	@Override
	public final void reLink() {
		rManager = new TaskManager(null);
	}
}
