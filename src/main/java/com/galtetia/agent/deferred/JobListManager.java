/*
 * Lookup and update of jobs, each with a Local variant; JobTask.run calls getLocalJob to read a
 * job's state before every run.
 */
package com.galtetia.agent.deferred;

public interface JobListManager {

	public Job[] getJobList();
	
	public Job[] getLocalJobList();
	
	public void addJob(Job job);
	
	public void removeJob(Job job);
	
	public Job getJob(String jobId);

	public Job getLocalJob(String jobId);
	
	public void setManagerPath(String path);
	
	public void update(Job job);
	
	public void updateLocal(Job job);
		
	public String resend(String key, String state, String sequence, String result_msg, String result_code);
}
