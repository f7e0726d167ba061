/*
 * Runs one stored schedule as a Quartz job. It reads the Schedule stored under the key "job" in
 * the job data map, turns its parameters into flag/value arguments with #...# date tokens
 * expanded, and passes them to BatchAgent. It then writes the outcome as a scheduleexecution row.
 * A nonzero result or any exception becomes a JobExecutionException, and the schedule's rerun
 * settings decide whether Quartz refires the job at once or whether reregisterSchedule rebuilds
 * the job and its trigger. The class annotations stop concurrent runs of one job detail and
 * persist the data map after each run. When a run succeeds and repeatcount is 1, the schedule is
 * marked terminated and its job is deleted.
 */
package com.galtetia.util.scheduler;

import com.galtetia.agent.batch.BatchAgent;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quartz.CronTrigger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Desc   : 작업-batchRun의 스케줄 리스트를 쿼츠스케줄러에 의해 스케줄을 주기적으로 실행시키도록 한다.<br> 
 * process  classification :schedule handling <br> 
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ScheduleJob implements Job {

    /**
     * 스케줄을 담고 있는 데이터
     */
	/***********멤버************/
    private Schedule schedule;

    
	/***********기능메소드************/
    /**
	 * 작업-batchRun의 스케줄 리스트를 쿼츠스케줄러에 의해 스케줄을 주기적으로 실행시킨다.
	 * 
	 * @param aJobExecutionContext
	 * @throws JobExecutionException
	 */
    public void execute(JobExecutionContext aJobExecutionContext) throws JobExecutionException 
    {
        // The record is created before the run so that processTime marks the start time, with
        // millisecond precision.
        ScheduleExecution execution = new ScheduleExecution();
        execution.processTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());

        /* 스케줄-실행전 작업수행 */
        long lStart = System.currentTimeMillis();
        // The schedule must be read before the arguments are built, because the finally block
        // below also reads schedule.id and the other fields from it.
        schedule = (Schedule) aJobExecutionContext.getJobDetail().getJobDataMap().get("job");
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
        {
            DefaultLogger.logN(aJobExecutionContext.getJobDetail().getKey() + " executing at " + new Date());
        }
        
        // scheduled 작업(작업스케줄런)을 수행하기 위한 실행아규먼트를 세팅
        Vector pParamtersVector = new Vector();
        // The arguments come in flag/value pairs, always in the order -i, -s, -a, -b, -f, -t. For
        // example, rule R1 with queryParameter "d=#yyyyMMdd#" gives ["-i","R1","-s","d=" + today
        // formatted as yyyyMMdd].
        pParamtersVector.add("-i");
        pParamtersVector.add(schedule.ruleId);
        // A null, empty or whitespace-only parameter leaves out both its flag and its value.
        if (schedule.queryParameter != null && schedule.queryParameter.trim().length() > 0) 
        {
            pParamtersVector.add("-s");
            pParamtersVector.add(expandDateTokens(schedule.queryParameter));
        }
        if (schedule.postParameter != null && schedule.postParameter.trim().length() > 0) 
        {
            pParamtersVector.add("-a");
            pParamtersVector.add(expandDateTokens(schedule.postParameter));
        }
        if (schedule.preParameter != null && schedule.preParameter.trim().length() > 0) 
        {
            pParamtersVector.add("-b");
            pParamtersVector.add(expandDateTokens(schedule.preParameter));
        }
        if (schedule.sourcefileParameter != null && schedule.sourcefileParameter.trim().length() > 0) 
        {
            pParamtersVector.add("-f");
            pParamtersVector.add(expandDateTokens(schedule.sourcefileParameter));
        }
        if (schedule.targetfileParameter != null && schedule.targetfileParameter.trim().length() > 0) 
        {
            pParamtersVector.add("-t");
            pParamtersVector.add(expandDateTokens(schedule.targetfileParameter));
        }
        String[] strArgs = (String[]) pParamtersVector.toArray(new String[0]);

        /* 스케줄-실행 */
        int         resultCode    = 0;
        String      errorMessage  = null;
        JobExecutionException jee = null;
        try 
        {
            BatchAgent ba       = new BatchAgent();
            resultCode        	= ba.execute(strArgs);
            // The message is captured before the nonzero check, so it is stored even when the run
            // fails.
            errorMessage      	= ba.getFullMessage();
            // A nonzero code is thrown here so that it goes through the same rerun handling as a
            // real exception.
            if (resultCode != 0) 
            {
                throw new JobExecutionException(errorMessage);
            }
        } 
        catch (Exception e) 
        {
        	DefaultLogger.logE(e, "failed to execute job.[" + resultCode + "]");
            // Quartz 라이브러리에는 Job 실행일 도중 에러가 발생시, 해당 작업에서 빠져나와 다음 작업으로 넘어가는데,
            // 해당 작업을 다음에 다시 한번 더 실행하기 위해서는 잡 에이젼트에서 예외사항을 발생시켜야 한다.
            jee = new JobExecutionException(e);
            
            // The rerun column is read as text and interpreted by Utility.getBooleanValue.
            if (Utility.getBooleanValue(schedule.rerun))
            {
            	String sMsg = "rerun flag is on schedule[" + schedule.id + "]";
                DefaultLogger.logN(sMsg);
                
                // Only the exact value "IM" makes Quartz refire the job immediately. Any other
                // reruninterval, including null, takes the reschedule branch.
                if ("IM".equals(schedule.reruninterval))
                {
                	String sImmediateMsg = "rerun type is immediately[" + schedule.id + "]";
                    DefaultLogger.logN(sImmediateMsg);
	                jee.setRefireImmediately(true);
                }
                else
                {
                	jee.setRefireImmediately(false);
                	String sScheduleMsg = "rerun type is schedule[" + schedule.id + "]";
                    DefaultLogger.logN(sScheduleMsg);
	                
	                // The job and trigger are replaced before jee is thrown, so the next firing
	                // comes from the new trigger.
	                reregisterSchedule(aJobExecutionContext, schedule);
                }
            } 
            else 
            {
                jee.setRefireImmediately(false);
            }
            // The finally block still runs before jee leaves the method. The code after the
            // finally block is skipped on failure, so the repeatcount 1 termination happens only
            // after a successful run.
            throw jee;
        } 
        finally 
        {
            /* 스케줄-실행후 작업수행  */
            long lEnd = System.currentTimeMillis();
            String sId = schedule.id;
            String sCurTime = Utility.getFormattedDate("yyyyMMddHHmmss", new Date());
            execution.executionId   = sId + sCurTime;
            // The elapsed time covers the BatchAgent call and, on failure, the error handling,
            // including any reregistration.
            execution.elapsedTime   = (int) (lEnd - lStart);
            execution.resultCode    = resultCode;  // 실행결과
            execution.resultMessage = errorMessage;
            execution.scheduleId    = this.schedule.id;
            // A plain schedule has no sub-schedule, so its own id is stored as the sub-schedule
            // id.
            execution.subScheduleId = this.schedule.id;
            execution.jobOrder      = 0;
            execution.ruleId        = this.schedule.ruleId;
            execution.scheduleName  = this.schedule.scheduleName;
            
            // 스케줄 실행 정보를 테이블에 저장
            String insertScheduleExecutionSql = "insert into scheduleexecution"
                                                + "(executionid, scheduleid, ruleid, processtime, resultcode, resultmessage, elapsed) "
                                                + "values(?, ?, ?, ?, ?, ?, ?)";
            // Both handles start as null so that the cleanup code below can tell what was actually
            // obtained.
            CommonDatabase pCommonDatabase = null;
            PreparedStatement pPreparedStatement = null;
            try 
            {
                // The connection is taken from the pool under "rule.db.resource" and is returned
                // to the pool below.
                pCommonDatabase 	= ConnectionManager2.getInstance().getConnection("rule.db.resource");
                // Only executionId, scheduleId, ruleId, processTime, resultCode, resultMessage and
                // elapsedTime are bound. subScheduleId, jobOrder and scheduleName are not stored.
                pPreparedStatement 	= pCommonDatabase.createPreparedStatement(insertScheduleExecutionSql);	// Create a PreparedStatement object for executing the SQL statement
                pCommonDatabase.setParameter(pPreparedStatement, 1, execution.executionId);						// Set a value to this PreparedStatement object as the designated parameter
                pCommonDatabase.setParameter(pPreparedStatement, 2, execution.scheduleId);						// Set a value to this PreparedStatement object as the designated parameter
                pCommonDatabase.setParameter(pPreparedStatement, 3, execution.ruleId);							// Set a value to this PreparedStatement object as the designated parameter
                pCommonDatabase.setParameter(pPreparedStatement, 4, execution.processTime);						// Set a value to this PreparedStatement object as the designated parameter
                pCommonDatabase.setParameter(pPreparedStatement, 5, execution.resultCode);						// Set a value to this PreparedStatement object as the designated parameter
                pCommonDatabase.setParameter(pPreparedStatement, 6, execution.resultMessage);					// Set a value to this PreparedStatement object as the designated parameter
                pCommonDatabase.setParameter(pPreparedStatement, 7, execution.elapsedTime);						// Set a value to this PreparedStatement object as the designated parameter
                
                int iResult = pPreparedStatement.executeUpdate();     			// Execute the SQL statement in this PreparedStatement object, which must be an SQL INSERT, DELETE, or UPDATE statement
                
                // The commit happens only when the insert reports at least one affected row.
                if (iResult > 0) 
                {
                    pCommonDatabase.commit();
                }
            } 
            catch (Exception e) 
            {
            	DefaultLogger.logE(e, "failed to save execution info");
                try 
                {
                    // Any exception from the rollback is ignored, so a failure to save never
                    // replaces the job's own outcome.
                    pCommonDatabase.rollback();
                } 
                catch (Exception ee) 
                {
                }
            } 
            finally 
            {
                // The statement is closed before the connection is returned to the pool below.
                if (pPreparedStatement != null) 
                {
                    try { pPreparedStatement.close(); } 
                    catch (Exception e) {}
                }
            }
            if (pCommonDatabase != null) 
            {
                ConnectionManager2.getInstance().freeConnection("rule.db.resource", pCommonDatabase);
            }
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
        {
        	String sMsg = "---" + aJobExecutionContext.getJobDetail().getKey().toString() + " completed at " + new Date();
        	DefaultLogger.logN(sMsg);
        }
        
        // A repeatcount of 1 marks a one-shot schedule. Setting its status to 'T' keeps
        // loadSchedules from loading it again, and deleteJob removes it from the running
        // scheduler.
        if (schedule.repeatcount == 1) 
        {
            String sMsg = "terminate once running schedule[" + this.schedule.id + "]";
            DefaultLogger.logN(sMsg);
            new ScheduleListLoader();
            try 
            {
                // The database status is changed before the Quartz job is removed. If either step
                // throws, the error is only logged.
                ScheduleListLoader.terminateSchedule(this.schedule.id);
                aJobExecutionContext.getScheduler().deleteJob(aJobExecutionContext.getJobDetail().getKey());
            } 
            catch (Exception e) 
            {
            	DefaultLogger.logE(e, "failed to terminate job");
            }
        }
    }

    /**
	 * #으로 둘러싼 날짜패턴을 현재일시의 문자열로 대체함.
	 * 
	 * @param aParameter 인자
	 * @return pEvaluated 대체된 결과값
	 */
    protected final String expandDateTokens(String aParameter) {
        // Scans the characters and treats each '#' as a switch into or out of a token. Text
        // between a pair of '#' is formatted as a date when it consists only of the letters y, M,
        // d, H, m, s and S. Any other token is kept without its '#' marks. For example,
        // "f_#yyyyMMdd#.txt" becomes "f_" + the date + ".txt", and "a#b#c" becomes "abc". Text
        // after an unclosed '#' is dropped, so "x#yy" gives "x".
        char[] cParameterData = aParameter.toCharArray();
        StringBuffer sbWord = new StringBuffer();
        boolean token = false;
        StringBuffer pEvaluated = new StringBuffer();
        
        for (int i = 0; i < cParameterData.length; i++) 
        {
            if (cParameterData[i] == '#') 
            {
                if (token) 
                {
                    String sWordToken = sbWord.toString();
                    // The regex requires at least one letter, so "##" yields an empty token, which
                    // is appended as an empty string.
                    String sDatePattern = "[yMdHmsS]+";
                    Pattern pPattern = Pattern.compile(sDatePattern);
                    Matcher pMatcher = pPattern.matcher(sWordToken);
                    boolean isDate = pMatcher.matches();

                    if (isDate) 
                    {
                        // The token text itself is used as the date format, applied to the current
                        // time.
                        String sFormatted = Utility.getFormattedDate(sbWord.toString(), new Date());
                        pEvaluated.append(sFormatted);
                    } 
                    else 
                    {
                        pEvaluated.append(sbWord.toString());
                    }
                    // The buffer is cleared so that the next token starts empty.
                    sbWord.delete(0, sbWord.length());
                    token = false;
                } 
                else 
                {
                    token = true;
                }
            } 
            else 
            {
                if (token) 
                {
                    sbWord.append(cParameterData[i]);
                 } 
                else 
                {
                    pEvaluated.append(cParameterData[i]);
                }
            }
        }
        return pEvaluated.toString();
    }

    /**
     * 스케줄 주기를 재삽입해준다.
     *
     * @param aJobExecutionContext
     * @param aSchedule
     */
    protected static void reregisterSchedule(JobExecutionContext aJobExecutionContext, Schedule aSchedule) {
        // Keys both the job and the trigger by the schedule id, in a group named after this host's
        // name.
        Scheduler sched = null;
        try 
        {
            sched = aJobExecutionContext.getScheduler();
        	String sGroupName = Utility.getHostName();
            // The old trigger is read before deleteJob, because deleting a Quartz job also removes
            // its triggers. The "C" branch below needs this copy.
            Trigger pOldTrigger = sched.getTrigger(TriggerKey.triggerKey(aSchedule.id, sGroupName));
            sched.deleteJob(new JobKey(aSchedule.id, sGroupName));
            TriggerKey key	= TriggerKey.triggerKey(aSchedule.id, sGroupName);
            JobKey jkey		= JobKey.jobKey(aSchedule.id, sGroupName);

            JobBuilder pJobBuilder = null;
            // Both branches of the synchronous test choose the class the same way: ScheduleJob for
            // type "S" and ComplexScheduleJob for any other type.
            if (Utility.getBooleanValue(aSchedule.synchronous)) 
            {
            	if (aSchedule.scheduleType.equals("S")) 
                {
                	pJobBuilder = JobBuilder.newJob(ScheduleJob.class).withIdentity(jkey);
                } 
            	else 
                {
                	pJobBuilder = JobBuilder.newJob(ComplexScheduleJob.class).withIdentity(jkey);
                }
            } 
            else 
            {
            	if (aSchedule.scheduleType.equals("S")) 
                {
                	pJobBuilder = JobBuilder.newJob(ScheduleJob.class).withIdentity(jkey);
                } 
            	else 
                {
            		pJobBuilder = JobBuilder.newJob(ComplexScheduleJob.class).withIdentity(jkey);
                }
            }
            // Recovery is requested only when rerun is on. The same Schedule object goes back into
            // the new job's data map under "job".
            JobDetail jobDetail = pJobBuilder.requestRecovery(Utility.getBooleanValue(aSchedule.rerun)).build();
            jobDetail.getJobDataMap().put("job", aSchedule);
            if (aSchedule.scheduleType.equals("S")) 
            {
                String sExpression = aSchedule.expression;
                
                String sMsg = "reschedule once running job [" + aSchedule.id + "]";
                DefaultLogger.logN(sMsg);
                
                Calendar pCalendar 	= Calendar.getInstance();
                // For type "S", expression is read as a number of seconds. With "60", the first
                // firing is 60 seconds from now and then every 60 seconds after that.
                pCalendar.add(Calendar.SECOND, Integer.parseInt(sExpression));
                
                SimpleScheduleBuilder pSimpleScheduleBuilder = null;
                // A repeatcount of 0 or below repeats forever. A positive value is the total
                // number of firings; for example, 3 fires three times at the given interval.
                if (aSchedule.repeatcount <= 0)
                {
                	pSimpleScheduleBuilder = SimpleScheduleBuilder.repeatSecondlyForever(Integer.parseInt(sExpression));
                }
                else
                {
                	pSimpleScheduleBuilder = SimpleScheduleBuilder.repeatSecondlyForTotalCount(aSchedule.repeatcount, Integer.parseInt(sExpression));
                }
                Trigger trigger = TriggerBuilder.newTrigger().withIdentity(key)
                				.withSchedule(pSimpleScheduleBuilder)
				                .startAt(pCalendar.getTime())
				                .forJob(jobDetail)
				                .build();
                
                String sIntervalMsg = "schedule interval for simple [repeat = " + aSchedule.repeatcount + "] and will be fired at " + trigger.getFireTimeAfter(new Date());
                DefaultLogger.logN(sIntervalMsg);
                
                sched.scheduleJob(jobDetail, trigger);
            } 
            else if (aSchedule.scheduleType.equals("C")) 
            {	
            	// For type "C", the trigger read under the same key before its job was
            	// deleted above is scheduled again with the new job.
            	sched.scheduleJob(jobDetail, ((CronTrigger) pOldTrigger).getTriggerBuilder().startNow().build());
            } 
        } 
        catch (Exception e) 
        {
            // Failures are only logged, so execute still throws its own exception after a failed
            // reregistration.
            DefaultLogger.logE(e, "failed to register schedule again");
        }
    }
}
