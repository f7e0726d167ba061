/*
 * Process-wide singleton mapping job ids to Job objects in a Hashtable; setJob replaces any job
 * stored under the same id.
 */
package com.galtetia.agent.deferred;

import java.util.Hashtable;

/**
 * Job list. to store current job objects
 */
public class JobList {
	
	private static JobList list = new JobList();
	
	private Hashtable jobs = new Hashtable();
	
	
	private JobList() {	}
	
	public static synchronized JobList getInstance() {
		if(list == null)
			list = new JobList();
		return list;
	}
	
	public void setJob(String jobId, Job job) {
		jobs.put(jobId, job);
	}
	
	public Job getJob(String jobId) {
		return (Job)jobs.get(jobId);
	}
}
