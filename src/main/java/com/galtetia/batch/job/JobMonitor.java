package com.galtetia.batch.job;

import com.galtetia.batch.log.LogAction;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.batch.db.BatchJobStatusCache;
import com.galtetia.log.batch.db.LogBatchDetailDao;
import com.galtetia.log.entity.batch.BatchJobStatus;
import com.galtetia.log.entity.batch.JobParameterRecord;
import com.galtetia.log.entity.batch.LogBatchDetail_H;
import com.galtetia.rule.entity.IntegrationService;

/**
 * The job monitor thread.
 */
final class JobMonitor implements Runnable {
    public JobMonitor(JobManager manager,
                      JobContext context,
                      LogAction logAction,
                      IntegrationService is,
                      JobParameterRecord batchInfo,
                      long startTime, BatchJobStatus jobStatus) {
        this.manager      = manager;
        this.running      = true;
        this.jobContext   = context;
        this.logAction    = logAction;
        this.integrationService = is;
        this.batchInfo    = batchInfo;
        this.startTime    = startTime;
        this.jobStatus = jobStatus;
    }

    private boolean running;
    private LogAction logAction;
    private IntegrationService integrationService;
    private JobParameterRecord batchInfo;
    private long startTime;

    /**
     * The job being monitored by this thread.
     */
    private JobContext jobContext = null;

    private JobManager manager = null;
    
    private BatchJobStatus jobStatus = null;

    /**
     * Polls the job's detail records until a step fails or the final step is reached,
     * then calls processPostTask() and complete() on the manager.
     */
    public final void run() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> JobManager.JobMonitorThread.run()");
        }
        JobResult jobResult = new JobResult();
        jobResult.setSuccess(true);
        
        LogBatchDetailDao detailDao = LogBatchDetailDao.getInstance();

        LogBatchDetail_H[] logBatchDetail_H;
        boolean interrupted = false;
        // Replaces the status passed to the constructor with the cached entry for this job, unless
        // the read fails.
        BatchJobStatus cached = new BatchJobStatusCache().get(jobContext.getJobID());
        if (cached != null) jobStatus = cached;
        // Polls every 50 ms. If no detail rows ever show an error or a final step, this loop runs
        // until the thread is interrupted.
        while (running) {
        	logBatchDetail_H = detailDao.findByBatchId(jobContext.getJobID()); //each time fetch list
        	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) 
        		DefaultLogger.logV("list count = "+logBatchDetail_H.length);
        	for (int i=0; i<logBatchDetail_H.length; i++) {
            	// Any code other than "-1", including null, counts as a failure. It is checked
            	// before the final-step flag, so a failing final step is recorded as a failure.
            	if (!"-1".equals(logBatchDetail_H[i].getErrorCode())) {
            		//a step error stops monitoring
            		running = false;
            		jobResult.setSuccess(false);
            		jobResult.setException(new Exception(logBatchDetail_H[i].getErrorContents()));    
            		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            			DefaultLogger.logN("job ["+jobContext.getJobID()+"] status code = "+logBatchDetail_H[i].getErrorCode());
            		// This only leaves the for loop; the while loop ends after the next sleep
            		// because running is now false.
            		break;
            	} else if ("F".equals(logBatchDetail_H[i].getFinalStep())) {
					// finished job. quit monitor thread.
					running = false;
					jobResult.setSuccess(true);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
	            		DefaultLogger.logN("job ["+jobContext.getJobID()+"] status code = "+logBatchDetail_H[i].getErrorCode());
					manager._section = LogAction.JOB_FINISH_STRING;
					break;
            	}
            }
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException ie) {
                // An interrupt ends polling; a job that has not yet finished is recorded as failed.
                // The flag is restored once the result has been recorded below.
                interrupted = true;
                if (running) {
                    jobResult.setSuccess(false);
                    jobResult.setException(ie);
                }
                break;
            }
        }

        // Includes up to one 50 ms sleep after the last poll.
        long endTime = System.currentTimeMillis();
        try {
        	manager.processPostTask(jobContext, batchInfo, logAction, integrationService, jobResult,jobStatus, startTime, endTime);
        }
        catch (Exception exp) {
        	jobResult.setSuccess(false);
        	jobResult.setException(exp);
        } finally {
        	// Runs even when processPostTask throws; that exception has already been stored in
        	// jobResult before complete sees it.
        	manager.complete(jobContext, integrationService, jobResult, logAction);
        }
        if (interrupted) Thread.currentThread().interrupt();

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< JobManager.JobMonitorThread.run()");
        }
    }
}
