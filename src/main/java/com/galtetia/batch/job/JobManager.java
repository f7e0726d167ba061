/*
 * Runs one batch integration job from start to finish. execute loads the job record and its
 * integration service and builds a JobContext; process then records the job in the shared
 * currentJobs table and runs processJob2. processJob2 runs pre tasks, then a count request, a
 * collect request, one update request per collected file and finally post tasks; complete records
 * the outcome. Each remote step is packed as a Request naming an interface ("count", "collect",
 * "update" or "job") and handed to the abstract send method, whose reply is turned back into a
 * JobResult. The static tables are shared by every instance, so another thread can cancel a
 * running job through cancelJob or preRegisterJob. The _section field records the stage reached so
 * a failure can be tied to the stage where it happened.
 */
package com.galtetia.batch.job;

import com.galtetia.batch.action.file.FileMoveAction;
import com.galtetia.batch.action.file.FileRemoveAction;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.batch.log.BatchLogger;
import com.galtetia.batch.log.LogAction;
import com.galtetia.batch.util.JobUtil;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.file.FilenameGenerator;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.Log4Jennifer;
import com.galtetia.common.task.CustomTaskHandler;
import com.galtetia.common.task.MessageHandler;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.common.task.TaskSocketClient;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.StatusInfo;
import com.galtetia.common.util.Utility;
import com.galtetia.log.batch.db.BatchJobStatusCache;
import com.galtetia.log.batch.db.LogBatchDao;
import com.galtetia.log.entity.batch.BatchJobIdManage_H;
import com.galtetia.log.entity.batch.BatchJobStatus;
import com.galtetia.log.entity.batch.JobParameterRecord;
import com.galtetia.log.entity.batch.LogBatch_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.task.TaskList;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 배치 작업 실행 관리
 */
public abstract class JobManager
{
	/**
	 * Rule cache for the project; the constructor fills it. Every service, template and task
	 * lookup goes through it.
	 */
	private RuleCacheManager _rMgr;
	private String _projectName;
	/**
	 * Held only so getParent can return it; nothing in this class reads it otherwise.
	 */
	private Object _parent;
	/**
	 * Stays null unless a subclass assigns it. execute copies it into the batch job info record
	 * before any rule lookup.
	 */
	protected String xid = null;
	/**
	 * Set by execute and read by registerJob when the job is registered, so execute must run
	 * before process.
	 */
	protected String integrationserviceId;
	/**
	 * Stage marker that moves forward as the job runs. getJobResultCode reads it when the result
	 * is stored, so whatever stage was last assigned decides the stored result letter.
	 */
	String _section;


	/**
	 * 현재 실행중인 작업 정보 (중단됨, 캔슬됨 등에 대한 정보 포함)
	 */
	private static Hashtable currentJobs;
	/**
	 * 작업 결과 처리된 작업에 대한 정보 (Job Parameter Record)
	 */
	private static JobResultCache finishedJobs;
	
	/**
	 * Lock for finishedJobs only. currentJobs is a Hashtable, so each single get, put or remove on
	 * it is synchronized by the table itself.
	 */
	private static Object syncObject;
	
	static {
		currentJobs = new Hashtable();
		// Created once in the static initializer and shared by every JobManager instance.
		// addJobResultCache and getJobResultCache reach it only while holding syncObject.
		finishedJobs = new JobResultCache(100,0.75f,true);
		syncObject = new Object();
	}
	/**
	 * 지정된 작업강제 중단
	 * @param key : 작업 ID
	 */
	public static void cancelJob(String key) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.cancelJob(String)");

		JobStatus st = null;
		// Only raises the flag on the shared JobStatus. The running job notices it at its next
		// jobCanceled check in processJob2, so a cancel that arrives during a long count, collect
		// or update request takes effect only after that request returns.
		if((st = (JobStatus)currentJobs.get(key)) != null) {
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("cancel job - jobid :" + key);
			st.setCanceled(true);
		} else {
			// An unknown key means the job already went through clearJob or was never registered;
			// nothing else happens.
			DefaultLogger.logE("job is already canceled or finished");
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.cancelJob(String)");
	}
	
	public static void printJobs() {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.cancelJob(String)");

		// Walks the keys of the shared table while other threads may be removing entries, so get
		// can return null for a key just listed; the null check covers that case.
		Enumeration em = currentJobs.keys();
		while(em.hasMoreElements()) {
			String key= (String)em.nextElement();
			JobStatus st = null;
			if((st = (JobStatus)currentJobs.get(key)) != null) {
				// Written through logE with no level check, unlike the other messages in this
				// class.
				DefaultLogger.logE("jobid[{}] {}", key, st);
			}
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.cancelJob(String)");
	}
	/**
	 * Job 실행 여부 점검
	 * @param key : 작업 ID
	 * @return true - 실행 중, false - 미등록/중단/일시정지
	 */
	public static boolean checkJobRunning(String key) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.checkJobRunning(String)");
		
		JobStatus st = null;
		st = (JobStatus)currentJobs.get(key);
		boolean ret = false;
		// True only for a registered job that is neither canceled nor paused; a missing key
		// returns false.
		if(st != null && st.isCanceled() == false && st.isPaused() == false) {
			ret = true;
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.checkJobRunning(String):" + ret);
		
		return ret;
	}
	/**
	 * 작업결과 Cache에서 조회 후 제거
	 * @param k : 작업 ID
	 * @return 작업 결과 정보
	 */
	public static JobParameterRecord getJobResultCache(String k) {
		JobParameterRecord ret = null;
		synchronized (syncObject) {
			// Reading removes the record, so a second call for the same id returns null until
			// updateJobResult stores a newer record.
			ret = (JobParameterRecord)finishedJobs.remove(k);
		}
		return ret;
	}
	/**
	 * 현재 실행중인 Job 수 확인
	 * @return
	 */
	public static int getRunningJobCount() {
		// Counts every entry still in the table, including canceled jobs that have not yet reached
		// clearJob.
		int k = currentJobs.size();
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("current job count : " + k);
		
		return k;
	}
	/**
	 * 작업을 실행하기 전에 중지 명령에 대한 처리 관련하여 등록, 이미 등록된 작업이라면 중지 플래그를 설정함.
	 * @param k Integration Service ID
	 * @param key Job Key
	 */
	public static void preRegisterJob(String k, String key) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.preRegisterJob(String, String)");

		Log4Jennifer.INFID(k);
		Log4Jennifer.GID(key);
		
		JobStatus st = null;
		// If the job id is already present, the existing entry is flagged canceled and no new
		// entry is made. Example: calling preRegisterJob("I1", "J1") twice stores J1 with
		// canceled=false and then sets it to true. registerJob later finds that entry and keeps
		// it, so processJob2's first jobCanceled check returns true and the run ends with "job is
		// canceled by user".
		if((st = (JobStatus)currentJobs.get(key)) != null) {
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("already registered");
			st.setCanceled(true);
		} else {
			st = new JobStatus();
			st.setJobId(key);
			st.setCanceled(false);
			st.setLastupdated(System.currentTimeMillis());
			currentJobs.put(key, st);
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("pre register job {} to local cache", key);
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logN("< JobManager.preRegisterJob(String, String)");
	}
	private static boolean jobCanceled(String key) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.jobCanceled(String)");

		// A job id missing from the table counts as not canceled, so an unregistered run keeps
		// going instead of stopping.
		JobStatus st = (JobStatus)currentJobs.get(key);
		boolean ret = false;
		if(st != null) {
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("check job " + key + " is canceled " + st.isCanceled());
			ret = st.isCanceled();
			if(ret) {
				DefaultLogger.logN("canceled job " + key);
			}
		} else {
			DefaultLogger.logE("job " + key + " is not registered. so assume not canceled.");
		}


		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.jobCanceled(String) :" + ret);
		
		return ret;
	}
	
	/**
	 * RuleCacheManager.getInstance can throw RuleInterfaceException, which then leaves the
	 * constructor.
	 */
	public JobManager(String projectName, Object parent) throws RuleInterfaceException
	{
		_projectName = projectName;
		_parent = parent;
		
		// RuleCacheManager 연동
		if(_rMgr == null) _rMgr = RuleCacheManager.getInstance(projectName);
	}
	/**
	 * Batch Job을 실행한다.
	 * @param jobID 배치 작업 ID
	 * @param integrationID 인터페이스 ID
	 */
	public void execute(String jobID, String integrationID, String userID, String IP, String[] xformServiceTypeSequence)
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.execute(String, String, String, String, String[])");

		//logger 생성
		BatchLogger logger = BatchLogger.getInstance();
		// Everything else depends on this record. When it is missing, only an error is logged: no
		// LogAction is created, no result is stored and getJobResultCache later finds nothing for
		// this id.
		BatchJobIdManage_H batchData = logger.getBatchJobInfo(jobID);
		if(batchData == null) {
			DefaultLogger.logE("failed to get batch job info from repository ");
		} else {
			batchData.setXid(xid);
			logger.updateBatchJobInfo(batchData);
		
			// Stored before process runs, because registerJob passes it on when it registers the
			// job.
			this.integrationserviceId = integrationID;
			
			JobResult result = null;
	    	try {
	    		//Action Code 등록
	    		_section = LogAction.RULE_CHECK_STRING;
				
				// _section was just set to the rule-check stage, so a failure in these lookups is
				// stored with the letter "R" by completeErrorJob → updateJobResult →
				// getJobResultCode.
				IntegrationService service = _rMgr.getIntegrationService(integrationID);
				
				if(service == null) {
					throw new RuleInterfaceException(ErrorCode.RULE_CACHE_INF_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_CACHE_INF_NOT_FOUND, integrationID));
				}
				
				// Two separate failures: an unknown integration id and a service whose type is not
				// the batch type. Both become RuleInterfaceException and reach the catch below.
				if(service.getIntegrationType() != Constants.BATCH_INF) {
					throw new RuleInterfaceException(ErrorCode.RULE_CACHE_ILLEGAL_INTF, ErrorMessage.getMessage(ErrorCode.RULE_CACHE_ILLEGAL_INTF, integrationID, ""+service.getIntegrationType(), ""+Constants.BATCH_INF));
				}
				
				// getContext reads the source and target file services. START_TIME is a 17-digit
				// timestamp, down to milliseconds.
				JobContext context = getContext(jobID, service);
				context.addProperty("JobContext.START_TIME", Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));

				LogAction la = new LogAction(jobID, service, _projectName);
				
				// Rejects "../" paths for file-type endpoints before any job work starts. A
				// rejection sets _section to the count-request stage, so the stored result letter
				// is "C".
				checkFilePath(context.getSourceType(), batchData.getSourceFileName());
				checkFilePath(context.getTargetType(), batchData.getTargetFileName());

				// When the notifier property is on, "[s]" and "[e]" status messages go out before
				// and after process, each carrying the running-job count.
				boolean sendStatus = Common.getPropertyBoolean("common.notifier.enabled");
				if(sendStatus) sendStatus("[s]");
				
				process(context, service, la);
				
				if(sendStatus) sendStatus("[e]");
				
			} catch(Exception e) {
				DefaultLogger.logE(e, "failed to process request");
				IntegrationService service = new IntegrationService(integrationID,
																	"",
																	"N",
																	"N",
																	"B",
																	"");
				service.setVersion(1);
				LogAction la = new LogAction(jobID, service, _projectName);
				// Start logging depends on the failure. Error code 103 uses the no-argument
				// logStart. Code 108 and any exception that is not a RuleInterfaceException use
				// logStart(false, -1). Any other RuleInterfaceException code writes no start
				// record.
				if(e instanceof RuleInterfaceException) {
					int err = ((RuleInterfaceException)e).getErrorCode();
					if(err == 103) {
						la.logStart();
					} else if(err == 108) {
						la.logStart(false, -1);
					}
				} else {
					la.logStart(false, -1);
				}
				
				result = new JobResult();
				result.setSuccess(false);
				result.setException(e);
				result.setResultMessage(e.getMessage());
				// A new context holding only the job id, because the one built in the try block
				// may not exist.
				JobContext context = new JobContext(jobID);
				context.addProperty("JobContext.START_TIME", Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
				// JOB_MGR_TASK 작업 마무리 로그 기록
				int errorCode = 0;
				// The error code stays 0 unless the failure is an ISMException, which carries its
				// own code.
				if(e instanceof ISMException) {
					errorCode = ((ISMException)e).getErrorCode();
				}
				la.printStackTrace(e.getMessage(), e);
				la.logDetail(_projectName,  LogAction.JOB_FINISH_STRING, "JOB_MGR_TASK", 0, context.getRetryCount(), errorCode, e.getMessage(), false);				
				// 최종 작업 로그 등록		
				la.logClose(false, e.getMessage(), String.valueOf(errorCode));
				
		    	// Stores the failure in the job table and the result cache through
		    	// updateJobResult. Unlike complete, it does no sent-file handling and no
		    	// temp-directory cleanup.
		    	completeErrorJob(context, service, result, la);
			}

		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.execute(String, String, String, String, String[])");
	}
	
	public Object getParent() {
		return _parent;
	}

	private void addJobResultCache(JobParameterRecord info) {
		synchronized(syncObject) {
			// Keyed by batch id, so a newer result for the same job replaces an older one that was
			// never read.
			finishedJobs.put(info.batchId, info);
		}
	}
	/**
	 * 파라메터 집합 병합
	 * @param p1 : parameter 집합1
	 * @param p2 : parameter 집합2
	 * @return  merged parameter
	 */
	private Hashtable addParameters(Hashtable p1, Hashtable p2) {
		// Returns a new table and leaves both inputs untouched. p2 entries overwrite p1 entries
		// with the same key. Example: p1 {A=1, B=2} and p2 {B=3} give {A=1, B=3}. A null set is
		// skipped.
		Hashtable ret = new Hashtable();
		if(p1 != null) ret.putAll(p1);
		if(p2 != null) ret.putAll(p2);
		
		return ret;
	}
	
	private void sentFileJob(JobContext context, IntegrationService service, LogAction la, JobResult result) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.archiveFile(int, IntegrationService, String[], String)");

		try {
			// The first entry in the service template is treated as the source service;
			// getContext, complete and processJob2 rely on the same rule.
			ServiceTemplete st = _rMgr.getServiceTemplete(service.getServiceTempleteId());
			ServiceEntity[] ses = st.getServices();
			Service s = _rMgr.getService(ses[0].getServiceId());
			//File Service 
			FileService fs = s.getFileService();
			if(fs != null) {
				// Acts only for a source type of 2, which the log messages below call a file
				// source. sentFileJob value 2 removes the files, 1 moves them, and any other value
				// does nothing.
				if(context.getSourceType() == 2) {
					DefaultLogger.logN("Source sent file job : {}", fs.getSentFileJob());
					if(fs.getSentFileJob() == 2) {
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("source type is file and sent file property is delete. then remove source file(s)");
						FileRemoveAction ra  = new FileRemoveAction();
						// The action is bound to the first system id of the integration service.
						ra.init(_projectName, service, service.getSystemIds()[0], fs);
						
						String[] files = null;
						// Full paths come from the FileInfo entries when the result has them;
						// otherwise the result's file names are joined to its source path. A "/"
						// is added only when the directory does not already end with one. Example:
						// path "/data/in" with name "a.txt" gives "/data/in/a.txt", and
						// "/data/in/" gives the same.
						FileInfo[] fis = result.getFiles();
						if(fis != null) {
							files = new String[fis.length];
							for(int i=0; i<fis.length; i++) {
								if(fis[i]._path.endsWith("/")) {
									files[i] = fis[i]._path + fis[i]._name;
								} else {
									files[i] = fis[i]._path + "/" + fis[i]._name;
								}
							}
						} else {
							String[] fns = result.getFilenames();
							if(fns != null) {
								files = new String[fns.length];
								for(int i=0; i<fns.length; i++) {
									if(result.getSourcePath().endsWith("/")) {
										files[i] = result.getSourcePath() + fns[i];
									} else {
										files[i] = result.getSourcePath() + "/" + fns[i];
									}
								}
							}
						}
						
						// With no files to act on, no action runs and no detail record is written.
						if(files != null && files.length > 0) {
							ra.execute(files);
							
							la.logDetail(_projectName,  LogAction.SENT_FILE_JOB_STRING + "(delete)", "JOB_MGR_TASK", 0, context.getRetryCount(), 0, "", false);
						}
					} else if(fs.getSentFileJob() == 1) {
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("source type is file and sent file property is move. then move source file(s)");

						FileMoveAction ma  = new FileMoveAction();
						ma.init(_projectName, service, service.getSystemIds()[0], fs);

						String[] files = null;
						FileInfo[] fis = result.getFiles();
						if(fis != null) {
							files = new String[fis.length];
							for(int i=0; i<fis.length; i++) {
								if(fis[i]._path.endsWith("/")) {
									files[i] = fis[i]._path + fis[i]._name;
								} else {
									files[i] = fis[i]._path + "/" + fis[i]._name;
								}
							}
						} else {
							String[] fns = result.getFilenames();
							if(fns != null) {
								files = new String[fns.length];
								for(int i=0; i<fns.length; i++) {
									if(result.getSourcePath().endsWith("/")) {
										files[i] = result.getSourcePath() + fns[i];
									} else {
										files[i] = result.getSourcePath() + "/" + fns[i];
									}
								}
							}
						}
						
						if(files != null && files.length > 0) {
							ma.execute(files, fs.getMovePath(), fs.getMoveName(), fs.isCreateMovePath());
							la.logDetail(_projectName,  LogAction.SENT_FILE_JOB_STRING + "(move)", "JOB_MGR_TASK", 0, context.getRetryCount(), 0, "", false);
						}
					}
				}
			}
			
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			// Code 4171 is the fallback for the detail record when the exception carries no
			// ISMException code.
			int errorCode = 4171;
			if(e instanceof ISMException) {
				errorCode = ((ISMException)e).getErrorCode();
			}
			la.printStackTrace(e.getMessage(), e);
			la.logDetail(_projectName,  LogAction.SENT_FILE_JOB_STRING, "JOB_MGR_TASK", 0, context.getRetryCount(), errorCode, e.getMessage(), false);
			result.setSuccess(false);
			result.setErrorMessage(e.getMessage());
			result.setResultMessage(e.getMessage());
			result.setException(new ISMException(ErrorCode.FTP_SOURCE_SENT_FILE_JOB_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_SOURCE_SENT_FILE_JOB_ERROR, e.getMessage()), e));
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.archiveFile(int, IntegrationService, String[], String)");

	}

	/**
	 * 작업 ID 점검
	 * @param jobID : 작업 ID
	 * @return BTCH_JOB_ID_MNG Object
	 */
	private JobParameterRecord checkBTCH_JOB_ID_MNG(String jobID)
	throws BatchJobException
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.checkBTCH_JOB_ID_MNG(String)");

		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("check if job exists [" + jobID + "]");
		try {
			//BTCH_JOB_ID_MNG database check  
			if(jobID == null || jobID.length() == 0) {
				throw new BatchJobException(ErrorCode.JOB_REQ_NO_JOB_ID, ErrorMessage.getMessage(ErrorCode.JOB_REQ_NO_JOB_ID));
			} else {
				BatchLogger batchLogger = BatchLogger.getInstance();
				JobParameterRecord batch = batchLogger.getBTCH_JOB_ID_MNG(jobID);
				if(batch == null) {
					throw new BatchJobException(ErrorCode.JOB_REQ_NO_JOB_INFO, ErrorMessage.getMessage(ErrorCode.JOB_REQ_NO_JOB_INFO, jobID));
				} 
				// Marks the record with event type 2. When the previous run ended with status "E",
				// the retry count goes up by one, so a record at retry 1 is written back as 2.
				// process copies that number into the context before logStart runs.
				batch.eventType = 2;
				if("E".equals(batch.isSuccess)) batch.retryCount++;

				if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("Retry[" + batch.retryCount + "] JOB ID:" + jobID);

				batchLogger.logToDB(batch);

				if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.checkBTCH_JOB_ID_MNG(String)");
				
				return batch;
			} 
		} catch(BatchException e) {
			throw new BatchJobException(e.getErrorCode(), e.toString(), e);
		}
	}

	private void checkFilePath(int type, String path) throws BatchException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.checkFilePath(int, String)");
		
		// Only file-type endpoints (type 2) whose path contains "../" are examined. The path is
		// rejected only when the property batch.file.path.absolute is set and false. Example:
		// "../x.txt" with the property unset passes; with the property set to "false" it throws
		// BAT_INVALID_FILE_PATH.
		if(type == 2) {
			if(path != null) {
				if(path.indexOf("../") != -1) {
					String test = Common.getProperty("batch.file.path.absolute");
					if(test != null) {
						if(!Common.getPropertyBoolean("batch.file.path.absolute")) {
							_section = LogAction.DATA_COUNT_REQUEST_STRING;
							throw new BatchException(ErrorCode.BAT_INVALID_FILE_PATH, ErrorMessage.getMessage(ErrorCode.BAT_INVALID_FILE_PATH, path));
						}
					}
				}
				
			}
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.checkFilePath(int, String)");
	}
	private void checkSourceFileExist(String f, String jobID, String ruleID) throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.checkSourceFileExist(String, String, String)");
		
		// The file is looked for in the per-job, per-rule fetch directory that PathUtil builds
		// under batch.fetch.path. processFileTask and complete use the same directory.
		String dir = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
		String tempFetchPath = PathUtil.makeSaveDirectory(dir, jobID, ruleID);
		String path = tempFetchPath + "/" + f;
		
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("PATH :" + tempFetchPath + ", FILENAME:" + f + " check file exists [" + path + "]");
		long c = 0;
		// The timeout is in seconds. The service's wait timeout replaces the default, a value of 0
		// falls back to 60, and a failed service lookup keeps 60.
		int timeout = 60; // default 1m
		
		try {
			IntegrationService svc = _rMgr.getIntegrationService(ruleID);
			timeout = svc.getBatchSvc().getWaitTimeout();
			if(timeout == 0) timeout = 60;
		} catch(RuleInterfaceException e) {
			DefaultLogger.logE(e, "failed to get wait timeout from the service definition");
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("Use check timeout " +timeout);

		boolean valid = true;
		File file = null;
		// Polls once per second. Example with a timeout of 3: each miss at 0, 1000 and 2000 ms
		// sleeps and adds 1000, and when c reaches 3000 valid turns false; the next check throws
		// if the file is still absent. An interrupted sleep throws before c is increased, so an
		// interrupt does not use up the wait.
		while(!(file = new File(path)).exists()) {
			if(valid) {
				try {
					Thread.sleep(1000);
					c+=1000;
				} catch (InterruptedException e) {
				}
				// 지정 대기 시간 초과 여부 확인, 초과된 경우 못찾은 상태로 변경
				if(c >= timeout * 1000) valid = false;
			} else {
				DefaultLogger.logE("file  [" + f + "] doesn't exist");
				throw new BatchJobException(ErrorCode.JOB_PROC_NO_SOURCE_FILE, ErrorMessage.getMessage(ErrorCode.JOB_PROC_NO_SOURCE_FILE, f));
			}
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.checkSourceFileExist(String, String, String)");
	}
	/**
	 * 실행중인 작업 목록에서 작업 정보 삭제
	 * @param key 작업 상태 조사용 key (jobID)
	 * @param r 작업 결과
	 * @param type 작업 대상 항목 타입
	 */
	private void clearJob(String key, JobResult r, int type) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.clearJob(String, JobResult, int)");
		
		// Removes the entry whether or not it was canceled. After this, checkJobRunning returns
		// false for the id and cancelJob only logs that the job is gone.
		JobStatus st = (JobStatus)currentJobs.get(key);
		if(st != null) {
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("remove job " + key + " from local cache");
			currentJobs.remove(key);
			if(st.isPaused()) {
			}
		} else {
			DefaultLogger.logE("job " + key + " is not registered. failed to remove job from local cache." );
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.clearJob(String, JobResult, int)");
	}
	
	/**
	 * 데이터 수집 요청
	 * @param ruleID : Integration Serive의 ID
	 * @param files : 수집 대상 파일 정보
	 * @param queryParam : Job 조회 쿼리 파라메터
	 * @param direct : 파일 직접 전송 여부
	 * @return 수집 결과
	 */
	private JobResult collectData(JobContext context, String ruleID, FileInfo[] files, String queryParam,
			boolean direct)
	throws BatchJobException
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.collectData(String, String, FileInfo[], String, int, long, int, boolean)");

		
		String jobID = context.getJobID();
		int retryCount = context.getRetryCount();
		long totalCount = context.getTotalCount();
		int jobIndex = context.getLastIndex();
		
		String[] fileNames = null;
		// Each FileInfo is reduced to its full name; with no files the request carries null in
		// that slot.
		if(files != null) {
			fileNames = new String[files.length];
			for(int i=0; i<fileNames.length; i++) {
				fileNames[i] = files[i].getFullname();
				if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("collect[Filename("+i+")="+fileNames[i]+"]");
			}
		}

		// cls and obj are parallel arrays: each Class entry must describe the value at the same
		// index, and the order decides which value goes in which position of the "collect"
		// request. Slot 4, the processing sequence, is always 0.
		Class cls[] = new Class[10];
		Object obj[] = new Object[10];
		
		cls[0] = String.class; obj[0] = jobID;
		cls[1] = String.class; obj[1] = ruleID;
		cls[2] = String[].class; obj[2] = fileNames;
		cls[3] = String.class; obj[3] = queryParam;
		cls[4] = Integer.class; obj[4] = new Integer(0);
		cls[5] = Integer.class; obj[5] = new Integer(retryCount);
		cls[6] = Long.class; obj[6] = new Long(totalCount);
		cls[7] = Integer.class; obj[7] = new Integer(jobIndex);
		cls[8] = Hashtable.class;
		try {
			// Job parameters overlaid by context properties, so a property collected from pre
			// tasks wins over a stored parameter with the same key.
			obj[8] = addParameters(JobUtil.getParameters(jobID), context.getProperties());
		} catch (BatchException e) {
			throw new BatchJobException(e.getErrorCode());
		}
		cls[9] = Boolean.class; obj[9] = new Boolean(direct);
		
		Request request = new Request();
		request.setInterfaceName("collect");
		request.setClazz(cls);
		request.setParams(obj);

		if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("collect[JobID="+jobID +"][RuleID="+ruleID +"][Filename="+fileNames
				+"][QueryParam="+queryParam +"][ProcSeq=0][Retry="+retryCount +"][Total="+totalCount+"][JobIndex="+jobIndex+"][direct="+direct+"]");
	
		// sendRequest serializes the Request, passes it to the subclass's send and reads the reply
		// back as a JobResult.
		JobResult result = sendRequest(Utility.getBytes(request));
		
		// Failure handling: a BatchJobException is rethrown as it is, an ISMException is rewrapped
		// with its own code, and any other exception, or none at all, becomes
		// JOB_PROC_COLLECT_FAIL.
		if(!result.isSuccess()) {
			BatchJobException bje = null;
			Exception e = result.getException();
			if(e != null) {
				if(e instanceof BatchJobException) {
					bje = (BatchJobException)e;
				} else if (e instanceof ISMException) {
					bje = new BatchJobException(((ISMException)e).getErrorCode(), ((ISMException)e).getMessage(), e);
				} else {
					bje = new BatchJobException(ErrorCode.JOB_PROC_COLLECT_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_COLLECT_FAIL, jobID), e);
				}
			} else {
				bje = new BatchJobException(ErrorCode.JOB_PROC_COLLECT_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_COLLECT_FAIL, jobID));
			}
			throw bje;
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.collectData(String, String, FileInfo[], String, int, long, int, boolean)");
		return result;
	}
	private void completeErrorJob(JobContext context, IntegrationService service, JobResult result, LogAction la) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.complete(JobContext, IntegrationService, JobResult, LogAction)");
		// Used only from execute's failure path; it closes the log and stores the result without
		// touching any files.
		int code = result.getErrorCode();

		la.logClose(context.isRetry(), result.getResultMessage(), String.valueOf(code));
		updateJobResult(context.getJobID(), result.isSuccess(), result.getTotalCount(), result.getTargetIndex(), String.valueOf(code), result.getResultMessage());

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.complete(JobContext, IntegrationService, JobResult, LogAction)");
	}
	/**
	 * Final, so subclasses cannot change the order: sent-file handling first, then the log close,
	 * then the stored result, then temp cleanup. Each later step sees any failure the sent-file
	 * step records.
	 */
	final void complete(JobContext context, IntegrationService service, JobResult result, LogAction la) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.complete2(JobContext, IntegrationService, JobResult, LogAction)");
		if(result.isSuccess()) {
			try {
				BatchLogger batchLogger = BatchLogger.getInstance();
				// The job record is read again; its source file name may be null, in which case
				// the FileService's configured name is used.
				JobParameterRecord batch = batchLogger.findBTCH_JOB_ID_MNG(context.getJobID());
				String fileName = batch.sourceFileName;
				ServiceTemplete st = _rMgr.getServiceTemplete(service.getServiceTempleteId());
				Service s = _rMgr.getService(st.getServices()[0].getServiceId());
				// Sent-file handling applies only when the source service has type 2, has a
				// FileService and has a non-zero sentFileJob setting.
				if(s.getServiceType() == 2) {
					FileService fs = s.getFileService();
					if(fs != null) {
						//Batch 작업이 FILE 인터페이스인 경우 송신 파일 처리 작업 진행
						if(fs.getSentFileJob() != 0) {
							_section = LogAction.SENT_FILE_JOB_STRING;
							//Building file name
							if(fileName == null) fileName = fs.getFileName();
							if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("original file name to be deleted ["
																						+ fileName + "]");
							
							String filePath  = fs.getFilePath();
							String fileNameManagerClass = fs.getFileNameManagerClass();
							// Builds the name handed to the file-name generator. With
							// batch.file.path.absolute true, a name starting with "/" is kept;
							// otherwise the rule path is put in front. Example: path "/in" and
							// name "a.txt" give "/in/a.txt". The files that sentFileJob removes or
							// moves come from the JobResult, not from this name.
							if(filePath != null && filePath.trim().length() > 0){
								if(Common.getPropertyBoolean("batch.file.path.absolute")) {
									if(fileName.startsWith("/")) {
										if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("file path starts with / and absoulte path is allowed. leave current file name.");
									} else {
										fileName = filePath + "/" + fileName;
										if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("file path starts with other than / and absoulte path is allowed. add rule path to current file name.");
									}
								} else {
									fileName = filePath + "/" + fileName;
									if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("absoulte path is not allowed. add rule path to current file name.");
								}
							}
							
							if(fileNameManagerClass != null && fileNameManagerClass.trim().length() > 0) {
								try {
									// The generator is created by class name and given the job id
									// and then the merged parameter table, each through
									// setUserParameter.
									FilenameGenerator gen = (FilenameGenerator)ISMClassLoader.newInstance(fileNameManagerClass);
									if(gen != null) {
										gen.setUserParameter(context.getJobID());
										gen.setUserParameter(addParameters(JobUtil.getParameters(context.getJobID()), context.getProperties()));
									}
									gen.generate(fileName);
								} catch(ISMException fte) {
									throw new FTPException(fte.getErrorCode(), fte.toString(), fte);
								}
								
							}
							
							//archive sent file
							sentFileJob(context, service, la, result);
						}
					}
				}
			} catch(Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}

		int code = result.getErrorCode();

		la.logClose(context.isRetry(), result.getResultMessage(), String.valueOf(code));
		DefaultLogger.logN("{} Job Success ? {}", context.getJobID(), result.isSuccess());

		// On success the stage becomes JOB_FINISH, which getJobResultCode does not list, so it
		// stores "S". On failure _section keeps the stage that failed; for example a failed update
		// request leaves the update-request stage and stores "U".
		if(result.isSuccess()) _section = LogAction.JOB_FINISH_STRING;
		updateJobResult(context.getJobID(), result.isSuccess(), result.getTotalCount(), result.getTargetIndex(), String.valueOf(code), result.getResultMessage());

		//임시 파일 삭제 처리
		if(result.isSuccess()) {
			String dir = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
			String tempFetchPath = PathUtil.makeSaveDirectory(dir, context.getJobID(), service.getId());
			try {
				removeLocalFile(tempFetchPath);
			} catch(Exception e) {
				DefaultLogger.logE(e, "failed to clear job files...");
			}
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.complete2(JobContext, IntegrationService, JobResult, LogAction)");
	}
	
	private String convert(int seq, JobParameterRecord batch, JobResult result, String data, long prevStart, long prevEnd, long procStart, long procEnd) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.convert(int, BTCH_JOB_ID_MNG, JobResult, String, long, long, long, long)");
		
		String param = null;
		String postParam = null;
		// Stage 0 (pre tasks) starts from the record's pre-task parameter string. Any other stage
		// starts from an empty string and keeps the post-task parameters apart, applying them
		// after the job parameters.
		if(seq == 0) {
			param = batch.preTaskParameter;
		} else {
			postParam = batch.postTaskParameter;
		}
		
		if(param == null) param = "";
		
		// 작업 파라메터를 변환 파라메터에 추가
		try {
			// Stored job parameters are appended as "&key=value", so param is never null from here
			// on and the check below always passes.
			Hashtable ht = JobUtil.getParameters(batch.batchId);
			
			Enumeration em = ht.keys();
			while(em.hasMoreElements()) {
				String key = (String)em.nextElement();
				String value = (String)ht.get(key);
				
				param += "&"+key+"="+ value;			
			}
		} catch (BatchException e) {
			DefaultLogger.logE(e, "failed to get parameters");
		}
		
		if(param != null) {
			// Splits into pairs on "&" and then "="; only a piece with exactly one key and one
			// value replaces a marker. Example: "&REGION=EU&MODE=full" skips the leading empty
			// piece and replaces REGION with EU and MODE with full. A value that itself contains
			// "=" is skipped.
			String[] parameters = param.split("&");
			String[] keyValue = null;
			for(int i=0; i<parameters.length; i++) {
				keyValue = parameters[i].split("=");
				if(keyValue.length == 2) {
					data = DbTaskUtil.replaceMarkers(data, keyValue[0], keyValue[1]);
				}
			}
		}
		if(postParam != null) {
			String[] parameters = postParam.split("&");
			String[] keyValue = null;
			for(int i=0; i<parameters.length; i++) {
				keyValue = parameters[i].split("=");
				if(keyValue.length == 2) {
					data = DbTaskUtil.replaceMarkers(data, keyValue[0], keyValue[1]);
				}
			}
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("input message for convert[" + data +"]");

		// The built-in markers are replaced after all user parameters; the date markers use the
		// current time.
		data = DbTaskUtil.replaceMarkers(data, "RULE_ID", batch.integrationServiceId);
		data = DbTaskUtil.replaceMarkers(data, "PROC_DT", Utility.getFormattedDate("yyyyMMdd", new Date()));
		// Pre tasks use the record's target name. Later stages start from the record's target
		// name, or "" when it is null, and append the result's names comma-separated, taking
		// target names over plain file names when there are any. Example: no record name and
		// targets ["a", "b"] give "a,b"; a record name "t" gives "ta,b".
		if(seq == 0) {
			data = DbTaskUtil.replaceMarkers(data, "TGT_FILE_NAME", batch.targetFileName);
		} else {
			String[] fns = null;
			String tgtName = batch.targetFileName == null ? "" : batch.targetFileName;
			if(result != null) {
				fns = result.getFilenames();
				String[] tFns = result.getTargetFilenames();
				if(tFns != null && tFns.length > 0) fns = tFns;
			}
			if(fns != null && fns.length > 0) {
				for(int i=0; i<fns.length; i++) {
					tgtName+=fns[i];
					if(i<fns.length-1) tgtName+=",";
				}
			}
			
			data = DbTaskUtil.replaceMarkers(data, "TGT_FILE_NAME", tgtName);
		}
		data = DbTaskUtil.replaceMarkers(data, "SRC_FILE_NAME", batch.sourceFileName);
		// PREV_PROC_START_TIME is filled with the prevStart argument.
		data = DbTaskUtil.replaceMarkers(data, "PREV_PROC_START_TIME", Utility.getFormattedDate("yyyyMMddHHmmss", new Date(prevStart)));
		// processTask passes the previous task's start and end times, the job's opStartTime and
		// the post-stage start time into these four slots. Pre tasks receive 0 for the last one,
		// so PROC_END_TIME formats the zero epoch instant for them.
		data = DbTaskUtil.replaceMarkers(data, "PROC_START_TIME", Utility.getFormattedDate("yyyyMMddHHmmss", new Date(procStart)));
		data = DbTaskUtil.replaceMarkers(data, "PREV_PROC_END_TIME", Utility.getFormattedDate("yyyyMMddHHmmss", new Date(prevEnd)));
		data = DbTaskUtil.replaceMarkers(data, "PROC_END_TIME", Utility.getFormattedDate("yyyyMMddHHmmss", new Date(procEnd)));

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("process conversion methods..");
		// Converter expressions are expanded last, over the fully substituted text.
		data = DbTaskUtil.expandConverters(data);

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.convert(int, BTCH_JOB_ID_MNG, JobResult, String, long, long, long, long)");
		
		return data;
	}
	/**
	 * 작업 정보 생성
	 * @param jobID 작업 ID
	 * @param service 서비스 작업 정보
	 * @return JobContext
	 * @throws RuleInterfaceException
	 */
	private JobContext getContext(String jobID, IntegrationService service) 
	throws RuleInterfaceException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getContext(String, IntegrationService)");
		
		JobContext context = new JobContext(jobID);
		Service s = null;
		
		ServiceTemplete st = _rMgr.getServiceTemplete(service.getServiceTempleteId());
		// The first template entry is the source; a FileService on it supplies the source path and
		// sets the source-file flag.
		s = _rMgr.getService(st.getServices()[0].getServiceId());
		FileService fs = s.getFileService();
		if(fs != null) {
			context.setSourcePath(fs.getFilePath());
			context.setSourceFileService(true);
		} else {
			context.setSourceFileService(false);
		}
		
		s = null;
		// The target is found by following the last route of the first template entry to its
		// target service index. Example: with three routes, routes[2] names the template index of
		// the target. If that lookup throws, route 0 is tried, and a failure there leaves the
		// method.
		int idx = st.getServices()[0].getServiceRoutes().length;
		try {
			s = _rMgr.getService(st.getServices()[st.getServices()[0].getServiceRoutes()[idx-1].getTargetServiceIndex()].getServiceId());
		} catch(Exception e) {
			if(DefaultLogger.getLevel() > 0) DefaultLogger.logW("last target service get failed. get first target service. " + e.getMessage());
			s = _rMgr.getService(st.getServices()[st.getServices()[0].getServiceRoutes()[0].getTargetServiceIndex()].getServiceId());
		}
		fs = s.getFileService();
		if(fs != null) {
			context.setTargetPath(fs.getFilePath());
			context.setTargetFileService(true);
		} else {
			context.setTargetFileService(false);
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getContext(String, IntegrationService)");
		
		return context;
	}
	
	private long getCurrentCount(IntegrationService service, long totalCount, int jobIndex) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getCurrentCount(IntegrationService, long, int)");

		// The fetch size comes from the service, then from batch.fetch.count, and 10000 is used
		// when both are 0.
		int fetchCount = service.getBatchSvc().getFetchCount();	
		if(fetchCount == 0) {
			fetchCount = Common.getPropertyInt("batch.fetch.count", 10000);
			if(fetchCount == 0) {
				if(DefaultLogger.getLevel() >0) DefaultLogger.logW("batch.fetch.count is '0' use default value 10000");

				fetchCount = 10000;
			}
		}
		long ret = fetchCount;

		// Returns the row count of chunk jobIndex. Example with a total of 25000 and a fetch size
		// of 10000: chunks 0 and 1 give 10000 and chunk 2 gives 5000. With a total of 20000, chunk
		// 2 gives 10000 because the remainder is 0.
		if(jobIndex < totalCount / fetchCount) {
			ret = fetchCount;
		} else {
			if(totalCount % fetchCount == 0) {
				ret = fetchCount;
			} else {
				ret = totalCount % fetchCount;
			}
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getCurrentCount(IntegrationService, long, int):" + ret);

		return ret;
	}
	
	/**
	 * Job ID 별 수행해야 할 전체 작업 건수 Count
	 * @param context : 작업 정보
	 * @param info : 작업 관리 정보
	 * @return 전체 작업 건수 Count 결과
	 */
	private JobResult getDataCount(JobContext context, JobParameterRecord info)
	throws BatchJobException
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getDataCount(JobContext, BTCH_JOB_ID_MNG)");

		String jobID = context.getJobID();
		String ruleID = info.integrationServiceId;
		String fileName = info.sourceFileName;
		String queryParam = info.sqlParameter;
		int retryCount = context.getRetryCount();
		
		// Same positional packing as collectData, with seven slots for "count"; slot 4 is always
		// 0.
		Class cls[] = new Class[7];
		Object obj[] = new Object[7];
		
		cls[0] = String.class; obj[0] = jobID;
		cls[1] = String.class; obj[1] = ruleID;
		cls[2] = String.class; obj[2] = fileName;
		cls[3] = String.class; obj[3] = queryParam;
		cls[4] = Integer.class; obj[4] = new Integer(0);
		cls[5] = Integer.class; obj[5] = new Integer(retryCount);
		cls[6] = Hashtable.class;
		try {
			obj[6] = addParameters(JobUtil.getParameters(jobID), context.getProperties());
		} catch (BatchException e) {
			throw new BatchJobException(e.getErrorCode());
		}

		Request request = new Request();
		request.setInterfaceName("count");
		request.setClazz(cls);
		request.setParams(obj);

		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("count[JobID="+jobID +"][RuleID="+ruleID +"][Filename="+fileName 
				+"][QueryParam="+queryParam +"][ProcSeq=0][Retry="+retryCount +"]");
		
		JobResult result = sendRequest(Utility.getBytes(request));
		
		// A reported failure becomes a BatchJobException: an existing one is rethrown, an
		// ISMException keeps its code, and anything else becomes JOB_PROC_COUNT_FAIL with the
		// remote exception as cause.
		if(!result.isSuccess()) {
			Exception e = result.getException();
			if(e != null) {
				if(e instanceof BatchJobException) {
					throw (BatchJobException)e;
				} else if (e instanceof ISMException) {
					throw new BatchJobException(((ISMException)e).getErrorCode(), e.getMessage(), result.getException());
				}
			} 
			throw new BatchJobException(ErrorCode.JOB_PROC_COUNT_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_COUNT_FAIL, jobID), result.getException());
		}
		long totalCount = result.getTotalCount();
		
		// A negative total counts as a failure even when the reply is flagged successful.
		if(totalCount < 0) {
			BatchJobException b =  new  BatchJobException(ErrorCode.JOB_PROC_COUNT_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_COUNT_FAIL, jobID));
			if(result.getException() != null) b.initCause(result.getException()); 
			throw b;
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getDataCount(JobContext, BTCH_JOB_ID_MNG)");

		return result;
	}

	private String getDirectoryNameOnly(String path) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getDirectoryNameOnly(String)");

		String ret = "";
		if(path != null && path.trim().length() > 0) {
			path = Utility.trimPath(path);
			int idx = -1;
			// Returns everything up to and including the last "/", or "" when there is none or the
			// path is blank. Example: "/in/a.txt" gives "/in/".
			if((idx = path.lastIndexOf('/')) != -1) {
				ret = path.substring(0, idx+1);
			} 
		}
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getDirectoryNameOnly(String):[" + ret+"]");
		
		return ret;
	}
	
	private String getDirectoryOnly2(String path, String property) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getDirectoryOnly2(String, String)");

		String tmp = getDirectoryNameOnly(path);
		String ret = tmp;
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("file path from file [" + path +"][" +tmp + "][" + property + "]");

		
		// ret is never null here, since getDirectoryNameOnly returns "" for empty input.
		if(ret == null || ret.length() <= 0) ret = "";
		
		if(path == null) path = "";
		// Only the logged path is trimmed of a trailing comma; ret was already computed.
		if(path.endsWith(",")) path = path.substring(0, path.length()-1);
		
		if(property.endsWith(",")) property = property.substring(0, property.length()-1);
		
		// Puts the rule path in front when the file's directory does not already contain it.
		// Example: "a.txt" with "/in" gives "/in/"; "/in/a.txt" with "/in" stays "/in/". An empty
		// property always counts as contained, so nothing is added.
		if(ret.indexOf(property) == -1) {
			if(property != null && property.endsWith("/")) {
				ret = property + ret;
			} else {
				ret = property + "/" + ret;
			}
		}
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) {
			 DefaultLogger.logT(" file path from file [" + path +"] path only = [" +tmp + "] rule path = [" + property + "] final path = [" + ret + "]");

			
			DefaultLogger.logT("< JobManager.getDirectoryOnly2(String, String)");
		}
		return ret;
	}
    private String getFileNameOnly(String path) {
    	if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getFileNameOnly(String)");

    	String ret = null;
    	if(path != null && path.trim().length() > 0) {
    		String trimmed = Utility.trimPath(path);
    		int idx = -1;
    		// Returns the text after the last "/" of the trimmed path; with no "/", the untrimmed
    		// input is returned, and blank input gives "".
    		if((idx = trimmed.lastIndexOf('/')) != -1) {
    			ret = trimmed.substring(idx+1);
    		} else {
    			ret=path;
    		}
    	} else {
    		ret = "";
    	}
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getFileNameOnly(String):[" + ret+"]");

		return ret;
    }

	private String getJobResultCode(String code) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getJobResultCode(String)");

		// The stage in _section becomes a one-letter status. "S" is the default and covers
		// JOB_FINISH and any stage not listed, such as the direct-transfer stage. The post-task
		// stage and the sent-file stage both give "A".
		String ret = "S";
		
		if(LogAction.DATA_COLLECT_REQUEST_STRING.equals(_section)) {
			ret = "L";
		} else if(LogAction.DATA_COUNT_REQUEST_STRING.equals(_section)) {
			ret = "C";
		} else if(LogAction.DATA_UPDATE_REQUEST_STRING.equals(_section)) {
			ret = "U";
		} else if(LogAction.PRE_START_STRING.equals(_section)) {
			ret = "B";
		} else if(LogAction.POST_START_STRING.equals(_section)) {
			ret = "A";
		} else if(LogAction.RULE_CHECK_STRING.equals(_section)) {
			ret = "R";
		} else if(LogAction.SENT_FILE_JOB_STRING.equals(_section)) {
			ret = "A";
		}
		
		try {
			// Code 3039 gives "I" whatever the stage; a code that does not parse as a number is
			// ignored.
			if(code != null && 3039 == Integer.parseInt(code)) {
				//Job is canceled
				ret = "I";
			}
		} catch(Exception e) {
			// ignore
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getJobResultCode(String) :" + ret);

		
		return ret;
	}

	private String getPath(String path) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.getPath(String)");

		String ret = null;
    	// Unlike getDirectoryNameOnly, the trailing "/" is dropped and a path with no "/" is
    	// returned whole. Example: "/out/b.txt" gives "/out" and "/b.txt" gives "". Null or blank
    	// input is returned as it is.
    	if(path != null && path.trim().length() > 0) {
    		path = Utility.trimPath(path);
    		if(path.lastIndexOf('/') != -1) {
    			ret = path.substring(0, path.lastIndexOf('/'));
    		} else {
    			ret=path;
    		}
    	} else {
    		ret = path;
    	}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.getPath(String):[" + ret+"]");

		
		return ret;
	}

	private void logStart(LogAction la, boolean isRetry, int retryCount, int srcType)
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.logStart(LogAction, boolean, int, int)");

		String section = LogAction.JOB_START_STRING;
		// Writes the job start record and then a JOB_START detail record with count 1 and code -1.
		la.logStart(isRetry, srcType);
		// Job 작업 시작 로그 기록
		la.logDetail(_projectName,  section, "JOB_MGR_TASK", 1, retryCount, -1, null, false);

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.logStart(LogAction, boolean, int, int)");
	}
	
	private void process(JobContext context, IntegrationService service, LogAction la) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.process(Jobcontext, IntegrationService, LogAction)");

		JobResult result = null;
		try {
			// Order matters: the record read may raise the retry count, and it must reach the
			// context before logStart reads isRetry and the retry count. Registration comes after
			// logStart and keeps any entry made by preRegisterJob.
			JobParameterRecord batch= checkBTCH_JOB_ID_MNG(context.getJobID());
			context.setRetryCount(batch.retryCount);
			context.setTotalCount(batch.totalCount);
			context.setLastIndex(batch.targetIndex);
			logStart(la, context.isRetry(), context.getRetryCount(), context.getSourceType());
			// 실행중인 작업 목록에 작업 정보 추가
			registerJob(context.getJobID());
			// 작업 처리 로직 시작
			result = processJob2(context, batch, la, service);
		} catch(Exception e) {
    		// Any failure before or inside processJob2 becomes a finished, failed result, so the
    		// finally block below still calls complete.
    		DefaultLogger.logE(e, e.getMessage());
    		result = new JobResult();
    		result.setSuccess(false);
    		result.setException(e);
    		result.setFinished(true);
		} finally { 
	    	// complete runs only for a result flagged finished, which every failure and cancel
	    	// path in processJob2 sets. clearJob runs whenever there is a result, including after
	    	// the asynchronous path returns, so the job leaves currentJobs as soon as processJob2
	    	// returns.
	    	if(result != null) {
	    		if(result.finished()) {
		    		complete(context, service, result, la);
	    		}
	    		clearJob(context.getJobID(), result, context.getSourceType());
	    	}
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.process(Jobcontext, IntegrationService, LogAction)");
	}
	private void processAsyncJob(JobContext context, JobParameterRecord info, LogAction la, IntegrationService service, long jobStart, BatchJobStatus status, JobResult result, boolean direct) 
	throws Exception {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processAsyncJob(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService, long, BatchJobStatus, JobResult, boolean)");

		String projectName = _projectName;
		// The monitor receives this manager, the context and the status, and runs on a new thread
		// that is not joined; this method returns as soon as the thread starts.
		JobMonitor monitor = new JobMonitor(this, context, la, service, info, jobStart, status);
		Thread monitorThread = new Thread(monitor);
		monitorThread.start();
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("start background thread to monitor job is finished");
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processAsyncJob(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService, long, BatchJobStatus, JobResult, boolean)");
	}
	private void processCustomTask(JobContext context, int stage, JobParameterRecord info, TaskList task,JobResult result, long startTime, long previousStart, long proc, long processed) 
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processCustomTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");

		try {
			// The task's start time and the previous start are passed into convert's
			// previous-start and previous-end slots.
			String data = convert(stage, info, result, task.getData(), startTime, previousStart, proc, processed);
			byte[] message = null;
			
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("create MessageHandler :" + task.getHandlerName());
			// The handler is created by class name. A MessageHandler receives the data as bytes
			// and a CustomTaskHandler as a String; an object of any other type is ignored and
			// message stays null.
			if(task.getHandlerName() != null && task.getHandlerName().trim().length() > 0) {
				Object obj = ISMClassLoader.newInstance(task.getHandlerName());
				if(obj instanceof MessageHandler) {
					MessageHandler mh = (MessageHandler)obj;
					mh.setParameters(addParameters(JobUtil.getParameters(info.batchId), context.getProperties()));
					mh.setJobId(info.batchId);
					if(data != null) mh.setData(data.getBytes());
					mh.setSystemId(task.getSystemId());
					
					message = mh.getMessage();
					
					// A handler reporting failure raises BAT_TASK_COMMON with its message as text,
					// which the catch below turns into a BatchJobException with the same code.
					if(!mh.isSuccess()) {
						throw new ISMException(ErrorCode.BAT_TASK_COMMON, new String(message));
					}
				} else if(obj instanceof CustomTaskHandler) {
					CustomTaskHandler mh = (CustomTaskHandler)obj;
					mh.setParameters(addParameters(JobUtil.getParameters(info.batchId), context.getProperties()));
					mh.setJobId(info.batchId);
					if(data != null) mh.setData(data);
					mh.setSystemId(task.getSystemId());
					
					message = mh.getMessage();
					
					if(!mh.isSuccess()) {
						throw new ISMException(ErrorCode.BAT_TASK_COMMON, new String(message));
					}
				}
			}
			
			TaskInfo taskInfo = new TaskInfo(stage, task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
			if(message != null) {
				taskInfo.setMessage(message);
				if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("custom task handler should process when getMessage() invoked.");
			} else {
				if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("custom task handler should process when getMessage() invoked. - data is null");
			}
		} catch(BatchJobException bje) {
			throw bje;
		} catch(ISMException e) {
			throw new BatchJobException(e.getErrorCode(), e.toString(), e);
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to process custom task");
			throw new BatchJobException(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, task.getName(), ""+task.getSequence(), ""+task.getTaskType()), e);
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processCustomTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");
	}
	private void processFileTask(JobContext context, int stage, JobParameterRecord info, TaskList task,JobResult result, long startTime, long previousStart, long proc, long processed) 
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processFileTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");

		// A newline is added after conversion and before any handler runs, so the handler sees it
		// too.
		String data = convert(stage, info, result, task.getData(), startTime, previousStart, proc, processed);
		data = data + "\n";
		BufferedOutputStream bos = null; 
		
		String path = Common.replaceEnv(Common.getProperty("batch.fetch.path"));		
		String basePath = PathUtil.makeSaveDirectory(path, info.batchId, info.integrationServiceId);
		
		// The temp file is named batchId + ".task." + sequence in the job's fetch directory; for
		// job J1 and sequence 3 that is "J1.task.3". An existing file of that name is overwritten.
		String targetFileName =  info.batchId+".task."+task.getSequence();
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("create Temp File Task[" + task.getName()+"] - " + basePath + "/" + targetFileName );
		try {

			// 데이터 Call Back Handler 수행
			if(task.getHandlerName() != null && task.getHandlerName().trim().length() > 0) {
				// The handler must be a MessageHandler; any other class fails the cast and ends up
				// as BAT_TASK_CREATE_TEMP_FILE_FAIL.
				MessageHandler mh = (MessageHandler)ISMClassLoader.newInstance(task.getHandlerName());
				mh.setParameters(addParameters(JobUtil.getParameters(info.batchId), context.getProperties()));
				mh.setJobId(info.batchId);
				mh.setData(data.getBytes());
				data = new String(mh.getMessage());
			}
			// Written with the platform default charset.
			bos = new BufferedOutputStream(new FileOutputStream(basePath+"/"+targetFileName));
			bos.write(data.getBytes());
			bos.flush();
		} catch(Exception e) {
			throw new BatchJobException(ErrorCode.BAT_TASK_CREATE_TEMP_FILE_FAIL,
										ErrorMessage.getMessage(ErrorCode.BAT_TASK_CREATE_TEMP_FILE_FAIL, task.getName(), basePath+"/"+targetFileName),
										e);
		} finally {
			if(bos != null) try {bos.close();} catch (IOException e) {}
		}
		
		// The "job" request carries the local temp file name and the converted target file name; a
		// reported failure becomes JOB_PROC_TASK_FAIL.
		TaskInfo taskInfo = new TaskInfo(stage, task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
		taskInfo.setLocalFilename(targetFileName);
		String tf = task.getFileName();
		tf = convert(stage, info, result, tf, startTime, previousStart, proc, processed);
		taskInfo.setTargetFilename(tf);
		
		transmit(info.batchId, info.integrationServiceId, taskInfo);
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processFileTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");
	}
	private JobResult processJob2(JobContext context, JobParameterRecord info, LogAction la, IntegrationService service) 
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processJob2(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService)");

		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("request start [" + context.getJobID() + "]");
		
		// s and f are the running success and failure counts, code -1 means no error code yet, and
		// jobIndex becomes the result's target index.
		int jobIndex = 0;
		int code = -1;
		long s = 0;
		long f = 0;
		String errMessage = null;
		JobResult result = new JobResult();
		
		String sourceFilename = null;
		StringBuffer sb = new StringBuffer();
					
		String sourcePath = null;
		String targetPath = null;
		String[] sourceFilenames = null;
		String[] originalFilenames = null;
		
		// 비동기 작업인 경우 완료 로그는 백그라운드 스레드에서 기록
		boolean finallySetting = false;
		
		long opStartTime = System.currentTimeMillis();
		// Stays 0 for pre tasks and is set to the current time just before post tasks run.
		long previousStartTime = 0;
		
		BatchJobStatusCache cache = new BatchJobStatusCache();
		
		try {
			// Cancellation is checked at four points: on entry, after counting, after collecting
			// and before each update. Each check returns a finished, failed result with
			// JOB_CANCELED.
			if(jobCanceled(context.getJobID())) {
				result.setResultMessage("job is canceled by user");
				result.setFinished(true);
				result.setSuccess(false);
				result.setException(new ISMException(ErrorCode.JOB_CANCELED, ErrorMessage.getMessage(ErrorCode.JOB_CANCELED)));
				return result;
			}
			
			
			String jobID = context.getJobID();
			
			BatchJobStatus status = new BatchJobStatus();
			status.setJobId(jobID);
			// The status is cached before pre tasks so that processTask can store pre-step
			// progress on it.
			cache.add(status);
			// PRE TASK 처리
			_section = LogAction.PRE_START_STRING;
			// A failing pre task is rethrown by processPreTask and handled by the catch blocks
			// below.
			result = processPreTask(context, info, la, service, result, status, opStartTime, previousStartTime);
			
			// Properties produced by pre tasks are merged into the context so the count, collect
			// and update requests carry them through addParameters.
			context.addProperties(result.getProperties());
			
			_section = LogAction.PRE_FINISH_STRING;
			// The pre-finish value is replaced at once; only the count-request stage remains, so a
			// count failure stores "C".
			_section = LogAction.DATA_COUNT_REQUEST_STRING;
			la.logDetail(_projectName,  _section, "JOB_MGR_TASK", 0, context.getRetryCount(), -1, null, false);
			long countStartTime = System.currentTimeMillis();
			// The pre-task result is replaced here; only its properties, merged above, carry on.
			result = getDataCount(context, info);
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("count elapsed time [" + (System.currentTimeMillis() - countStartTime) + "]ms");
			
			if(jobCanceled(context.getJobID())) {
				result.setResultMessage("job is canceled by user");
				result.setFinished(true);
				result.setSuccess(false);
				result.setException(new ISMException(ErrorCode.JOB_CANCELED, ErrorMessage.getMessage(ErrorCode.JOB_CANCELED)));
				return result;
			}
			
			//Count 획득
			long total = result.getTotalCount();
			context.setTotalCount(result.getTotalCount());
			context.addProperty("JobContext.SOURCE_COUNT", Long.toString(total));
			FileInfo[] files = result.getFiles();
			if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) {
				for(int tmp=0; files != null && tmp<files.length; tmp++) {
					DefaultLogger.logT("target file name " + files[tmp]._name + ", path = " + files[tmp]._path + ", fullname = " + files[tmp].getFullname());
				}
			}
			// For a single file, the total becomes the file's original size instead of the count
			// the reply reported.
			if(files != null && files.length == 1) {
				context.setTotalCount(files[0]._originalSize);
				context.addProperty("JobContext.SOURCE_COUNT", Long.toString(files[0]._originalSize));
			}
			la.logTotalCount(context.getTotalCount());
			_section = LogAction.DATA_COUNT_STRING;
			_section = LogAction.DATA_COLLECT_REQUEST_STRING;
			la.logDetail(_projectName,  _section, "JOB_MGR_TASK", 0, context.getRetryCount(), -1, null, false);
			
			// Step 추출
			int mainSteps = service.getSystemIds().length;
			BatchJobStatus currentStatus = cache.get(context.getJobID());
			// A failed read keeps the status this job holds, so no zero steps are written over its row.
			if(currentStatus == null) currentStatus = status;
			int steps = mainSteps + 1;
			currentStatus.setMainJobStepCount(steps);
			currentStatus.setCurrentMainStep(1);
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("add main job step count for "+context.getJobID() + ", collect");

			cache.add(currentStatus);
			// 데이터 수집 처리
			String srvId = service.getServiceTempleteId();
			ServiceTemplete st = _rMgr.getServiceTemplete(srvId);
			ServiceEntity[] ses = st.getServices();
			// A sync type of 1 on the first template entry selects the background-thread path
			// below.
			int syncType = ses[0].getSyncType();
			int direct = service.getBatchSvc().isDirect();
			
			boolean isDirect = false;
			// Direct transfer is allowed only when the source type is 2; any other source fails
			// with JOB_DIRECT_NOT_ALLOWED.
			if(direct == 1) {
				if(context.getSourceType() != 2) {
					throw new BatchException(ErrorCode.JOB_DIRECT_NOT_ALLOWED, ErrorMessage.getMessage(ErrorCode.JOB_DIRECT_NOT_ALLOWED, service.getId()));
				} else {
					isDirect = true;
				}
			}
			
			long dataCollectionStartTime = System.currentTimeMillis();
			result = collectData(context, info.integrationServiceId, files, info.sqlParameter, isDirect);
			context.addProperties(result.getProperties());
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("collect elapsed time [" + (System.currentTimeMillis() - dataCollectionStartTime) + "]ms");
			sourceFilenames = result.getFilenames();
			originalFilenames = result.getOriginalFilenames();
			
			if(jobCanceled(context.getJobID())) {
				result.setResultMessage("job is canceled by user");
				result.setFinished(true);
				result.setSuccess(false);
				result.setException(new ISMException(ErrorCode.JOB_CANCELED, ErrorMessage.getMessage(ErrorCode.JOB_CANCELED)));
				return result;
			}
			
			sourceFilenames = result.getFilenames();
			originalFilenames = result.getOriginalFilenames();

			// Target count: the number of collected file names. Without names and with sync type
			// 1, a file target uses the file count (a single file only sets mainSteps to 1), and
			// any other target uses the number of fetch chunks. Example: 25000 rows with a fetch
			// size of 10000 give 2 + 1 = 3, and with mainSteps 2 the step count is 3 × 2 + 1 = 7.
			int maxTargetCount = -1;
			if(sourceFilenames != null) {
				maxTargetCount = sourceFilenames.length;
			} else if(syncType == 1) {
				// 비동기식 작업인 경우
				String targetSrvId = ses[0].getServiceId();
				Service srv = _rMgr.getService(targetSrvId);
				if(srv.getServiceType() == 2) {
					if(files != null && files.length == 1) {
						mainSteps = 1;
					}
					if(files != null && files.length > 1) {
						maxTargetCount = files.length;
					}
				} else {
					int fetchCount = service.getBatchSvc().getFetchCount();
					if(fetchCount <= 0) fetchCount = 10000;
					maxTargetCount = (int)(context.getTotalCount()/fetchCount + (context.getTotalCount() % fetchCount > 0 ? 1 : 0 ));
				}
			}
			
			steps = maxTargetCount * mainSteps + 1; 
			currentStatus.setMainJobStepCount(steps);
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("add main job step count for "+context.getJobID() + ", "+ maxTargetCount);

			cache.add(currentStatus);
			// 데이터 업데이트 처리
			if(isDirect) {
				String[] targetFilenames = result.getTargetFilenames();
				for(int i=0; targetFilenames!=null && i<targetFilenames.length; i++) {
					sb.append(targetFilenames[i]+",");
				}
				if(targetFilenames != null) targetPath = getPath(targetFilenames[0]);
			}
			// finallySetting stops the finally block from writing detail and completion records,
			// because the job is still running on the background thread.
			if(syncType == 1) {
				// 비동기 작업은 백그라운드 스레드를 시작하고 반환한다.
				finallySetting = true;
				processAsyncJob(context, info, la, service, opStartTime, currentStatus, result, isDirect);
				return result;
			} else {
				// Sync direct path: no update requests, only post tasks. A post-task failure is
				// rethrown so the catches below record it.
				if(isDirect) {
					// file to file 인 경우 update 작업 없이 파일 전송만 수행
					_section = LogAction.DATA_DIRECT_STRING;
					la.logDetail(_projectName,  _section, "JOB_MGR_TASK", 0, context.getRetryCount(), -1, null, false);
					result.setResultMessage(null);
					result.setTargetIndex(0);

					// POST TASK 처리
					previousStartTime = System.currentTimeMillis();
					_section = LogAction.POST_START_STRING;
					result = processPostTask(context, info, la, service, result, currentStatus, opStartTime, previousStartTime);

					result.setFinished(true);
					_section = LogAction.JOB_FINISH_STRING;

					if(!result.isSuccess() && result.getException() != null) {
						DefaultLogger.logE("task result contains exception. throw exception from task result.["+result.getException().getClass().getName() + "]");
						throw result.getException();
					}

					// Success count: the context total, or, when that is below 1, the file count
					// for several transferred files, the transferred size for one, and finally the
					// single getFile result. Example: a total of 0 and three transferred files
					// give s = 3.
					s = context.getTotalCount();
					
					if(context.getTotalCount() < 1) {
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("total count is 0. check real file size or file count from transfer result");
						FileInfo[] fis = result.getFiles();
						if(fis != null) {
							if(fis.length > 1) {
								s = fis.length;
							} else {
								s = fis[0]._transferredSize;
							}
							
							if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("total count from transfer result(files) - " + s);
						}
						
						if(s < 1) {
							FileInfo fi = result.getFile();
							if(fi != null) {
								s = fi._transferredSize;
							}
							if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("total count from transfer result(one file) - " + s);
						}
						
						la.logTotalCount(s);
						
						context.setTotalCount(s);
					}
					f = 0;
					// This return, like the cancel returns, skips the assignments after the
					// finally block, so the result keeps the target index 0 set above and the file
					// names from collect.
					return result;
				} else {
					// DB 업데이트 처리
					_section = LogAction.DATA_COLLECT_STRING;
					_section = LogAction.DATA_UPDATE_REQUEST_STRING;
					// Updates resume at the index stored in the job record, so a retry skips files
					// already done. Example: index 2 with five names updates files 2, 3 and 4.
					// sourceFilenames must be non-null here; a null ends in the general catch with
					// code 3031.
					jobIndex = context.getLastIndex();
					if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("old index = " + jobIndex);

					for(; jobIndex<sourceFilenames.length; jobIndex++) {
						
						if(jobCanceled(context.getJobID())) {
							result.setResultMessage("job is canceled by user");
							result.setFinished(true);
							result.setSuccess(false);
							result.setException(new ISMException(ErrorCode.JOB_CANCELED, ErrorMessage.getMessage(ErrorCode.JOB_CANCELED)));
							return result;
						}
						
						la.logDetail(_projectName, _section, "JOB_MGR_TASK", 0, context.getRetryCount(), -1, null, false);

						// Blocks until the collected file appears in the local fetch directory or
						// the service's wait timeout runs out.
						checkSourceFileExist(sourceFilenames[jobIndex], context.getJobID(), info.integrationServiceId);
						
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("send update for file ["+sourceFilenames[jobIndex]+"]");
						result = updateData(context, info.integrationServiceId, sourceFilenames[jobIndex], info.targetFileName, 0, jobIndex);
						context.addProperties(result.getProperties());
						
						// Step = jobIndex × mainSteps + 2. Example: jobIndex 1 with mainSteps 2
						// sets step 4.
						currentStatus.setCurrentMainStep(jobIndex * mainSteps + 1 + 1);
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("add current main step count " + (jobIndex+1) + " for " +context.getJobID());

						cache.add(currentStatus);					
						
						int srcType = context.getSourceType();
						
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("source service type is " + srcType + " & target service type is " + context.getTargetType());
						// With source type 1 and target type 2, success is counted by chunk size
						// through getCurrentCount; every other combination adds the success and
						// failure counts from the update reply.
						if(srcType == 1) {
							if(context.getTargetType() == 2) {
								s += getCurrentCount(service, context.getTotalCount(), jobIndex);
							} else {
								s += result.getSuccessCount();
								f += result.getFailCount();
							}
						} else {
							s += result.getSuccessCount();
							f += result.getFailCount();
						}
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("current success count "+s+ " failure count ");

						
						// The running totals are written to the log row after every file, not only
						// at the end.
						LogBatchDao dao = LogBatchDao.getInstance();
						LogBatch_H log = dao.findByBatchId(context.getJobID());
						
						log.setSuccessCount(new Long(s));
						log.setFailureCount(new Long(f));
						dao.update(log);
					}

					// POST TASK 처리
					previousStartTime = System.currentTimeMillis();
					_section = LogAction.POST_START_STRING;
					result = processPostTask(context, info, la, service, result, currentStatus, opStartTime, previousStartTime);
					result.setFinished(true);
					_section = LogAction.JOB_FINISH_STRING;
					if(!result.isSuccess() && result.getException() != null) {
						String msg = "task result contains exception. throw exception from task result.["+result.getException().getClass().getName() + "]";
						DefaultLogger.logE(result.getException(), msg );
						throw result.getException();
					}
				}
			}
		} catch (BatchJobException e){
			DefaultLogger.logE(e, "failed to processing job - " + context.getJobID()+ "["+e.getMessage()+"]");
			la.printStackTrace(e.getMessage(), e);
			// Everything not counted as a success is counted as a failure.
			f = context.getTotalCount() - s;
			code = e.getErrorCode();
			// For code 3025 the cause chain is searched for the first ISMException, not counting e
			// itself, and e is rebuilt with that code and message.
			if(code == 3025) {
				Throwable t = e;
				while(t != null) {
					t = t.getCause();
					if(t instanceof ISMException) {
						code = ((ISMException)t).getErrorCode();
						errMessage = t.getMessage();
						e = new BatchJobException(code, errMessage, t);
						break;
					}
				}
			}
			
			BatchJobException be = e;
			errMessage = be.getMessage();
			
			Throwable t = be;
			Throwable cause = null;
			boolean found = false;
			// Takes the code and message from the first ISMException found among the causes. If
			// none is found or its message is blank, the message comes from Utility.findCause
			// instead.
			while(t != null) {
				cause = t.getCause();
				if(cause != null) {
					if(cause instanceof ISMException) {
						errMessage = ((ISMException)cause).getMessage();
						code = ((ISMException)cause).getErrorCode();
						found = true;
						break;
					} else {
						t = cause;
					}
				} else {
					break;
				}
			}
			
			cause = Utility.findCause(e);
			if(!found || errMessage == null || errMessage.trim().length() <=0) {
				errMessage = cause.getMessage();
			}
			result.setException(e);
			result.setSuccess(false);
			result.setFinished(true);
			// The record's target name is appended after any direct-transfer names already
			// collected.
			sb.append(info.targetFileName == null ? "" : info.targetFileName);
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			la.printStackTrace(e.getMessage(), e);
			f = context.getTotalCount() - s;
			// Any other exception is stored under code 3031 with its matching message.
			code = 3031;
			errMessage = ErrorMessage.getMessage(code, context.getJobID());
			result.setException(e);
			result.setSuccess(false);
			result.setFinished(true);
			sb.append(info.targetFileName == null ? "" : info.targetFileName);
		} finally {
			// Runs on every exit, including cancel and async returns. It works out the source and
			// target directory and file names for the completion record; a failure here is only
			// logged.
			String tgtFiles = sb.toString();
			try {
				ServiceTemplete st = _rMgr.getServiceTemplete(service.getServiceTempleteId());
				ServiceEntity[] ses = st.getServices();
				
				String srcPath = "";
				String tgtPath = "";
				
				String srcFile = "";
				String tgtFile = "";

				// For a source type of 2, the first entry supplies the source name and path and
				// later file-type entries add target paths and names. A target set to reuse the
				// sent file name takes the source file name.
				if(context.getSourceType() == 2) {
					for(int i=0; i<ses.length; i++) {
						if(i == 0) {
							//source 정보 확인
							String id = ses[i].getServiceId();
							Service srv = _rMgr.getService(id);
							srcFile = srv.getFileService().getFileName();
							srcPath = srv.getFileService().getFilePath();
						} else {
							//target 정보 확인
							String id = ses[i].getServiceId();
							Service srv = _rMgr.getService(id);
							if(srv.getServiceType() == 2) {
								tgtPath += srv.getFileService().getFilePath() +",";
								if(i < ses.length-1) tgtPath+=",";
								if(srv.getFileService().isUseSendFileName()) {
									tgtFile += srcFile + ",";
								} else {
									tgtFile = srv.getFileService().getFileName();
									if(i < ses.length-1) tgtFile+=",";
								}
							}
						}
					}
					
					// The name in the job record is preferred over the configured FileService
					// name.
					sourceFilename = info.sourceFileName;
					if(sourceFilename == null || sourceFilename.length() == 0) {
						sourceFilename = srcFile;
					}
					
					if(tgtFiles == null || tgtFiles.trim().length() <=0) {
						tgtFiles = info.targetFileName;
						if(tgtFiles == null || sourceFilename.length() == 0) {
							tgtFiles = tgtFile;
						}
					}
					
					sourcePath = srcPath;
					if(targetPath == null || targetPath.trim().length() <= 0) {
						targetPath = tgtPath;
					}
					
					// Splits each full name into a directory and a bare name. Example: "a.txt"
					// with rule path "/in" gives "/in/" and "a.txt".
					sourcePath = getDirectoryOnly2(sourceFilename, srcPath);
					targetPath = getDirectoryOnly2(tgtFiles, tgtPath);
					
					tgtFiles = getFileNameOnly(tgtFiles);
					sourceFilename = getFileNameOnly(sourceFilename);
				} else {
					// For other source types only target entries from index 1 onward are examined,
					// and the source fields stay null.
					for(int i=1; i<ses.length; i++) {
						String id = ses[i].getServiceId();
						Service srv = _rMgr.getService(id);
						if(srv.getServiceType() == 2) {
							tgtPath += srv.getFileService().getFilePath() +",";
							if(i < ses.length-1) tgtPath+=",";
							if(srv.getFileService().isUseSendFileName()) {
								tgtFile += srcFile + ",";
							} else {
								tgtFile = srv.getFileService().getFileName();
								if(i < ses.length-1) tgtFile+=",";
							}
						}
					}
					if(tgtFiles == null || tgtFiles.trim().length() <=0) {
						tgtFiles = info.targetFileName;
						if(tgtFiles == null) {
							tgtFiles = tgtFile;
						}
					}
					if(targetPath == null || targetPath.trim().length() <= 0) {
						targetPath = tgtPath;
					}
					
					targetPath = getDirectoryOnly2(tgtFiles, tgtPath);
					tgtFiles = getFileNameOnly(tgtFiles);
				}				
			} catch(Exception e) {
				DefaultLogger.logE(e, "failed to get final file info");
			}
			
			// Skipped for the asynchronous path.
			if(!finallySetting) {
				la.logDetail(_projectName,  _section, "JOB_MGR_TASK", 0, context.getRetryCount(), code, errMessage, false);
				la.logComplete(context.isRetry(), s, f, null, sourceFilename, tgtFiles, sourcePath, targetPath, code);
			}

		}
		// Reached only by the update-loop path and the two catch paths. sentFileJob reads the file
		// names and source path set here, and complete stores the target index.
		result.setResultMessage(errMessage);
		result.setTargetIndex(jobIndex);
		result.setOriginalFilenames(originalFilenames);
		result.setFilenames(sourceFilenames);
		result.setSourcePath(sourcePath);

		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processJob2(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService)");

		return result;
	}
	
	final JobResult processPostTask(JobContext context, JobParameterRecord info, LogAction la, IntegrationService service, JobResult result, BatchJobStatus status, long start, long processed) 
	throws RuleInterfaceException, Exception {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processPostTask(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService, JobResult, BatchJobStatus, long, long)");
		
		Task t = null;
		// Post tasks are optional: no task for the batch service's post-task id means nothing runs
		// and the result passes through unchanged.
		String taskId = service.getBatchSvc().getPostTaskId();
		t = _rMgr.getTask(taskId);
		if(t != null) {
			context.addProperty("JobContext.POST_TASK_ID", t.getId());
			result = processTask(context, 1, info, t.getTasks(), result, la, status, start, processed);
			// processTask reports failure through the result; it is turned back into an exception
			// here so processJob2's catches see it.
			if(result != null && !result.isSuccess() && result.getException() != null) throw result.getException();
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processPostTask(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService, JobResult, BatchJobStatus, long, long)");

		return result;
	}
	private JobResult processPreTask(JobContext context, JobParameterRecord info, LogAction la, IntegrationService service, JobResult result,  BatchJobStatus status, long start, long processed)
	throws RuleInterfaceException, Exception {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processPostTask(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService, JobResult, BatchJobStatus, long, long)");
		
		Task t = null;

		// Same as processPostTask but for the pre-task id and stage 0; the task id goes into the
		// context as PRE_TASK_ID.
		String taskId = service.getBatchSvc().getPreTaskId();
		t = _rMgr.getTask(taskId);
		if(t != null) {
			context.addProperty("JobContext.PRE_TASK_ID", t.getId());
			result = processTask(context, 0, info, t.getTasks(), result, la, status, start, processed);
			if(result != null && !result.isSuccess() && result.getException() != null) throw result.getException();
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processPostTask(JobContext, BTCH_JOB_ID_MNG, LogAction, IntegrationService, JobResult, BatchJobStatus, long, long)");

		return result;
	}
	
	private void processServiceTask(JobContext context, int stage, JobParameterRecord info, TaskList task, JobResult result, long start, long previousStart, long proc, long processed) 
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processServiceTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");

		try {
			String data = convert(stage, info, result, task.getData(), start, previousStart, proc, processed);
			byte[] message = null;
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) {
				if(data != null) {
					DefaultLogger.logN("["+info.batchId+"]converted data before handler : [" + data.getBytes().length + "][" + data + "]");
				}
				DefaultLogger.logN("create MessageHandler :" + task.getHandlerName());
			}

			MessageHandler mh = null;
			// Defaults: the local host name, port 33006 or the value of
			// batch.custom.taskonline.port, and a 60-second timeout. A port that does not parse
			// falls back to 33006.
			String host = InetAddress.getLocalHost().getHostName();
			int port = 33006;
			int timeout = 60;
			String parserName = null;
			
			try{
				String p = Common.getProperty("batch.custom.taskonline.port", "33006");
				port = Integer.parseInt(p);
			}catch(NumberFormatException nfe){
				DefaultLogger.logE("Fail to parse port Number. use default port 33006");
				port = 33006;
			}
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("default service port is set to " + port);
			
			// Without a handler, the converted data is sent as it is; with one, the handler's
			// message is sent.
			if(task.getHandlerName() != null && task.getHandlerName().trim().length() > 0) {
				mh = (MessageHandler)ISMClassLoader.newInstance(task.getHandlerName());
				// data handler parameter
				Hashtable param = JobUtil.getParameters(info.batchId);
				mh.setParameters(addParameters(param, context.getProperties()));
				mh.setJobId(info.batchId);
				if(data != null) {
					if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL)DefaultLogger.logN("["+info.batchId+"]data length before handler : [" + data.getBytes().length + "]");
					mh.setData(data.getBytes());
				} else {
					if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL)DefaultLogger.logN("["+info.batchId+"]data length before handler : [data is null]");
				}

				message = mh.getMessage();
				if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) {
					if(message != null) {
						DefaultLogger.logN("["+info.batchId+"]send_data length after handler : [" + message.length + "]");
					} else {
						DefaultLogger.logN("["+info.batchId+"]send_data length before handler : [send_data is null]");
					}
				}
			} else {
				if(data != null) message = data.getBytes();
			}
			
			TaskInfo taskInfo = new TaskInfo(stage, task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
			taskInfo.setMessage(message);
			
			// Per-rule overrides are looked up only when a handler reports a rule id. Example:
			// rule id R1 reads batch.custom.taskonline.R1.host, .port and .parser, and the timeout
			// comes from RuleUtil, with values of 0 or less replaced by 60.
			if(mh != null) {
				String ruleId = mh.getRuleId();
				if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("task online service id ["+ruleId+"]");
				if(ruleId != null) {
					//host, port, parser 
					String p = null;
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("check property : batch.custom.taskonline." + ruleId +".host" );
					if((p = Common.getProperty("batch.custom.taskonline."+ruleId+".host")) != null) {
						host = p;
					} else if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("host is not specified for the rule id " + ruleId +". use default local hostname " + host);
					
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("check property : batch.custom.taskonline." + ruleId +".port" );
					if((p = Common.getProperty("batch.custom.taskonline."+ruleId+".port")) != null) {
						try{
							port = Integer.parseInt(p);
						}catch(NumberFormatException nfe){
							DefaultLogger.logE("Fail to parse port Number. use default port 33006");
							port = 33006;
						}
					} else if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("port is not specified for the rule id " + ruleId +". use default port " + port);
					
					if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("service host:port for " +ruleId + " is set to " + host+":"+port);
					
					parserName = Common.getProperty("batch.custom.taskonline."+ruleId+".parser");
					
					RuleUtil ru = RuleUtil.getInstance(_projectName);
					timeout = ru.getTimeout(ruleId);
					if(timeout <= 0) {
						timeout = 60;
						if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("timeout is not set. set timeout value to default 60 seconds");
					}
				}
			}
			
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("send service request to [" + host + ":"+port+"] with timeout " + timeout);
			
			// The client is closed in finally, so the socket is released whether request succeeds
			// or throws.
			TaskSocketClient client = new TaskSocketClient(host, port, timeout);
			client.initParser(parserName);
			try {
				client.connect();
				message = client.request(message);
			} finally {
				client.close();
			}
			
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("received return from service task");
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) {
				DefaultLogger.logV("["+new String(message)+"]");
			}
			
			// The reply goes back to the handler, which decides success. On failure the handler's
			// code is thrown, with the reply text cut to 4000 bytes. Without a handler the reply
			// is not checked.
			if(mh != null) {
				mh.setMessage(message);
				if(!mh.isSuccess()) {
					int code = mh.getErrorCode();
					if(message != null) {
						if(message.length > 4000) message = truncate(message, 4000);
						throw new BatchJobException(code, new String(message));
					} 
					throw new BatchJobException(code);
				}
			}

		} catch(BatchJobException bje) {
			throw bje;
		} catch(ISMException e) {
			throw new BatchJobException(e.getErrorCode(), e.toString(), e);
		} catch(Exception e) {
			throw new BatchJobException(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, task.getName(), ""+task.getSequence(), ""+task.getTaskType()), e);
		}
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processServiceTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");
	}
	
	private void processStoredProcedureTask(JobContext context, int stage, JobParameterRecord info, TaskList task,JobResult result, long start, long previousStart, long proc, long processed) 
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processStoredProcedureTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");

		// Stored-procedure tasks are handled exactly like table tasks.
		processTableTask(context, stage, info, task, result, start, previousStart, proc, processed);

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processStoredProcedureTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");
	}
	private void processTableTask(JobContext context, int stage, JobParameterRecord info, TaskList task,JobResult result, long startTime, long previousStart, long proc, long processed)  
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processTableTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");

		String data = task.getData();
		
		try {
			// Unlike the other task types, the handler sees the raw task data, and marker
			// conversion runs on its output afterwards.
			if(task.getHandlerName() != null && task.getHandlerName().trim().length() > 0) {
				MessageHandler mh = (MessageHandler)ISMClassLoader.newInstance(task.getHandlerName());
				Hashtable param = JobUtil.getParameters(info.batchId);
				mh.setParameters(addParameters(param, context.getProperties()));
				mh.setJobId(info.batchId);
				mh.setData(data.getBytes());
				data = new String(mh.getMessage());
			}
		} catch(Exception e) {
			throw new BatchJobException(ErrorCode.JOB_PROC_TASK_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_FAIL, task.getName(), ""+task.getSequence(), ""+task.getTaskType()), e);
		}
		
		String dbData = convert(stage, info, result, data, startTime, previousStart, proc, processed);
		
		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("converted["+data+" -> " + dbData+"]");
		
		TaskInfo taskInfo = new TaskInfo(stage, task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
		// The converted text goes out as SQL in a "job" request; a reported failure becomes
		// JOB_PROC_TASK_FAIL.
		taskInfo.setSQL(dbData);
		
		transmit(info.batchId, info.integrationServiceId, taskInfo);
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processTableTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");
	}
	private JobResult processTask(JobContext context, int stage, JobParameterRecord info, TaskList[] tasks, JobResult result, LogAction la, BatchJobStatus status, long start, long processed) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processTask(JobContext, int, BTCH_JOB_ID_MNG, TaskList, JobResult, LogAction, BatchJobStatus, long, long  )");

		int code = -1;
		String errorMessage = null;
		try {
			
			BatchJobStatusCache cache = new BatchJobStatusCache();
			if(stage == 0) {
				la.logDetail(_projectName,  LogAction.PRE_START_STRING, "JOB_MGR_TASK", 0, context.getRetryCount(), -1, null, false);
			} else {
				la.logDetail(_projectName,  LogAction.POST_START_STRING, "JOB_MGR_TASK", 0, context.getRetryCount(), -1, null, false);
			}

			// Both times start at the stage start. After each task they take that task's start and
			// end, so task i receives the times of task i−1 and the first task receives the stage
			// start.
			long previousStartTime = System.currentTimeMillis();
			long previousEndTime = System.currentTimeMillis();
			for(int i=0; i<tasks.length; i++) {
				if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("process task["+ tasks[i].getName() +"]");
				long beforeTime = System.currentTimeMillis();
				// Task types 0 to 5 each have a handler. An unknown type is logged and skipped,
				// but its step is still counted.
				switch(tasks[i].getTaskType()) {
				case 0 : 
					processTableTask(context, stage, info, tasks[i], result, previousStartTime, previousEndTime, start, processed);
					break;
				case 1 :
					processStoredProcedureTask(context, stage, info, tasks[i], result, previousStartTime, previousEndTime, start, processed);
					break;
				case 2 :
					processFileTask(context, stage, info, tasks[i], result, previousStartTime, previousEndTime, start, processed);
					break;
				case 3 : 
					processServiceTask(context, stage, info, tasks[i], result, previousStartTime, previousEndTime, start, processed);
					break;
				case 4 : 
					processTelnetTask(context, stage, info, tasks[i], result, previousStartTime, previousEndTime, start, processed);
					break;
				case 5 : 
					processCustomTask(context, stage, info, tasks[i], result, previousStartTime, previousEndTime, start, processed);
					break;
				default :
					DefaultLogger.logE("task type is unknown["+tasks[i].getTaskType()+"]");
					break;
				}
				previousStartTime = beforeTime;
				previousEndTime = System.currentTimeMillis();
				if(stage == 0) {
					// The pre or post step counter becomes i+1 after each task and is stored
					// through the status cache.
					status.setCurrentPreStep(i+1);
				} else if(stage == 1) {
					status.setCurrentPostStep(i+1);
				}
				cache.add(status);
			}
			// Success is set only after every task has run; the first exception stops the loop and
			// leaves the later tasks unrun.
			result.setSuccess(true);
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to execute task");
			result.setSuccess(false);
			result.setException(e);
			// Code and message are read back from the result, so they are whatever the result
			// already held; the exception is not examined.
			code = result.getErrorCode();
			errorMessage = result.getResultMessage();
			la.printStackTrace(errorMessage, e);
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("error code from batch result : " +code);
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("exception  from batch result : " +result.getException());
		} finally {
			// The stage-finish detail record is written whether the tasks succeeded or not.
			if(stage == 0) {
				la.logDetail(_projectName,  LogAction.PRE_FINISH_STRING, "JOB_MGR_TASK", 0, context.getRetryCount(), code, errorMessage, false);
			} else {
				la.logDetail(_projectName,  LogAction.POST_FINISH_STRING, "JOB_MGR_TASK", 0, context.getRetryCount(), code, errorMessage, false);
			}
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processTask(JobContext, int, BTCH_JOB_ID_MNG, TaskList, JobResult, LogAction, BatchJobStatus, long, long  )");

		return result;
	}
	
	private void processTelnetTask(JobContext context, int stage, JobParameterRecord info, TaskList task,JobResult result, long start, long previousStart, long proc, long processed) 
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.processTelnetTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");

		try {
			String data = convert(stage, info, result, task.getData(), start, previousStart, proc, processed);
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("create MessageHandler :" + task.getHandlerName());
			MessageHandler mh = null;
			if(task.getHandlerName() != null && task.getHandlerName().trim().length() > 0) {
				// When a handler is set, it rewrites the converted data before the data is sent.
				mh = (MessageHandler)ISMClassLoader.newInstance(task.getHandlerName());

				// data handler parameter
				Hashtable param = JobUtil.getParameters(info.batchId);
				mh.setParameters(addParameters(param, context.getProperties()));
				mh.setJobId(info.batchId);
				mh.setData(data.getBytes());
				data = new String(mh.getMessage());
			}
			
			TaskInfo taskInfo = new TaskInfo(stage, task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
			taskInfo.setMessage(data.getBytes());
			
			// With a handler, the handler judges the remote reply; without one, the reply's own
			// success flag decides.
			transmit(info, mh, taskInfo);
			
		} catch(BatchJobException bje) {
			throw bje;
		} catch(ISMException e) {
			throw new BatchJobException(e.getErrorCode(), e.toString(), e);
		} catch(Exception e) {
			throw new BatchJobException(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, task.getName(), ""+task.getSequence(), ""+task.getTaskType()), e);
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.processTelnetTask(int, BTCH_JOB_ID_MNG, TaskList, JobResult, long, long, long, long)");
		
	}
	
	private void registerJob(String key) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.registerJob(String)");
		
		Log4Jennifer.INFID(integrationserviceId);
		Log4Jennifer.GID(key);
		
		JobStatus st = null;
		// An existing entry is kept, so a cancel flag raised by cancelJob or preRegisterJob before
		// the job started still stops it at the first check.
		if((st = (JobStatus)currentJobs.get(key)) == null) {
			st = new JobStatus();
			st.setJobId(key);
			st.setCanceled(false);
			st.setLastupdated(System.currentTimeMillis());
			currentJobs.put(key, st);
			if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("register job " + key + " to local cache");
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.registerJob(String)");
	}
	
	/**
	 * 임시로 가져온 temp fetch 디렉토리 삭제
	 * @param saveDirectory : Temp Fetch 임시 디렉토리
	 */
	private void removeLocalFile(String saveDirectory) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.removeLocalFile(int, IntegrationService, String[], String)");
		
		if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("remove temporary files..");

		File file = new File(saveDirectory);
		// Contents are removed first, since File.delete does not remove a directory that still has
		// entries.
		removeLocalFile(file.listFiles());
		boolean ret = file.delete();
		if(!ret) {
			DefaultLogger.logW("failed remove directory : " + file.getAbsolutePath());
		} else {
			if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("remove directory : " + file.getAbsolutePath() + " ... " + ret);
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.removeLocalFile(int, IntegrationService, String[], String)");
	}
	private void removeLocalFile(File[] files) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.removeLocalFile(File[])");
		
		// Depth-first: a subdirectory is emptied before its own delete. A null listing, as
		// listFiles returns for a missing or unreadable directory, is skipped.
		for(int i=0; files != null && i<files.length; i++) {
			if(files[i].isDirectory()) {
				removeLocalFile(files[i].listFiles());
			}
			// A file that cannot be deleted only produces a warning, and the rest continue.
			boolean ret = files[i].delete();
			if(!ret) {
				DefaultLogger.logW("failed remove file : " + files[i].getAbsolutePath());
			} else {
				if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("remove file : " + files[i].getAbsolutePath() + " ... " + ret);
			}
		}

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.removeLocalFile(File[])");
	}
	
	private JobResult sendRequest(byte[] request)
	throws BatchJobException
	{
		// The whole round trip: serialize the Request, pass it to the subclass, and read the reply
		// back as a JobResult.
		return (JobResult) Utility.getObject(send(request));
	}
	
	private void sendStatus(String type) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.sendStatus(String)");

		// Example: with three registered jobs and type "[s]" the text is "[s]current running job =
		// 3".
		String status = type + "current running job = " + getRunningJobCount();
		StatusInfo.publish(_projectName, status);

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.sendStatus(String)");		
	}
	
	private void transmit(JobParameterRecord info, MessageHandler mh, TaskInfo taskInfo)
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.transmit(BTCH_JOB_ID_MNG, MessageHandler, TaskInfo)");
		
		byte[] result = transmitDirect(info.batchId, info.integrationServiceId, taskInfo);
		// A null reply is not checked at all. Otherwise the handler, if there is one, receives the
		// remote result message and decides success and the error code.
		if(result != null) {
			JobResult r = (JobResult)Utility.getObject(result);
			if(mh != null) {
				mh.setMessage(r.getResultMessage().getBytes());
				
				if(!mh.isSuccess()) {
					int code = mh.getErrorCode();
					throw new BatchJobException(code);
				}
			}  else {
				if(!r.isSuccess()) {
					int errorCode = r.getErrorCode();
					if(r.getException() != null) {
						throw new BatchJobException(errorCode, r.getException());
					} else {
						throw new BatchJobException(errorCode, r.getResultMessage());
					}
				}
			}
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.transmit(BTCH_JOB_ID_MNG, MessageHandler, TaskInfo)");
	}

	private void transmit(String jobID, String ruleID, TaskInfo taskInfo) 
	throws BatchJobException {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.transmit(String, String, TaskInfo)");
		
		byte[] result = transmitDirect(jobID, ruleID, taskInfo);
		// The reply is always checked; a failure becomes JOB_PROC_TASK_FAIL with the remote
		// exception as cause.
		JobResult r = (JobResult)Utility.getObject(result);
		if(!r.isSuccess()) {
			throw new BatchJobException(ErrorCode.JOB_PROC_TASK_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_FAIL, jobID), r.getException());
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT(" JobManager.transmit(String, String, TaskInfo)");
	}
	
	private byte[] transmitDirect(String jobID, String ruleID, TaskInfo taskInfo) 
	throws BatchJobException	
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.transmitDirect(String, String, TaskInfo)");
		
		// Three positional slots for the "job" request: job id, rule id and the TaskInfo carrying
		// the task's SQL, message or file names.
		Class cls[] = new Class[3];
		Object obj[] = new Object[3];
		
		cls[0] = String.class; obj[0] = jobID;
		cls[1] = String.class; obj[1] = ruleID;
		cls[2] = TaskInfo.class; obj[2] = taskInfo;
		
		Request request = new Request();
		request.setInterfaceName("job");
		request.setClazz(cls);
		request.setParams(obj);

		if(DefaultLogger.getLevel() >=DefaultLogger.NORMAL) DefaultLogger.logN("task[JobID="+jobID +"][RuleID="+ruleID +"][TASK " + taskInfo +"]");
		
		byte[] result = send(Utility.getBytes(request));
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.transmitDirect(String, String, TaskInfo)");

		return result;
	}

	private byte[] truncate(byte[] message, int size) {
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.truncate(byte[], int)");
		
		byte[] ret = null;
		// Arrays no longer than size are returned as they are. Example: a 5000-byte message with a
		// size of 4000 gives its first 4000 bytes.
		if(message.length <= size) {
			ret = message;
		} else {
			ret = new byte[size];
			System.arraycopy(message, 0, ret, 0, size);
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.truncate(byte[], int)");

		return ret;
	}
	/**
	 * 작업 대상 데이터 업데이트 요청
	 * @param ruleID : Integration Serive의 ID
	 * @param fileName : 작업 대상 파일명
	 * @param targetFilename : 대상 파일명
	 * @param index : 처리 순번
	 * @param jobIndex : 현재 작업 index
	 * @return 업데이트 결과
	 */
	private JobResult updateData(JobContext context, String ruleID, String fileName, String targetFilename, int index, int jobIndex) 
	throws BatchJobException
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.updateData(String, String, FileInfo[], String, int, int, long, int, int)");
		
		String jobID = context.getJobID();
		int retryCount = context.getRetryCount();
		long totalCount = context.getTotalCount();
		int oldJobIndex = context.getLastIndex();
		
		// Ten positional slots for "update": slot 3 is the processing sequence (always 0 from
		// processJob2), slot 6 the index stored before this run and slot 8 the file index now
		// being sent.
		Class cls[] = new Class[10];
		Object obj[] = new Object[10];
		
		cls[0] = String.class; obj[0] = jobID;
		cls[1] = String.class; obj[1] = ruleID;
		cls[2] = String.class; obj[2] = fileName;
		cls[3] = Integer.class; obj[3] = new Integer(index);
		cls[4] = Integer.class; obj[4] = new Integer(retryCount);
		cls[5] = Long.class; obj[5] = new Long(totalCount);
		cls[6] = Integer.class; obj[6] = new Integer(oldJobIndex);
		cls[7] = String.class; obj[7] = targetFilename;
		cls[8] = Integer.class; obj[8] = new Integer(jobIndex);
		cls[9] = Hashtable.class;
		try {
			obj[9] = addParameters(JobUtil.getParameters(jobID), context.getProperties());
		} catch (BatchException e) {
			throw new BatchJobException(e.getErrorCode());
		}
		
		Request request = new Request();
		request.setInterfaceName("update");
		request.setClazz(cls);
		request.setParams(obj);

		if(DefaultLogger.getLevel() >=DefaultLogger.VERBOSE) DefaultLogger.logV("update[JobID="+jobID +"][RuleID="+ruleID +"][Filename="+fileName 
				+"][ProcSeq="+index+"][Retry="+retryCount +"][Total="+totalCount+"][JobIndex="+oldJobIndex+"][TargetFilename="+targetFilename+"][CurIndex="+jobIndex+"]");
		
		JobResult result = sendRequest(Utility.getBytes(request));
		

		
		// An ISMException keeps its code; any other exception, or none, becomes
		// JOB_PROC_UPDATE_FAIL.
		if(!result.isSuccess()) {
			Exception e = result.getException();
			BatchJobException bje = null;
			if(e != null) {
				if(e instanceof ISMException) {
					bje = new BatchJobException(((ISMException)e).getErrorCode(), e.getMessage(), e);
				} else {
					bje = new BatchJobException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL), e);
				}
			} else {
				bje = new BatchJobException(ErrorCode.JOB_PROC_UPDATE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, jobID));
			}
			throw bje;
		}
		
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.updateData(String, String, FileInfo[], String, int, int, long, int, int)");
		return result;
	}
	
	
	private void updateJobResult(String jobID, boolean result, long totalCount, int jobIndex, String code, String message) 
	{
		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("> JobManager.updateJobResult(String, boolean, long, int, String, String)");

    	JobParameterRecord info = new JobParameterRecord();
    	// Event type 3 stores the end result. The status letter comes from _section and the code
    	// through getJobResultCode. The record is written to the database first and then cached
    	// for getJobResultCode's static counterpart, getJobResultCache.
    	info.eventType = 3;
    	info.isSuccess = getJobResultCode(code);
    	info.message = message;
    	info.errorCode = code;
    	
    	info.totalCount = totalCount;
    	info.targetIndex = jobIndex;
    	info.batchId = jobID;
    	BatchLogger logger = BatchLogger.getInstance();
    	logger.logToDB(info);
    	
    	addJobResultCache(info);		

		if(DefaultLogger.getLevel() >=DefaultLogger.TRACE) DefaultLogger.logT("< JobManager.updateJobResult(String, boolean, long, int, String, String)");
	}

	/**
	 * The subclass carries the serialized Request and returns the reply bytes. sendRequest expects
	 * bytes that Utility.getObject turns into a JobResult; transmit with a handler accepts a null
	 * reply.
	 */
	protected abstract byte[] send(byte[] request) throws BatchJobException;
}
