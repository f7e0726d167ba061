package com.galtetia.deferred.manager;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.JobList;
import com.galtetia.agent.deferred.JobListManager;
import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract job list manager which keeps a local job table and refreshes
 * jobs from the list returned by getJobList().
 * 
 */
public abstract class AbstractJobListManager implements JobListManager{
	/**
	 * Only set by init(); nothing in this class checks it before using the job table.
	 */
	protected boolean initialized = false;
	
	/**
	 * Keyed by job id; created lazily by whichever method touches it first, so it is never read
	 * while null.
	 */
	protected Hashtable jobTable;
	
	/**
	 * Add a job to the list
	 * @param job job to be added
	 */
	public void addJob(Job job)
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.addJob(Job)");
		}
		if( jobTable == null ){
			jobTable = new Hashtable();
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV("add new job[" + job.getJobId() + "] to list");
		// A job with an id already present replaces the earlier entry.
		jobTable.put(job.getJobId(), job);
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.addJob(Job)");
		}
	}
	
	/**
	 * Get the job with given id
	 * @param jobId job id
	 * @return job with given id
	 */
	public Job getJob(String jobId)
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.getJob(String)");
		}
		
		if( jobTable == null ){
			DefaultLogger.logN("JobListManager create job table : " + jobId);
			jobTable = new Hashtable();
		}
		// May be null for an unknown id; update() skips a null job but still copies the registry
		// list.
		Job job = (Job)jobTable.get(jobId);
		
		// update job variables from job list table
		update(job);
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.getJob(String)");
		}
		return job;
	}
	
	/**
	 * Get the list of registered job
	 * @return job list
	 */
	public abstract Job[] getJobList();
	
	/**
	 * Get the job with given id
	 * @param jobId job id
	 * @return job with given id
	 */
	public Job getLocalJob(String jobId)
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.getLocalJob(String)");
		}
		if( jobTable == null ){
			DefaultLogger.logN("JobListManager create job table : " + jobId);
			jobTable = new Hashtable();
		}
		Job job = (Job)jobTable.get(jobId);
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.getLocalJob(String)");
		}
		return job;
	}
	
	/**
	 * Get the list of registered job
	 * @return job list
	 */
	public Job[] getLocalJobList()
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.getLocalJobList()");
		}
		if( jobTable == null )
			jobTable = new Hashtable();
		int jobCnt = 0;
		String id = null;
		// The array is sized before iterating; Hashtable is not locked across the loop, so
		// concurrent adds or removes could break the count.
		Job[] jobs = new Job[jobTable.size()];
		
		Enumeration enu = jobTable.keys();
		while( enu.hasMoreElements() ){
			id = (String)enu.nextElement();
			Job job = (Job)jobTable.get(id);
			jobs[jobCnt++] = job;
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.getLocalJobList()");
		}
		return jobs;
	}
	
	/**
	 * Remove all job
	 */
	public void removeAll()
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.removeAll() : remove all the current jobs");
		}
		if( jobTable == null )
			jobTable = new Hashtable();
		
		String id = null;
		// Removal happens through the table while its key enumeration is live; Hashtable
		// enumerations do not fail fast on this.
		Enumeration enu = jobTable.keys();
		while( enu.hasMoreElements() ){
			id = (String)enu.nextElement();
			jobTable.remove(id);
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.removeAll()");
		}
	}
	
	/**
	 * Remove a job from the list
	 * @param job job to be deleted
	 */
	public void removeJob(Job job)
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.removeJob(Job)");
		}
		if( jobTable == null )
			jobTable = new Hashtable();
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV("remove job[" + job.getJobId() + "] from list");
		jobTable.remove(job.getJobId());
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.removeJob(Job)");
		}
	}
	
	/**
	 * Set job manager path
	 * @param path manager path
	 */
	public abstract void setManagerPath(String path);
	
	/**
	 * Update job list if any job reside in the registry
	 * @param job job to be updated
	 */
	public void update(Job job)
	{
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.update(Job)");
		}
		// getJobList() must not return null, or the loop throws.
		Job[] jobList = getJobList();
		
		for(int i=0;i < jobList.length;i++){
			// Null entries are skipped entirely, including the JobList copy below.
			if( jobList[i] == null || job == null )
				continue;
			
			// check whether job is in job list
			if( jobList[i].getJobId().equals(job.getJobId()) == true ){
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV("found matched job[" + job.getJobId() + "][" + jobList[i].getState() + "]");
				
				// Each field is copied only when the registry job has a value for it
				// (non-null or interval above 0), so unset registry fields leave local values alone.
				if( jobList[i].getBizDate() != null )
					job.setBizDate(jobList[i].getBizDate());
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
					// Logged before the interval check, so the message appears even when the
					// interval is left unchanged.
					DefaultLogger.logN("[" + job.getJobId() +"] - set job interval from " + job.getInterval()  + " to " + jobList[i].getInterval());
				}
				
				if( jobList[i].getInterval() > 0 )
					job.setInterval(jobList[i].getInterval());
				
				if( jobList[i].getSequence() != null )
					job.setSequence(jobList[i].getSequence());
				
				if( jobList[i].getState() != null )
					job.setState(jobList[i].getState());
				
				// Entered time is always overwritten, unlike the fields above.
				job.setEnteredTime(jobList[i].getEnteredTime());
			}
			
			// Runs for every non-null registry job, matched or not, so JobList mirrors the whole
			// list on each update.
			JobList.getInstance().setJob(
					jobList[i].getJobId(), jobList[i]);
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.update(Job)");
		}
	}
	
	/**
	 * Update local job list
	 * @param job job to be updated
	 */
	public void updateLocal(Job job)
	{
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("> AbstractJobListManager.updateLocal(Job)");
		}
		
		if( jobTable == null )
			jobTable = new Hashtable();
		
		// local job table
		if( job != null ){
			Job lj = (Job)jobTable.get(job.getJobId());
			
			if( lj != null ){
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV("update local job interval [" + job.getJobId() + "] to " + job.getInterval());
				// Intervals of 0 or 1 are ignored and the local job keeps its current interval;
				// note update() accepts any interval above 0.
				if( job.getInterval() > 1 )
					lj.setInterval(job.getInterval());
			}else{
				// An unknown id is only warned about; it is not added to the table.
				DefaultLogger.logW("local job is null");
			}
		}else{
			DefaultLogger.logW("input job is null");
		}
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){
			DefaultLogger.logT("< AbstractJobListManager.updateLocal(Job)");
		}
	}
	
	/**
	 * Initialize job manager environment
	 */
	protected void init()
	{
		initialized = true;
	}
}
