/*
 * Holds a task rule: an id trimmed of surrounding whitespace, a name, and a TaskList array
 * supplied later through setTasks. A null id stays null.
 */
package com.galtetia.rule.entity;

import com.galtetia.rule.entity.task.TaskList;

public class Task extends Rule {
  private static final long serialVersionUID = 1L;
  
  private String id;
  private String name;
  private TaskList[] tasks; 
  
  public String getId() {
    return id;
  }
  public String getName() {
    return name;
  }

  
  public Task(String id, String name) {
    if (id != null) this.id = id.trim();
    this.name = name;
  }
  
  public TaskList[] getTasks() {
    return tasks;
  }
  public void setTasks(TaskList[] tasks) {
    this.tasks = tasks;
  }
  
}
