/*
 * Runs a scheduled batch job from Quartz, either as one rule execution or as an ordered chain of
 * sub jobs. `execute` reads the `Schedule` from the job data map and stores it in a field. It then
 * calls `runJob` once for a single job, or `runSubJobs` for a chain, and removes a run-once
 * schedule after it finishes. `runJob` builds the command-line arguments and runs a `BatchAgent`.
 * It always writes one row to `scheduleexecution`, and on failure throws an exception carrying the
 * rerun setting.
 */
package com.galtetia.util.scheduler;

import com.galtetia.agent.batch.BatchAgent;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Vector;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 활성화된 스케쥴에 따라 배치작업을 수행하는 executor
 * 스케쥴 타입이 복잡형일 때 사용한다.
 * 
 */
public class ComplexScheduleJob extends ScheduleJob
{
	/**
	 * Set at the start of each `execute`; `runJob` passes this top-level schedule, not the sub job
	 * it is running, to `reregisterSchedule`.
	 */
	private Schedule schedule;

	/**
	 * Job을 수행한다.
	 * 
	 * @param context
	 */
	@Override
	public void execute (JobExecutionContext context) throws JobExecutionException {
		schedule = (Schedule)context.getJobDetail().getJobDataMap().get(
				"job");

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(context.getJobDetail().getKey() + " executing at " + new Date());
		}

		//Schedule 실행결과를 저장한다.
		ScheduleExecution execution = new ScheduleExecution();
		// One id with seconds precision covers the whole run, so the sub jobs of a chain share it
		// and their rows differ by `jobOrder` and `subScheduleId`.
		execution.executionId			= "BE" + Utility.getFormattedDate("yyyyMMddHHmmss", new Date());

		if ("S".equals(schedule.jobType)) {
			// Single job: order 0, and the schedule id doubles as the sub schedule id. A failure
			// thrown here leaves `execute`, skipping the completion log and the run-once
			// termination below.
			runJob(context, schedule.id, 0, schedule, execution);
		}
		else {
			// Failures of individual sub jobs are absorbed inside `runSubJobs`, so this path
			// reaches the code below unless loading the chain fails.
			runSubJobs(context, schedule, execution);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("---" + context.getJobDetail().getKey() + " completed at " + new Date());
		}

		//1회 수행인 경우 작업을 종료한다.
		if (schedule.repeatcount == 1) {
			DefaultLogger.logN("terminate once running schedule[" + schedule.id + "]");
			ScheduleListLoader loader = new ScheduleListLoader();

			// Ends the schedule in its own store first, then deletes the Quartz job so it is not
			// fired again. An error in either step is only logged.
			try {
				loader.terminateSchedule(schedule.id);
				JobDetail detail = context.getJobDetail();
				context.getScheduler().deleteJob(detail.getKey());
			}
			catch (Exception ex) {
				DefaultLogger.logE(ex, "failed to terminate job");
			}
		}
	}

	/**
	 * 하위 작업들을 수행한다.
	 * 
	 * @exception JobExecutionException
	 */
	private void runSubJobs (JobExecutionContext context, Schedule job, ScheduleExecution execution) throws JobExecutionException {
		//하위작업 리스트를 가져온다.
		ScheduleListLoader loader = new ScheduleListLoader();

		SubSchedule[] subjobs = null;
		int submax;

		// A failure to read the chain aborts the run before any sub job starts; a null result
		// becomes an empty chain and runs nothing.
		try {
			DefaultLogger.logN("load sub jobs for " + job.id);
			subjobs = loader.loadSubSchedules(job.id);
			submax = (subjobs == null) ? 0 : subjobs.length;
		}
		catch (Exception ex) {
			throw new JobExecutionException("failed to get sub job list of [" + job.id + "][" + ex.getMessage() + "]");
		}

		//하위작업을 수행한다.
		boolean before_status = false;

		// Sub jobs run in the order `loadSubSchedules` returns them, and the array index becomes
		// the recorded `jobOrder`.
		for (int i = 0; i < submax; i++) {
			//작업정보를 가져온다. 이전의 작업결과에 따라 작업의 실행을 제어한다.
			Schedule subjob = null;

			try {
				// An error loading one sub job's details stops the remaining sub jobs, unlike a
				// failed execution, which only changes `before_status`.
				subjob = loader.loadSchedule(subjobs[i].subScheduleId, "U");
				DefaultLogger.logN("execute sub job " + subjob.toString());
			}
			catch (Exception ex) {
				throw new JobExecutionException("failed to get sub job info of [" + subjobs[i].scheduleId + "][" + ex.getMessage() + "]");
			}

			try {
				// "M" always runs, "F" runs only after a failure, "S" only after a success; any
				// other code never runs and leaves the status unchanged. Since `before_status`
				// starts false, a leading "F" runs and a leading "S" is skipped. Example [M fails,
				// S, F]: status false, so S is skipped and F runs.
				if ("M".equals(subjobs[i].executeCondition)) {
					runJob(context, job.id, i, subjob, execution);
				}
				else {
					if ("F".equals(subjobs[i].executeCondition) && !before_status) {
						runJob(context, job.id, i, subjob, execution);
					}
	
					if ("S".equals(subjobs[i].executeCondition) && before_status) {
						runJob(context, job.id, i, subjob, execution);
					}
				}
				// A skipped sub job keeps the status of the last step that actually ran.
				if ("M".equals(subjobs[i].executeCondition) || ("F".equals(subjobs[i].executeCondition) && !before_status) || ("S".equals(subjobs[i].executeCondition) && before_status)) before_status = true;
			}
			catch (JobExecutionException ex) {
				// The exception is swallowed, so the loop goes on and the next "F" step becomes
				// eligible while the next "S" step is skipped.
				before_status = false;
			}
		} //Sub Job  loop
	}

	/**
	 * Runs one rule through `BatchAgent` and records the result. A non-zero result code counts as
	 * failure; the `finally` block records the row on success and failure alike.
	 */
	private void runJob (JobExecutionContext context, String scheduleId, int jobOrder, Schedule job, ScheduleExecution execution) throws JobExecutionException {
		execution.processTime	= Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());

		long startTime	= System.currentTimeMillis();

		//규칙을 실행한다.
		Vector arguments		= new Vector();
		// Example: rule "R1" with only a query parameter gives {"-i", "R1", "-s", expanded query}.
		// Blank parameters add neither flag nor value.
		arguments.add("-i"); arguments.add(job.ruleId);
	
		if (job.queryParameter != null && job.queryParameter.trim().length() > 0) {
			arguments.add("-s"); arguments.add(expandDateTokens(job.queryParameter));
		}
		
		if (job.postParameter != null && job.postParameter.trim().length() > 0) {
			arguments.add("-a"); arguments.add(expandDateTokens(job.postParameter));
		}
		
		if (job.preParameter != null && job.preParameter.trim().length() > 0) {
			arguments.add("-b"); arguments.add(expandDateTokens(job.preParameter));
		}
		
		if (job.sourcefileParameter != null && job.sourcefileParameter.trim().length() > 0) {
			arguments.add("-f"); arguments.add(expandDateTokens(job.sourcefileParameter));
		}
		
		if (job.targetfileParameter != null && job.targetfileParameter.trim().length() > 0) {
			arguments.add("-t"); arguments.add(expandDateTokens(job.targetfileParameter));
		}
		
		String[] args	= (String[])arguments.toArray(new String[0]);

		BatchAgent agent	= null;	
		int resultCode		= 0;
		String resultMessage	= null;

		try {
			agent		= new BatchAgent();
			resultCode	= agent.execute(args);
			resultMessage	= agent.getFullMessage();	

			// Routed into the catch below, so agent failures and thrown exceptions share the
			// logging and rerun handling.
			if (resultCode != 0) throw new JobExecutionException(resultMessage);
		}
		catch (Exception ex) {
			// If the agent cannot even be created, `resultCode` stays 0 and `resultMessage` null,
			// and that is what gets recorded.
			DefaultLogger.logE(ex, "failed to execute job[" + resultCode + "]");

			JobExecutionException e = new JobExecutionException(ex);

			if ( Utility.getBooleanValue(job.rerun) ) {
				// "IM" asks Quartz to refire at once; any other interval re-registers the schedule
				// instead.
				if ( "IM".equals(job.reruninterval) ) {
					e.setRefireImmediately(true);
				}
				else {
					e.setRefireImmediately(false);
					this.reregisterSchedule(context, this.schedule);
				}
			}
			else {
				e.setRefireImmediately(false);
			}

			throw e;
		}
		finally {
			// Elapsed time is the millisecond difference narrowed to an `int`.
			execution.elapsedTime	= (int)(System.currentTimeMillis() - startTime);
			execution.resultCode	= resultCode;
			execution.resultMessage = resultMessage;
			execution.subScheduleId = job.id;
			execution.scheduleId	= scheduleId;
			execution.ruleId	= job.ruleId;
			execution.jobOrder	= jobOrder;
			execution.scheduleName	= job.scheduleName;

			//실행결과를 저장한다.
			String sql = "insert into scheduleexecution(executionid, scheduleid, ruleid, processtime, resultcode, resultmessage, elapsed, subscheduleid, joborder)" +
					     " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";

			CommonDatabase conn		= null;
			PreparedStatement cstmt	= null;

			try {
				conn	= ConnectionManager2.getInstance().getConnection("rule.db.resource");
				cstmt	= conn.createPreparedStatement(sql);

				conn.setParameter(cstmt, 1, execution.executionId);
				conn.setParameter(cstmt, 2, execution.scheduleId);
				conn.setParameter(cstmt, 3, execution.ruleId);
				conn.setParameter(cstmt, 4, execution.processTime);
				conn.setParameter(cstmt, 5, execution.resultCode);
				conn.setParameter(cstmt, 6, execution.resultMessage);
				conn.setParameter(cstmt, 7, execution.elapsedTime);
				conn.setParameter(cstmt, 8, execution.subScheduleId);
				conn.setParameter(cstmt, 9, execution.jobOrder);

				int result = cstmt.executeUpdate();

				// Commits only when the insert reports a row. A save error is logged and rolled
				// back but never replaces the job's own outcome.
				if (result > 0) {
					conn.commit();
				}
			}
			catch (Exception ex) {
				DefaultLogger.logE(ex, "failed to save execution info");
		
				try { conn.rollback(); } catch (Exception ign) { }
			}
			finally {
				if (cstmt != null) try { cstmt.close(); } catch (Exception ign) { }
			}
	
			// Released outside the inner `finally`, and only when a connection was obtained.
			if (conn != null) ConnectionManager2.getInstance().freeConnection("rule.db.resource", conn);
		}
	}
}
