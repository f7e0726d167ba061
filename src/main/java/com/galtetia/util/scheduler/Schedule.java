package com.galtetia.util.scheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * represents one schedule, the association between rule and schedule 
 * And the execution details of each schedule id are recorded in the table ScheduleExecution 
 *
 */
public class Schedule implements Serializable {	
	public static final long serialVersionUID = 1l;
	
	/**
	 * Upper bound on the number of child schedules in cvos.
	 */
	public static final int MAX_CHILD_COUNT = 10 ;
	public static final String MANDATORY_TYPE_JOB = "M" ;
	public static final String SUB_TYPE_JOB = "U" ;
	/**
	 * Has the same code as MANDATORY_TYPE_JOB, so the two cannot be told apart by value.
	 */
	public static final String COMPLEX_TYPE_JOB = "M" ;
	/**
	 * Matches SUCCESS_TYPE_JOB by value, but the two apply to different fields: scheduleType and
	 * jobType.
	 */
	public static final String SIMPLE_TYPE_JOB = "S" ;
	
	public static final String SUCCESS_TYPE_JOB = "S" ;
	public static final String FAILURE_TYPE_JOB = "F" ;
	
	public String id;
	public String scheduleName;
	public String groupName ;
	public String ruleId;
	public String expression ;
	/**
	 * "S" means a simple interval in seconds and "C" means a cron expression. The scheduler treats
	 * any other value as something other than simple.
	 */
	public String scheduleType ;
	public String jobType ; // sub job : U, mandatory job : M, success : S, failure : F
	/**
	 * Read through Utility.getBooleanValue, as is rerun. rerun controls Quartz recovery requests.
	 */
	public String synchronous ;
	public String rerun ;
	public String status ; // R - running , T terminated, P paused
	public int repeatcount ;  // total repeat count, zero or less repeats forever
	public String reruninterval ;
	
	public SubSchedule[] cvos;
	public static final String RERUN_IM = "IM";
	public static final String RERUN_SC = "SC";
	public static final String RUNNING = "R";
	public static final String TERMINATED = "T";
	public static final String PAUSED = "P";		
	public String sourcefileParameter ;
	public String targetfileParameter ;
	public String queryParameter ;
	public String preParameter ;
	public String postParameter ;
	
	/**
	 * last updated time of this schedule; a change makes the scheduler reload the job
	 */
	public Date lastupdated ;
	
	public long lastRunStart ;
	public long lastRunEnd ;
	
	public Schedule() {
		
	}
	
	public String toString() {		
		StringBuffer buf = new StringBuffer() ;
		
		buf.append("id=[").append(id).append("]") ;
		buf.append("name=[").append(scheduleName).append("]") ;
		buf.append("group name=[").append(this.groupName).append("]") ;
		buf.append("rule id=[").append(ruleId).append("]") ;
		buf.append("source file=[").append(sourcefileParameter).append("]") ;
		buf.append("target file=[").append(targetfileParameter).append("]") ;
		buf.append("query parameter=[").append(queryParameter).append("]") ;
		buf.append("pre parameter=[").append(preParameter).append("]") ;
		buf.append("post parameter=[").append(postParameter).append("]") ;
		buf.append("expression=[").append(expression).append("]") ;
		buf.append("schedule type=[").append(scheduleType).append("]") ;
		buf.append("job type=[").append(jobType).append("]") ;
		buf.append("should rerun=[").append(rerun).append("]") ;
		buf.append("synchronized =[").append(synchronous).append("]") ;
		buf.append("status =[").append(status).append("]") ;
		buf.append("repeat count =[").append(repeatcount).append("]") ;
		buf.append("last updated =[").append(lastupdated).append("]") ;
		
		return buf.toString();
	}
}
