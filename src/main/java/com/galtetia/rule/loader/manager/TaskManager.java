/*
 * Reads task rules from the database given to the parent as kind "task": getList returns TaskDAO's
 * names, and load fetches one task, stamps its version with the current time in milliseconds,
 * attaches its list from TaskListDAO, and returns null for an unknown name.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.data.tsk.TaskDAO;
import com.galtetia.rule.loader.dao.data.tsk.TaskListDAO;

import java.sql.SQLException;

public class TaskManager extends RuleFileManagerImpl {
	
	public TaskManager(CommonDatabase db) {
		super("task", db);
	}

	public String[] getList() throws SQLException {
		TaskDAO dao = new TaskDAO(db);
		return dao.getList();
	}

	public Rule load(String name) throws SQLException {
		TaskDAO dao = new TaskDAO(db);
		Task task = dao.getTask(name);
		if (task != null) {
			task.setVersion(System.currentTimeMillis());
			task.setTasks(new TaskListDAO(db).getTasks(name));
		}
		return task;
	}
}
