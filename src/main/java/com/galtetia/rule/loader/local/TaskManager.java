/*
 * Loads task rules: load reads the Task by id, stamps it with the current time in milliseconds as
 * its version, and attaches its task list; an unknown id returns null without the second query.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.loader.dao.data.tsk.TaskDAO;
import com.galtetia.rule.loader.dao.data.tsk.TaskListDAO;

import java.sql.SQLException;

public class TaskManager extends LocalLoader {

	public TaskManager(CommonDatabase database) {
		super("task",database);
	}

	public String[] getList() throws SQLException {
		TaskDAO d = new TaskDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		TaskDAO d = new TaskDAO(this.db);
		Task r = d.getTask(id);
		if(r != null) {
			r.setVersion(System.currentTimeMillis());
			TaskListDAO dao = new TaskListDAO(this.db);
			// The task list is keyed by the same id as the task itself.
			r.setTasks(dao.getTasks(id));
		}
		return r;
	}
}
