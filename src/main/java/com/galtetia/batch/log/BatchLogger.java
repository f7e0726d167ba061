/*
 * Keeps the records of each batch job in two stores: a per-job management entry held in
 * BatchJobIdManageCache, and job summary and detail rows written through LogBatchDao and
 * LogBatchDetailDao. registNewJob creates the cache entry from a JobParameterRecord. registerFile,
 * logToDB(JobParameterRecord) and updateBatchJobInfo later fetch or pass that entry by batch id,
 * change it and hand it back through cache.update, while the find and get methods copy it into a
 * new record. logToDB(BatchJobLog) creates or updates one summary row per batch id depending on
 * its eventType, and logToDB(BatchDetailLog) inserts a new detail row on every call that is not
 * filtered out. registerFile and logToDB(JobParameterRecord) use the result of cache.get without a
 * null check, so registNewJob must run first for that batch id.
 */
package com.galtetia.batch.log;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.batch.db.BatchJobIdManageCache;
import com.galtetia.log.batch.db.LogBatchDao;
import com.galtetia.log.batch.db.LogBatchDetailDao;
import com.galtetia.log.entity.batch.BatchDetailLog;
import com.galtetia.log.entity.batch.BatchJobIdManage_H;
import com.galtetia.log.entity.batch.BatchJobLog;
import com.galtetia.log.entity.batch.JobParameterRecord;
import com.galtetia.log.entity.batch.LogBatchDetail_H;
import com.galtetia.log.entity.batch.LogBatch_H;

public class BatchLogger {

	/**
	 * Created on the first getInstance call; the private constructor leaves getInstance as the
	 * only way to obtain an instance.
	 */
	private static BatchLogger _instance = null;
	public static BatchLogger getInstance() {
		if( _instance == null ) {
			_instance = new BatchLogger();
		}
		return _instance;
	}

	private BatchLogger() {

	}
	
	/**
	 * Has an empty body, so calling it changes nothing.
	 */
	public void initLogger() {
		
	}
	
	/**
	 * Copies only the identity, file, SQL, task-parameter and sender fields into a new entity and
	 * adds it to the cache. Retry, result and count fields are left for later
	 * logToDB(JobParameterRecord) calls to fill in.
	 */
	public void registNewJob(JobParameterRecord record) throws BatchException {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.registNewJob(BTCH_JOB_ID_MNG)" );

		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		BatchJobIdManage_H ent = new BatchJobIdManage_H();
		ent.setBatchAgentId(record.batchAgentId);
		ent.setBatchIdMakeTime(record.batchIdMakeTime);
		ent.setBatchId(record.batchId);
		ent.setIntegrationServiceId(record.integrationServiceId);
		ent.setSourceFileName(record.sourceFileName);		
		ent.setTargetFileName(record.targetFileName);		
		ent.setSqlParameter(record.sqlParameter);		

		ent.setPreTaskParameter(record.preTaskParameter);	
		ent.setPostTaskParameter(record.postTaskParameter);	
		ent.setSenderIp(record.senderIp);
		
		cache.add(ent);
		// The sender IP is read back from the entity, which holds the value just copied from the
		// record.
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("register new job "+record.batchAgentId+"]["+record.batchId+"]["+ent.getSenderIp()+"]");
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.registNewJob(BTCH_JOB_ID_MNG)" );
	}
	
	/**
	 * Synchronized on the single instance, so concurrent registerFile calls cannot interleave
	 * their get, set and update steps. The other methods here are not synchronized and may run at
	 * the same time as this one.
	 */
	public synchronized void registerFile(String batchId, String fileName) {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.registerFile(BTCH_JOB_ID_MNG)" );

		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		// Relies on registNewJob having added the entry; the returned entity is used directly.
		BatchJobIdManage_H ent = cache.get(batchId);
		
		ent.setSourceFileName(fileName);
		
		cache.update(ent);
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_JOB_ID_MNG set file name ["+fileName+"] "+batchId);
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.registerFile(BTCH_JOB_ID_MNG)" );
	}
	
	/**
	 * Loads the summary row for the batch id, or starts a new entity with only the id and service
	 * id, and then sets the columns that belong to the eventType. Only event 0 calls insert;
	 * events 1 to 6 call update, even on an entity created in this call. Any other eventType
	 * writes nothing.
	 */
	public void logToDB(BatchJobLog log) {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.logToDB(BTCH_LOG)" );
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV(log.toString());
		
		LogBatchDao dao = LogBatchDao.getInstance();
		
		// A typical sequence is 0 (insert), then 2 (total count), then 3 (counts and end time),
		// each call reloading the row by batch id.
		LogBatch_H ent = dao.findByBatchId(log.batchId);
		if( ent == null ) {
			ent = new LogBatch_H();
			ent.setBatchId(log.batchId);
			ent.setIntegrationServiceId(log.integrationServiceId);
		}
		if( log.eventType == 0 ) { // start
			ent.setProcessDate(log.processDate); // process_date
			ent.setIntegrationServiceId(log.integrationServiceId);
			// Converting a Float of 0 to int gives 0, so every started job records version 0.
			ent.setVersion(new Float(0).intValue()); // version
			ent.setProcessSequence(log.processSequence); // process_sequence
			ent.setAppId(log.appId); // app_id
			ent.setStartTime(log.startTime); // batch_start_time
			ent.setServerName(log.serverName);
			ent.setBatchType(log.batchType); // batch_type
			dao.insert(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-JOB_START_N ["+0+"] "+log.batchId);
		} else if( log.eventType == 1 ) { // start retry
			ent.setRetryStartTime(log.retryStartTime); // retry_start_time
			dao.update(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-JOB_START_R ["+0+"] "+log.batchId);
		} else if( log.eventType == 2 ) { // get count
			ent.setTotalCount(new Long(log.count)); // total_count
			dao.update(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-GET_COUNT ["+0+"] "+log.batchId);
		} else if( log.eventType == 3 ) { // finish process
			ent.setEndTime(log.endTime); // batch_end_time
			ent.setSuccessCount(new Long(log.successCount)); // success_count
			ent.setFailureCount(new Long(log.failureCount)); // failure_count
			ent.setProcessContents(log.processContents); // process_contents
			ent.setSendFileName(log.sendFileName); // send_file_name
			ent.setSendFilePath(log.sendFilePath); // send_file_path
			ent.setRecvFileName(log.recvFileName); // recv_file_name
			ent.setRecvFilePath(log.recvFilePath); // recv_file_path
			ent.setIsJobFinished(log.isJobFinished); // is_job_finished
			// 총건수 =  정상 + 예외 조건추가 - total count 입력이 없을경우,
			long totalCount = 0L;
			// Worked example: event 2 stored 100 and this call reports 95 successes and 3
			// failures; 98 differs from 100, so the total is overwritten with 98. If no total was
			// stored, null counts as 0. With 0 successes and 0 failures the two values match, so
			// the total is left unset.
			Long existTotalCount = ent.getTotalCount();
			if( existTotalCount == null ) {
				existTotalCount = new Long(0);
			}
			totalCount = log.successCount+log.failureCount;
			if( existTotalCount.longValue() != totalCount ) {
				ent.setTotalCount(new Long(totalCount)); // total_count
			}
			dao.update(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-JOB_FINISH_N ["+0+"] "+log.batchId);
		} else if( log.eventType == 4 ) { // finish retry process
			// Unlike event 3, the retry finish leaves the total count as it was, even when success
			// plus failure differs from it.
			ent.setRetryEndTime(log.retryEndTime); // retry_end_time
			ent.setSuccessCount(new Long(log.successCount)); // success_count
			ent.setFailureCount(new Long(log.failureCount)); // failure_count
			ent.setProcessContents(log.processContents); // process_contents
			ent.setSendFileName(log.sendFileName); // send_file_name
			ent.setSendFilePath(log.sendFilePath); // send_file_path
			ent.setRecvFileName(log.recvFileName); // recv_file_name
			ent.setRecvFilePath(log.recvFilePath); // recv_file_path
			ent.setIsJobFinished(log.isJobFinished); // is_job_finished
			dao.update(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-JOB_FINISH_R ["+0+"] "+log.batchId);
		} else if( log.eventType == 5 ) { // finish
		    // abnormal process
		    ent.setEndTime(log.endTime); // batch_end_time
		    ent.setIsJobFinished(log.isJobFinished); // is_job_finished
		    dao.update(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-JOB_FINISH_FNA ["+0+"] "+log.batchId);
		} else if( log.eventType == 6 ) { // finish
		    // retry abnormal process
		    ent.setRetryEndTime(log.retryEndTime); // retry_end_time
		    ent.setIsJobFinished(log.isJobFinished); // is_job_finished
		    dao.update(ent);
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_LOG-JOB_FINISH_FRA ["+0+"] "+log.batchId);
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.logToDB(BTCH_LOG)" );
	}
	
	public void logToDB(BatchDetailLog log) {
		{
			// When the property equals exactly "false", detail rows whose errorCode is "-1" are
			// dropped before anything is logged. If the property is unset or has any other value,
			// every row is written.
			String detail = Common.getProperty("batch.log.detail");
			if( detail != null && detail.equals("false") ) {
				if( log.errorCode.equals("-1")) {
					return;
				}
			}
		}

		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.logToDB(BTCH_SEBU_LOG)" );
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("log info:["+log.toString()+"]");
		
		LogBatchDetailDao dao = LogBatchDetailDao.getInstance();
		LogBatchDetail_H ent = new LogBatchDetail_H();
		
		ent.setProcessDate(log.processDate);
		ent.setIntegrationServiceId(log.integrationServiceId);
		ent.setAppId(log.appId);
		ent.setBatchId(log.batchId);
		// Always 0 for each row written here.
		ent.setServiceSequenceNumber(0);			
		ent.setBatchRprocNumber(log.batchRprocNumber);			
		ent.setModelComponentName(log.modelComponentName);			
		ent.setModelProcessContent(log.modelProcessContent);			
		ent.setProcessMessageTime(log.processMessageTime);			
		ent.setResultCode(log.resultCode);			
		ent.setErrorCode(log.errorCode);							
		ent.setErrorContents(log.errorContents);			
		// Takes the current time in milliseconds as the serial number, so two rows inserted in the
		// same millisecond get the same value.
		ent.setBatchSerialNumber(new Long(System.currentTimeMillis()));
		ent.setFinalStep(log.finalStep);			
		
		dao.insert(ent);
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("BTCH_UNIT_SEBU_LOG insert  "+log.batchId+"["+log.modelProcessContent+"]");
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.logToDB(BTCH_SEBU_LOG)" );
	}
	
	
	/**
	 * Updates the cache entry for the batch id according to eventType: 1 stores file, SQL and task
	 * parameters; 2 stores the retry count; 3 stores the result fields; 4 stores parameters and
	 * resets the result. Any other eventType changes nothing and calls no update.
	 */
	public void logToDB(JobParameterRecord log) {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.logToDB(BTCH_JOB_ID_MNG)" );
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV(log.toString());
		
		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		BatchJobIdManage_H ent = cache.get(log.batchId);
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("logToDB get result "+log.senderIp+"["+ent.getSenderIp()+"]");
		
		if( log.eventType == 2 ) { // job start
			ent.setRetryCount(log.retryCount); // retry_count
			// The sender IP is filled in only when the stored one is null or blank after trimming;
			// " " becomes empty and is replaced. An IP that is already set is kept, whatever the
			// record carries.
			if( ent.getSenderIp() == null || (ent.getSenderIp() != null && ent.getSenderIp().trim().length() <= 0) ) {
				ent.setSenderIp(log.senderIp);
			}
			cache.update(ent);
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("job start update. "+log.batchId);
		} else if( log.eventType == 3 ) { // job finish
			ent.setIsSuccess(log.isSuccess);
			ent.setSuccessMessage(log.successMessage);
			ent.setErrorMessage(log.errorMessage);
			// totalCount and targetIndex are set only on finish; the other event types here leave
			// them as they were.
			ent.setTotalCount(log.totalCount);
			ent.setTargetIndex(log.targetIndex);
			cache.update(ent);

			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("job finish update. result code["+log.isSuccess+"]"+log.batchId);
		} else if( log.eventType == 1 ) { // job wait
			ent.setSourceFileName(log.sourceFileName);
			ent.setTargetFileName(log.targetFileName);
			ent.setSqlParameter(log.sqlParameter);
			ent.setPreTaskParameter(log.preTaskParameter);
			ent.setPostTaskParameter(log.postTaskParameter);	
			if( ent.getSenderIp() == null || (ent.getSenderIp() != null && ent.getSenderIp().trim().length() <= 0) ) {
				ent.setSenderIp(log.senderIp);
			}

			cache.update(ent);
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("job wait update. "+log.batchId);
		} else if( log.eventType == 4 ) { // job retry
			ent.setSourceFileName(log.sourceFileName);
			ent.setTargetFileName(log.targetFileName);
			ent.setSqlParameter(log.sqlParameter);
			ent.setPreTaskParameter(log.preTaskParameter);
			ent.setPostTaskParameter(log.postTaskParameter);	
			// Reset to empty strings, not null, so later find or get calls return "" for both
			// messages until a new finish event writes them.
			ent.setErrorMessage("");
			ent.setSuccessMessage("");
			ent.setIsSuccess(log.isSuccess);
			// The retry count is written here and on event 2; events 1 and 3 leave it unchanged.
			ent.setRetryCount(log.retryCount);			
			cache.update(ent);
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("job retry update. "+log.batchId);
		}
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.logToDB(BTCH_JOB_ID_MNG)" );
	}
	
	/**
	 * Has an empty body; releases nothing.
	 */
	public void close() {
		
	}

	/**
	 * Returns null when the cache has no entry for the id; otherwise returns a new record filled
	 * from the entity, with the time the lookup took written to the verbose log. The sender IP is
	 * copied only when it is non-null, so a null stored IP leaves the record's own initial value.
	 */
	public JobParameterRecord findBTCH_JOB_ID_MNG(String batchId) throws BatchException  {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.findBTCH_JOB_ID_MNG(String)" );

		long findStartTime = System.currentTimeMillis();
		
		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		BatchJobIdManage_H ent = cache.get(batchId);
		JobParameterRecord log = null;
		
		if( ent != null ) {
			log = new JobParameterRecord();
			log.batchAgentId = ent.getBatchAgentId();
			log.batchId = batchId;
			log.batchIdMakeTime = ent.getBatchIdMakeTime();
			log.integrationServiceId = ent.getIntegrationServiceId();
			log.sourceFileName = ent.getSourceFileName();		
			log.targetFileName = ent.getTargetFileName();
			log.sqlParameter = ent.getSqlParameter();	
			log.preTaskParameter = ent.getPreTaskParameter();
			log.postTaskParameter = ent.getPostTaskParameter();
			
			log.isSuccess = ent.getIsSuccess();
			log.successMessage = ent.getSuccessMessage();
			log.errorMessage = ent.getErrorMessage();
			log.retryCount = ent.getRetryCount(); // retry_count
			log.totalCount = ent.getTotalCount();
			log.targetIndex = ent.getTargetIndex();

			if( ent.getSenderIp() != null ) {
				log.senderIp = ent.getSenderIp();	
			}
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("find job if exists elapsed time ["+batchId+"]"+(System.currentTimeMillis()-findStartTime)+"ms");
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.findBTCH_JOB_ID_MNG(String)" );
		return log;
	} // findBTCH_JOB_ID_MNG

	/**
	 * Builds the same record as findBTCH_JOB_ID_MNG but copies the sender IP unconditionally, null
	 * included, and records no timing.
	 */
	public JobParameterRecord getBTCH_JOB_ID_MNG(String batchId) throws BatchException {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.getBTCH_JOB_ID_MNG(String) :"+batchId );

		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		BatchJobIdManage_H ent = cache.get(batchId);
		JobParameterRecord log = null;
		
		
		if( ent != null ) {
			log = new JobParameterRecord();
			log.batchAgentId = ent.getBatchAgentId();
			log.batchId = batchId;
			log.batchIdMakeTime = ent.getBatchIdMakeTime();
			log.integrationServiceId = ent.getIntegrationServiceId();
			log.sourceFileName = ent.getSourceFileName();		
			log.targetFileName = ent.getTargetFileName();
			log.sqlParameter = ent.getSqlParameter();	

			log.preTaskParameter = ent.getPreTaskParameter();
			log.postTaskParameter = ent.getPostTaskParameter();
			
			
			log.isSuccess = ent.getIsSuccess();
			log.successMessage = ent.getSuccessMessage();
			log.errorMessage = ent.getErrorMessage();
			
			log.retryCount = ent.getRetryCount(); // retry_count
			log.totalCount = ent.getTotalCount();
			log.targetIndex = ent.getTargetIndex();
			log.senderIp = ent.getSenderIp();	
		}
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.getBTCH_JOB_ID_MNG(String)" );
		return log;
	}

	/**
	 * Returns what cache.get gives, without copying it into a JobParameterRecord, and null when
	 * the id is unknown. Changes made to it are pushed back through updateBatchJobInfo.
	 */
	public BatchJobIdManage_H getBatchJobInfo(String batchId) {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.getBatchJobInfo(String):"+batchId );

		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		BatchJobIdManage_H ent = cache.get(batchId);
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.getBatchJobInfo(String)" );
		return ent;
	}
	
	/**
	 * Hands the entity as given straight to cache.update, without merging it with the stored
	 * fields. The trace line reads ent.getBatchId, so a null entity fails there when tracing is
	 * on.
	 */
	public void updateBatchJobInfo(BatchJobIdManage_H ent) {
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("> BatchLogger.updateBatchJobInfo(BatchJobIdManage_H):"+ent.getBatchId() );

		BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
		cache.update(ent);
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT("< BatchLogger.updateBatchJobInfo(BatchJobIdManage_H)" );
		
	}

}
