/*
 * Runs a Quartz scheduler and keeps its jobs in step with a schedule list reloaded about every 30
 * seconds. main initialises Common, registers a shutdown hook and calls run on the main thread.
 * run starts the scheduler and loops until the static shutdownRequested flag is true. In each
 * cycle, synchronizeSchedules compares the freshly loaded list with the static schedulesCached
 * copy, deletes stale jobs and returns the schedules that scheduleJob must register again. Jobs
 * and triggers are keyed by schedule id within a group named after the local host name, and a
 * schedule that fails to register is written to the database as a failed execution row.
 */
package com.galtetia.util.scheduler;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * batch scheduler processor
 *
 */

public class BatchScheduler implements java.lang.Runnable {
	/**
	 * Read once per cycle and once per second while run sleeps; nothing in this file sets it to
	 * true.
	 */
	public static boolean shutdownRequested = false;	
	/**
	 * Holds the last list kept by synchronizeSchedules; when it is null or empty, the next call
	 * treats every loaded schedule as new and returns them all.
	 */
	private static Schedule schedulesCached[] = null;
	
	public static void main(String args[]) throws Exception {
		try {
			// A failing init is only printed, and the scheduler still starts.
			Common.init() ;						
		}catch(Exception e){
			e.printStackTrace() ;
		}
		BatchScheduler pro = new BatchScheduler() ;
		// run() blocks until shutdown, so the hook is registered before the scheduler loop starts.
		// The hook waits for the loop to stop the scheduler, since the JVM halts once hooks end.
		final Thread loop = Thread.currentThread();
		// super.run executes the ShutdownHook passed to the constructor, and the join then limits
		// the wait for the scheduler loop to 60000 ms.
		Runtime.getRuntime().addShutdownHook(new Thread(new com.galtetia.util.scheduler.ShutdownHook()) {
			public void run() {
				super.run();
				try {
					loop.join(60000L);
				}catch(InterruptedException e) {}
			}
		}) ;		
		pro.run() ;
	}
	
	public void run() {
		SchedulerFactory sf = new StdSchedulerFactory() ;
		Scheduler scheduler = null ;		
		Schedule schedules[] = null ;
		String hostname = Utility.getHostName();
		
		try {
			scheduler = sf.getScheduler() ;
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )				
				DefaultLogger.logN("------- Initialization Complete -----------");
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )				
				DefaultLogger.logN("------- Starting Scheduler ----------------");
			scheduler.start() ;
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )				
				DefaultLogger.logN("------- Started Scheduler -----------------");
			while(shutdownRequested == false ) {
				try {
					// When loading fails, this cycle schedules nothing and the cache keeps its old
					// contents, because it is replaced only at the end of a successful sync, so
					// the same changes are found again next cycle.
					schedules = synchronizeSchedules(scheduler);
				}catch(Exception e) {
					DefaultLogger.logE(e, "failed to reload schedules");
					schedules = new Schedule[0];
				}
				JobDetail jobs[] = new JobDetail[schedules.length];
								
				for(int i=0;i<schedules.length;i++) {
					// scheduleJob returns null for a schedule that failed to register; that
					// failure has already been logged and stored.
					jobs[i] = scheduleJob(scheduler, hostname, schedules[i]);
				}
				SchedulerMetaData metadata = scheduler.getMetaData();
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL )				
					DefaultLogger.logN(metadata.getNumberOfJobsExecuted() + " jobs executed.");				
				try {
					// Thirty one-second sleeps give a reload period of about 30 s and still notice
					// a shutdown request within about a second.
					for(int i=0;i < 30 ;i++) { // for faster shutdown and for trusting scheduler, sleep 1 seconds and do.. 
						Thread.sleep(1000) ;
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE )
							DefaultLogger.logT("sleep 1 sec.. ["+i+"]") ;
						if(shutdownRequested == true ) {
							DefaultLogger.logW("BatchScheduler shutdown... ");							
							// Only the triggers of schedules returned by the latest sync are
							// unscheduled here; the shutdown(true) in finally then waits for
							// running jobs to complete.
							for(int j=0;j<schedules.length;j++) {
								try {
									scheduler.unscheduleJob(TriggerKey.triggerKey(schedules[j].id,hostname));
								}catch(Exception e){}
							}
							scheduler.shutdown() ;					
						}
					}
				}catch(Exception e) {
					DefaultLogger.logE(e, e.getMessage()) ;
					// This cleanup runs when an exception, such as an interrupt during sleep,
					// arrives while a shutdown is requested; otherwise the error is logged and the
					// loop continues.
					if(shutdownRequested == true ) {
						DefaultLogger.logW("BatchScheduler shutdown. Exception["+e.getMessage()+"]");							
						for(int j=0;j<schedules.length;j++) {
							try {
								scheduler.unscheduleJob(TriggerKey.triggerKey(schedules[j].id,hostname));
							}catch(Exception e1){}
						}
						scheduler.shutdown() ;	
					}
				}				
			}			
		}catch(Exception e) {
			DefaultLogger.logE(e, "error occurred during scheduler processing");
		}finally {
			DefaultLogger.log("------- BatchScheduler Shutting Down ---------------------");
			if(scheduler != null ){
				try {
					scheduler.shutdown(true) ;
				}catch(Exception e){
					DefaultLogger.logE(e, "failed to shutdown scheduler");
				}
			}			
			DefaultLogger.log("------- BatchScheduler Shutdown Complete -----------------");
		}	
	}
	/**
	 * Example: cached {A at t1, B} and loaded {A at t2, C}; A's job is deleted and A counts as
	 * changed, B's job is deleted, and C counts as added. The cache becomes {A at t2, C}, and [A,
	 * C] is returned for rescheduling. Unchanged schedules are kept in the cache but not returned,
	 * because their jobs are still registered.
	 */
	private static Schedule[] synchronizeSchedules(Scheduler scheduler) throws Exception {
		Vector vec = new Vector() ;
		Vector changedSchedules = new Vector();
		Vector addedSchedules  = new Vector();
		Schedule listOfSchedule[] = new ScheduleListLoader().loadSchedules();
		
		if(schedulesCached == null || schedulesCached.length <= 0 ) {
			schedulesCached = listOfSchedule ;
		}else {
			String hostname = Utility.getHostName();
			
			for(int i=0;schedulesCached != null && i<schedulesCached.length;i++) {
				boolean nameExist = false ;
				for(int j=0;listOfSchedule != null && j<listOfSchedule.length;j++) {			
										
					if(schedulesCached[i].id.equals(listOfSchedule[j].id) ) {
						nameExist = true ;
						// Changes are detected by lastupdated alone; other fields that change
						// while the timestamp stays the same leave the job as it is.
						if(schedulesCached[i].lastupdated.getTime() != listOfSchedule[j].lastupdated.getTime() ) {
							DefaultLogger.logN("reload job. since job info has been changed at "+listOfSchedule[j].lastupdated );
							Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(schedulesCached[i].id, hostname));
							// deleteJob also removes the job's triggers in Quartz, so the changed
							// schedule can be scheduled again under the same keys.
							if(trigger != null ) {
								scheduler.deleteJob(JobKey.jobKey(schedulesCached[i].id, hostname));								
							}else
								DefaultLogger.logN("trigger not exist for "+schedulesCached[i].id );
							changedSchedules.add(listOfSchedule[j]) ;
						}										
						// keep the schedule in the cached list
						vec.add(listOfSchedule[j]);
						break ;
					}
				}	
				if(nameExist == false ) {
					DefaultLogger.logN(" job info has been deleted "+schedulesCached[i].id);					
					scheduler.deleteJob(JobKey.jobKey(schedulesCached[i].id, hostname));
				}
			}
			// for the existence of new schedule add to the list
			for(int i=0;listOfSchedule != null && i<listOfSchedule.length;i++) {
				boolean nameExist = false ;
				for(int j=0;schedulesCached != null && j<schedulesCached.length;j++) {					
					if(listOfSchedule[i].id.equals(schedulesCached[j].id) ) {
						nameExist = true ;
						break ;
					}
				}
				if(nameExist == false ) {
					DefaultLogger.logN("job info has been added at "+listOfSchedule[i].lastupdated);
					// Any job already stored under the new id's key is removed first, so
					// scheduleJob can add it without a key clash.
					scheduler.deleteJob(JobKey.jobKey(listOfSchedule[i].id, hostname));
					addedSchedules.add(listOfSchedule[i]);
					vec.add(listOfSchedule[i]) ;
				}
			}						
			schedulesCached = (Schedule[])vec.toArray(new Schedule[0]) ;
			
			// Changed schedules come first in the returned array, followed by the added ones.
			Schedule[] both = new Schedule[changedSchedules.size() + addedSchedules.size()];
			System.arraycopy(changedSchedules.toArray(new Schedule[0]), 0, both, 0, changedSchedules.size()) ;
			System.arraycopy(addedSchedules.toArray(new Schedule[0]), 0, both, changedSchedules.size(), addedSchedules.size()) ;
			return both;
		}		
		return listOfSchedule;
	}
	/**
	 * Registers one schedule under the key (id, hostname) and returns its JobDetail; on any
	 * failure, including a non-numeric interval or a bad cron expression, it records a failed
	 * execution and returns null.
	 */
	private JobDetail scheduleJob(Scheduler scheduler, String hostname, Schedule sd) {
		JobDetail jobDetail = null ;
		
		try { 
			JobKey jobkey = JobKey.jobKey(sd.id, hostname);
			TriggerKey triggerkey = TriggerKey.triggerKey(sd.id, hostname);			
			JobBuilder jobbuilder = null;
			
			if(Utility.getBooleanValue(sd.synchronous)) {
				// The job class depends only on scheduleType: "S" selects ScheduleJob, and any
				// other value selects ComplexScheduleJob.
				if(sd.scheduleType.equals(Schedule.SIMPLE_TYPE_JOB) ) {
					jobbuilder =  JobBuilder.newJob(ScheduleJob.class);
				}else {
					jobbuilder =  JobBuilder.newJob(ComplexScheduleJob.class);
				}
			}else {
				if(sd.scheduleType.equals(Schedule.SIMPLE_TYPE_JOB) ) {
					jobbuilder =  JobBuilder.newJob(ScheduleJob.class);
				}else {
					jobbuilder =  JobBuilder.newJob(ComplexScheduleJob.class);
				}
			}
			// requestRecovery asks Quartz to run the job again if the scheduler stops while the
			// job is executing.
			jobDetail = jobbuilder.withIdentity(jobkey).requestRecovery(Utility.getBooleanValue(sd.rerun)).build() ;
			JobDataMap map = jobDetail.getJobDataMap() ;
			// The Schedule object travels with the job under the key "job".
			map.put("job", sd) ;
			
			if(sd.scheduleType.equals(Schedule.SIMPLE_TYPE_JOB) ) {
				// The expression is an interval in seconds. For example, "60" with repeatcount 3
				// first fires 60 s from now and then fires three times in total, 60 s apart.
				String expr = sd.expression;
				Calendar cal = Calendar.getInstance() ;
				cal.add(Calendar.SECOND, Integer.parseInt(expr));
				SimpleScheduleBuilder builder = null;
				if(sd.repeatcount <= 0 ) {
					builder = SimpleScheduleBuilder.repeatSecondlyForever(Integer.parseInt(expr));
				}else {
					builder = SimpleScheduleBuilder.repeatSecondlyForTotalCount(sd.repeatcount,Integer.parseInt(expr));
				}
				Trigger trigger = TriggerBuilder.newTrigger().withIdentity(triggerkey).withSchedule(builder).startAt(cal.getTime()).forJob(jobDetail).build();
				DefaultLogger.logN("schedule interval for simple [repeat = " + sd.repeatcount+"] and will be fired at " + trigger.getFireTimeAfter(new Date()));
				scheduler.scheduleJob(jobDetail, trigger);
			}else if(sd.scheduleType.equals("C") ) {
				TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().withIdentity(triggerkey);
				Trigger trigger = builder.withSchedule(CronScheduleBuilder.cronSchedule(sd.expression).withMisfireHandlingInstructionFireAndProceed()).forJob(jobkey).build();
				scheduler.scheduleJob(jobDetail, trigger);				
			}
		}catch(Exception e) {
			DefaultLogger.logE(e, "failed to schedule job "+sd.id);
			ScheduleExecution exe = new ScheduleExecution() ;
			exe.processTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
			exe.scheduleId = sd.id ;
			// The execution id is "BE" plus a timestamp to the second, and processTime is stamped
			// to the millisecond; 99 marks a scheduling failure.
			exe.executionId = "BE"+Utility.getFormattedDate("yyyyMMddHHmmss", new Date()) ;
			exe.resultCode = 99 ;
			exe.resultMessage = e.getMessage() ;
			exe.ruleId = sd.ruleId ;
			
			String SAVE_SQL = "insert into scheduleexecution(executionid, scheduleid, ruleid, processtime, resultcode, resultmessage, elapsed) values(?, ?, ?, ?, ?, ?, ?)";
			CommonDatabase conn = null;
			PreparedStatement stmt = null;
			try {
				conn = com.galtetia.common.database.ConnectionManager2.getInstance().getConnection("rule.db.resource");
				stmt = conn.createPreparedStatement(SAVE_SQL);	
				conn.setParameter(stmt, 1, exe.executionId);
				conn.setParameter(stmt, 2, exe.scheduleId);
				conn.setParameter(stmt, 3, exe.ruleId);			
				conn.setParameter(stmt, 4, exe.processTime);
				conn.setParameter(stmt, 5, exe.resultCode);
				conn.setParameter(stmt, 6, exe.resultMessage);
				conn.setParameter(stmt, 7, exe.elapsedTime);			
				int iret = stmt.executeUpdate() ;
				// The insert is committed only when it affected a row.
				if(iret > 0 ) {
					conn.commit();
				}						
			}catch(Exception e1) {
				DefaultLogger.logE(e1, "failed to save execution info") ;
				try {conn.rollback();}catch(Exception e2) {}
			}finally {
				if(stmt != null ) {
					try {
						stmt.close() ;
					}catch(Exception e2) {}
				}
			}
			// The connection is released outside the inner finally, so it is freed whether or not
			// the insert succeeded.
			if(conn != null){
				com.galtetia.common.database.ConnectionManager2.getInstance().freeConnection("rule.db.resource",conn) ;
			}
			return null ;
		}
		return jobDetail ;
		
	}
}
