package com.galtetia.deferred.manager;

import com.galtetia.agent.deferred.DeferredJobStatus;
import com.galtetia.agent.deferred.Job;
import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.handler.TelnetResultInfo;
import com.galtetia.common.handler.TelnetTaskInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.Log4Jennifer;
import com.galtetia.common.mbean.ISMMBean;
import com.galtetia.common.task.CustomTaskHandler;
import com.galtetia.common.task.MessageHandler;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.common.task.TaskSocketClient;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.DateManager;
import com.galtetia.deferred.DeferredConstants;
import com.galtetia.deferred.SystemDateManager;
import com.galtetia.deferred.action.QueryError;
import com.galtetia.deferred.action.QueryResult;
import com.galtetia.deferred.action.UpdateResult;
import com.galtetia.deferred.action.db.DBTaskAction;
import com.galtetia.deferred.action.db.SPTaskAction;
import com.galtetia.deferred.action.db.SourceAction;
import com.galtetia.deferred.action.file.FileTaskAction;
import com.galtetia.deferred.action.telnet.TelnetTaskAction;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.logger.ErrorRecord;
import com.galtetia.deferred.logger.IDGenerator;
import com.galtetia.deferred.logger.LogRecord;
import com.galtetia.deferred.process.DefaultSequenceHandler;
import com.galtetia.deferred.process.EndValueGenerator;
import com.galtetia.deferred.process.MultiSequenceHandler;
import com.galtetia.deferred.process.RetryThread;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.deferred.routing.RoutingProcessor;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.log.commit.CommitTableDao;
import com.galtetia.log.commit.LogDeferredController;
import com.galtetia.log.commit.LogDeferredErrorController;
import com.galtetia.log.commit.SourceTableInfoController;
import com.galtetia.log.commit.TargetTableInfoController;
import com.galtetia.log.entity.deferred.COMMITTBL_H;
import com.galtetia.log.entity.deferred.LogDeferredError_H;
import com.galtetia.log.entity.deferred.LogDeferred_H;
import com.galtetia.log.entity.deferred.SourceTableInfo_H;
import com.galtetia.log.entity.deferred.TargetTableInfo_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.entity.task.TaskList;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract base for deferred jobs; subclasses store the job order, next sequence and next
 * interval, perform rollback, and build the routers and retry thread that the shared collect and
 * update logic calls.
 */
public abstract class DeferredManager {
	/**
	 * Process-wide count of collect calls across all instances; getAndIncrement returns the
	 * previous value, so the calls numbered 0, 100, 200 and so on each print a memory report
	 * together with the size of the job status table.
	 */
	private static AtomicLong collectCount = new AtomicLong(0);
	
	/**
	 * Resolves a DateManager by class name and returns the day after startBizDate in yyyyMMdd form
	 * as that manager computes it. A null or blank class name, or any failure to load or cast the
	 * class, falls back to SystemDateManager, so this method never fails on the class name itself.
	 * The instance method getBizDate(String) repeats this logic but takes the class name from the
	 * source service's DB configuration.
	 */
	public static String getBizDate(String dateManageClass, String startBizDate) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.getBizDate(String, String)");

		DateManager dm = null;

		if (dateManageClass == null || dateManageClass.trim().length() <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("DateManager class is not set. Default SystemDateManager will be used.");

			dm = new SystemDateManager();
		} else {
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("create a new DateManager object with a class name[" + dateManageClass + "]");
	
				// Class.forName plus newInstance needs a public no-argument constructor; a missing
				// class, an inaccessible constructor or a class that is not a DateManager all land
				// in the catch below.
				Class dateManager = Class.forName(dateManageClass);
				dm = (DateManager) dateManager.newInstance();
			} catch (Exception e) {
				DefaultLogger.logE(e,
						"failed to create DateManager. Default SystemDateManager will be used.");
				dm = new SystemDateManager();
			}
		}
		
		String nextBizDate = dm.next(startBizDate, "yyyyMMdd");

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.getBizDate(String, String)");

		return nextBizDate;
	}
	
	/**
	 * Reads the shared status entry for a key and returns null when registerJob or
	 * setJobStatusInterval never stored one; callers read .interval inside try blocks, so a null
	 * here ends up in their fallback to the rule's fetch interval.
	 */
	public static DeferredJobStatus getJob(String key) {
		return (DeferredJobStatus) DeferredManager._jobs.get(key);
	}

	/**
	 * Builds rootDir/jobId_serviceId and makes sure the directory exists; for root "/data", job
	 * "17" and service "S1" the result is the absolute form of "/data/17_S1". If a regular file
	 * already occupies that path, a sibling with the suffix "_D" is used instead. The returned
	 * absolute path is used by processFileTask to write task temporary files.
	 */
	public static String makeSaveDirectory(String rootDir, String jobId,
			String serviceId) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.makeSaveDirectory(String, String, String)");

		String saveDir = rootDir + "/" + jobId + "_" + serviceId;
		File f = new File(saveDir);

		if (f.exists() && !f.isDirectory()) {
			f = new File(saveDir + "_D");
		}

		// mkdirs returns false both when the directory already exists and when it could not be
		// created, so the "already exists" message covers both cases and the path is returned
		// either way; the log messages print saveDir even when the "_D" variant was chosen.
		boolean isNewDir = f.mkdirs();
		if (isNewDir) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.log("Created directory[" + saveDir + "]");
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("Directory[" + saveDir
						+ "] already exists. use that directory");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.makeSaveDirectory(String, String, String)");

		return f.getAbsolutePath();
	}
	
	/**
	 * Shared across all instances and created at most once by initMonitor when the notifier
	 * property is enabled.
	 */
	private static StatusMonitor monitor = null;
	/**
	 * Lazily created by registerJob when the monitor property is on; clearJob then reports the
	 * elapsed time and counts for each job key through it.
	 */
	protected static ISMMBean mbean = null;
	/**
	 * Status table keyed by integration service id, shared by every manager in the process;
	 * registerJob, clearJob and setJobStatusInterval write entries, and update and the result
	 * processors read the interval back from it.
	 */
	public static Hashtable _jobs = new Hashtable();

	/**
	 * Seconds used as the next fetch interval whenever the rule's fetch interval is zero or
	 * negative.
	 */
	public static final int DEFAULT_FETCH_INTERVAL = 30;
	
	/**
	 * Run identifier, not the integration service id: createLogRecord assigns it once from
	 * IDGenerator and reuses it for every log record this instance writes; processPostTask passes
	 * it as JOB_ID and processFileTask uses it in the save directory name. The local variables
	 * named jobId in collect and update shadow this field.
	 */
	private String jobId;
	private LogDeferredController log_hc = LogDeferredController.getInstance();
	private LogDeferredErrorController elog_hc = LogDeferredErrorController
			.getInstance();
	private SourceTableInfoController sourceTableStore = SourceTableInfoController.getInstance();
	/**
	 * Stop flag for the retry loop in requestX: getProxySystem and compareTargetSystems set it
	 * when no other system is left to try, and requestX resets it before each request.
	 */
	private boolean endReached = false;
	private TargetTableInfoController targetTableStore = TargetTableInfoController.getInstance();
	/**
	 * Per-unit commit rows used by concurrent updates to record which sequence ranges have been
	 * sent and committed.
	 */
	private CommitTableDao commitStore = new CommitTableDao();
	/**
	 * Set by processResultMoreDate to the collected result file so deleteTemporaryFiles can remove
	 * it after update.
	 */
	private String[] inputFileNames;
	/**
	 * Set only at the end of a successful scheduled update and cleared by skipCurrent; clearJob
	 * uses it to choose between reporting the total count and reporting a failure.
	 */
	private boolean updated = false;

	protected IntegrationService _interface;

	/**
	 * Named values sent with every collect and update request and substituted into post task data
	 * by convert; whole-table replacements come from extra parameters returned by the source or a
	 * target.
	 */
	protected Hashtable _params = new Hashtable();
	/**
	 * Router's active index after the last successful collect; updateOrder passes it to requestX
	 * as the order number for target requests.
	 */
	protected int domainIndex = 0;
	/**
	 * Paths of the collected file and of target output files gathered during collect and update;
	 * entry 0 is the input for the first service entity in a non-concurrent update, and
	 * deleteTemporaryFiles deletes every entry.
	 */
	protected ArrayList files = new ArrayList(); 
	/**
	 * Copied from the service template in init; switches collect to countConcurrentService and
	 * makes update split the range into units.
	 */
	protected boolean isConcurrentService = false;

	protected String projectName;
	protected QueryResult queryResult;
	protected RuleCacheManager ruleManager = null;
	/**
	 * Entities of the service template; index 0 is treated as the source, route target indices
	 * point into this array, and systemIDs is read with the same indices.
	 */
	protected ServiceEntity[] serviceEntities = null;
	protected ServiceTemplete serviceTemplate = null;
	
	protected Service sourceService = null;
	protected String[] systemIDs = null;
	protected int transactionTimeout = DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT;	

	/**
	 * Besides storing the project name, may start the process-wide StatusMonitor when the notifier
	 * property is enabled.
	 */
	public DeferredManager(String projectName) {
		this.projectName = projectName;
		initMonitor();
	}

	/**
	 * Removes commit rows in the given range for the date, so split no longer sees them as
	 * existing units and they are rebuilt on the next concurrent update.
	 */
	public void changeSequence(String date, String start, String end) {
		commitStore.removeCommits(date, start, end);
	}

	/**
	 * Marks the job as not running and stamps the current time. When the monitor bean exists, it
	 * reports the time since lastUpdated, which is the registerJob or previous clearJob time,
	 * together with either the collected total count after a successful update or a failure count
	 * of one. Exceptions are logged and swallowed so clearing never fails the caller.
	 */
	public void clearJob(String key) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.clearJob(String)");

		try {
			DeferredJobStatus job = (DeferredJobStatus) _jobs.get(key);
			if (job == null)
				job = new DeferredJobStatus();
			
			if (DeferredManager.mbean != null) {
				long before = job.lastUpdated.getTime();
				long after = System.currentTimeMillis();
				// updated is true only after update finished normally, and update can only run
				// after collect has set queryResult, so the total count read here comes from the
				// collect of the same run.
				if (updated) {
					DeferredManager.mbean.update(key, after - before, queryResult.getTotalCount(), 0L);
				} else {
					DeferredManager.mbean.update(key, after -before, 0L, 1L);
				}
			}

			job.isRunning = false;
			job.lastUpdated = new Date();
			_jobs.put(key, job);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to clear job from job status table");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.clearJob(String)");

	}

	/**
	 * Scheduled collect entry point. Non-concurrent services send a remote "collect" request to
	 * the source system and keep the returned QueryResult and file for update; concurrent services
	 * only compute the count and end value through countConcurrentService. The returned Job is
	 * _FAILED when routing fails or no rows were found, and _SUCCEEDED with the new end sequence
	 * otherwise, with its interval set for the next run.
	 */
	public Job collect(String sequence, String bizDate) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.collect(String, String)");
		// getAndIncrement returns the value before the increment, so the very first collect (count
		// 0) already prints the memory report.
		long threadCount = collectCount.getAndIncrement();
		if (threadCount % 100 == 0)
			Utility.printMemory(" count[" + threadCount + "] job[" + DeferredManager._jobs.size() + "]");
		// The integration service id; it shadows the run id field of the same name for the rest of
		// this method.
		String jobId = _interface.getId();
		String systemId = systemIDs[0];
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + jobId + "][received collect request for sequence=" + sequence + "/biz date="
					+ bizDate + ".");
		Job job = new Job();
		job.setJobId(jobId);
		job.setSequence(sequence);
		job.setBizDate(bizDate);

		// for initial collect, sequence value is null, set sequence value as 0
		if (sequence == null) {
			setNextSequence("0");
			// The Job keeps the null sequence set above until processResultMoreDate overwrites it
			// with the collected end sequence.
			sequence = "0";
		}

		if (isConcurrentService) {
			// No data is transferred here for concurrent services; the range is split and sent
			// unit by unit later in update.
			return countConcurrentService(job, sequence, bizDate);
		} else {
			// PROC_DT, SERVICE_ID and JOB_ORDER are written before the request so the source side
			// receives them in the parameter table.
			_params.put("PROC_DT", bizDate);
			_params.put("SERVICE_ID", jobId);
			_params.put("JOB_ORDER", getJobOrder() + "");
	
			long startTime = System.currentTimeMillis();
			// May move the persisted business date when no sequence init condition is configured
			// and bizDate differs from today; the request below still uses the bizDate passed in.
			initSequence(jobId, bizDate);

			DFDRouter router = makeRMIRouter();
			Request req = new Request();
			req.setInterfaceName("collect");

			// Created before routing so its start time marks the beginning of the collect; it is
			// written to the log table only when rows were found.
			LogDeferred_H col_log = createLogRecord(systemId, DeferredUtil.getStepCode(3), bizDate);

			// The class array must list the remote "collect" method's parameter types in the same
			// order as the values passed below; the fourth value, the end sequence, is null for a
			// scheduled collect, while the resend overload passes an explicit end value and an
			// extra Boolean.
			req.setClazz(new Class[] { java.lang.String.class,
					java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.util.Hashtable.class });
			req.setParams(new Object[] { jobId, sequence, bizDate, null,
					_params });

			byte[] result = null;
			try {
				// Source request (source=true, order -1); requestX may try proxy systems from
				// configuration before giving up.
				result = requestX(router, systemId, true, req, -1);
			} catch (DeferredException de) {
				// A routing failure is recorded in the error log and reported as a failed job
				// without touching the persisted sequence, date or interval.
				LogDeferredError_H errRecord = createErrorRecord(systemId);
				logError(errRecord, de);
				job.setResult(Job._FAILED);
				return job;
			}

			// Remembered so target update requests in updateOrder are sent with the same router
			// index.
			this.domainIndex = router.getActiveIndex();

			queryResult = (QueryResult) Utility.getObject(result);

			// A non-null table from the source replaces _params entirely, so PROC_DT, SERVICE_ID
			// and JOB_ORDER survive only if the source returned them.
			Hashtable extraParams = queryResult.getExtraParams();
			if (extraParams != null)
				_params = extraParams;
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("[" + jobId + "]extra parameters["
						+ _params + "]");
			// if total count is 0 or total count is less than 0, failure to
			// collect
			if (queryResult.getTotalCount() <= 0) {
				// No rows: processResultNoDate records query errors, deletes the result file, sets
				// the interval and may move to the next business date; it returns a failed job.
				job = processResultNoDate(job, bizDate);
			} else {
				// Rows found: the interval shrinks to one second when a full fetch came back, and
				// the job carries the end sequence as its next sequence.
				job = processResultMoreDate(job, bizDate);
				logCollect(col_log);

				// Kept so update can send files.get(0) to the first target and
				// deleteTemporaryFiles can remove it afterwards.
				files.add(queryResult.getFileName());
			}

			long endTime = System.currentTimeMillis();
			if (queryResult.getTotalCount() > 0) {
				DefaultLogger.logN("[" + _interface.getId()
						+ "] Collect finished." + " start sequence=["
						+ queryResult.getStartSequence() + "]" + "end sequence["
						+ queryResult.getEndSequence() + "]" + "total count=["
						+ queryResult.getTotalCount() + "]" + "elapsed=["
						+ (endTime - startTime) + "]ms");
			}

			return job;
		}
	}

	/**
	 * 자원 재전송에서만 사용
	 */
	public Job collect(String startValue, String endValue, String bizDate,
			String jobOrder) throws DeferredException {
		// Resend variant: the caller supplies both start and end values plus the job order, and a
		// Boolean(true) is appended to the request. Unlike the scheduled collect it does no
		// sequence initialisation, interval handling or business date changes. A successful result
		// sets the job sequence to the returned end sequence; an empty result only marks the job
		// failed.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.collect(String, String, String, String)");

		long threadCount = collectCount.getAndIncrement();
		if (threadCount % 100 == 0)
			Utility.printMemory(" count[" + threadCount + "] job[" + DeferredManager._jobs.size() + "]");
		
		String jobId = _interface.getId();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId()
					+ "] user resend, received collect request for sequence="
					+ startValue + "/biz date=" + bizDate + ".");

		// 잡 객체 생성 (JOBID/ 스타트 시퀀스/ 업무일자)

		Job job = new Job();
		job.setJobId(jobId);
		job.setSequence(startValue);
		job.setBizDate(bizDate);
		_params.put("PROC_DT", bizDate);
		_params.put("SERVICE_ID", jobId);
		_params.put("JOB_ORDER", jobOrder);

		// 리퀘스트 만들고 라우팅 호출

		String systemId = systemIDs[0];
		long startTime = System.currentTimeMillis();
		DFDRouter router = makeRMIRouter();
		Request req = new Request();
		req.setInterfaceName("collect");
		req.setClazz(new Class[] { java.lang.String.class,
				java.lang.String.class, java.lang.String.class,
				java.lang.String.class, java.util.Hashtable.class,
				java.lang.Boolean.class });
		// Six values matching the six classes above; the trailing Boolean(true) is the extra
		// argument this overload adds to the remote call.
		req.setParams(new Object[] { jobId, startValue, bizDate, endValue,
				_params, new Boolean(true) });

		byte[] result = null;
		// Created before routing so the start time covers the whole remote call.
		LogDeferred_H col_log = createLogRecord(systemId, DeferredUtil.getStepCode(3), bizDate);
		
		try {
			result = requestX(router, systemId, true, req, -1);
		} catch (DeferredException de) {
			LogDeferredError_H errRecord = createErrorRecord(systemId);
			logError(errRecord, de);
			job.setResult(Job._FAILED);
			return job;
		}

		// Same bookkeeping as the scheduled collect so a following update uses the same router
		// index.
		this.domainIndex = router.getActiveIndex();
		
		queryResult = (QueryResult) Utility.getObject(result);

		Hashtable extraParams = queryResult.getExtraParams();
		if (extraParams != null)
			_params = extraParams;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("[" + _interface.getId() + "] extra parameters["
					+ _params + "]");
		// if total count is 0 or total count is less than 0, failure to
		// collect
		if (queryResult.getTotalCount() <= 0) {
			// An empty result neither deletes the result file nor changes the persisted sequence
			// or date, unlike processResultNoDate in the scheduled path.
			job.setResult(Job._FAILED);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] Result count [" + queryResult.getTotalCount()
						+ "]");
			logCollect(col_log);
			files.add(queryResult.getFileName());
			job.setSequence(queryResult.getEndSequence());
			job.setResult(Job._SUCCEEDED);
		}

		long endTime = System.currentTimeMillis();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId() + "] Collect finished."
					+ " start sequence=[" + queryResult.getStartSequence() + "]"
					+ "end sequence[" + queryResult.getEndSequence() + "]"
					+ "total count=[" + queryResult.getTotalCount() + "]"
					+ "elapsed=[" + (endTime - startTime) + "]ms");

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.collect(String, String, String, String)");
		return job;

	}

	/**
	 * Reads the property deferred.custom.<serviceId>.initvalue; a missing, empty or
	 * whitespace-only value yields null, otherwise the value is returned untrimmed.
	 */
	public String getCustomInitValueExists(String serviceId) {
		String initValue = Common.getProperty("deferred.custom."
				+ serviceId + ".initvalue");
		if (initValue != null && initValue.trim().length() > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] custom init value assigned " + initValue);
		} else {
			initValue = null;
		}
		return initValue;
	}

	public abstract int getJobOrder();

	public int getTotalCount() {
		// -1 signals that no collect has produced a result in this instance yet.
		int totalCount = -1;
		if (queryResult != null)
			totalCount = queryResult.getTotalCount();

		return totalCount;
	}

	/**
	 * Must run before collect or update: loads the integration service, throws a DeferredException
	 * when it is not a deferred rule, and fills systemIDs, the service template, the concurrency
	 * flag, the service entities and the source service from entity 0. The rule cache is looked up
	 * once and reused on later calls.
	 */
	public void init(String serviceId) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.init(String)");
		Log4Jennifer.INFID(serviceId);
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("Start job for Interface ["
					+ serviceId + "]");

		if (ruleManager == null)
			ruleManager = RuleCacheManager.getInstance(projectName);

		_interface = ruleManager.getIntegrationService(serviceId);

		// Runs before systemIDs is assigned, which is why checkDeferredInterface reads the system
		// ids from the rule directly.
		checkDeferredInterface();

		systemIDs = _interface.getSystemIds();

		String ServiceTempleteId = _interface.getServiceTempleteId();

		serviceTemplate = ruleManager.getServiceTemplete(ServiceTempleteId);

		isConcurrentService = serviceTemplate.isConcurrent();

		serviceEntities = serviceTemplate.getServices();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("[" + _interface.getId()
					+ "] source service id "
					+ serviceEntities[0].getServiceId());

		// The source service's DB configuration provides the DateManager class used by the
		// instance getBizDate, so that method depends on this assignment.
		sourceService = ruleManager.getService(serviceEntities[0].getServiceId());
		// Falls back to DEFAULT_TRANSACTION_TIMEOUT when the property is absent.
		transactionTimeout = Common.getPropertyInt("deferred.transactiontimeout", DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.init(String)");
	}

	/**
	 * Marks the job as running in the shared status table and stamps the time that clearJob later
	 * uses to compute elapsed time. When deferred.monitor.on is true, the shared monitor bean is
	 * created and registered on first use and the key is added to it.
	 */
	public void registerJob(String key) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.registerJob(String)");

		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("deferred job register - " + key);
			DeferredJobStatus job = (DeferredJobStatus) _jobs.get(key);
			if (job == null)
				job = new DeferredJobStatus();
			job.isRunning = true;
			job.lastUpdated = new Date();
			_jobs.put(key, job);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to register job to job status table");
		}

		if (Common.getPropertyBoolean("deferred.monitor.on")) {
			if (DeferredManager.mbean == null) {
				DeferredManager.mbean = new ISMMBean(this.getClass().getName());
				DeferredManager.mbean.register();
			}
			DeferredManager.mbean.add(key, 2);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.registerJob(String)");

	}

	public abstract void setJobOrder(int _jobOrderNo);

	/**
	 * Stores the interval chosen for the next run and marks the job running; update,
	 * processResultMoreDate and processResultNoDate read this value back with getJob to set the
	 * Job's interval.
	 */
	public void setJobStatusInterval(String key, int value) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.setJobStatusInterval(String, int)");

		try {
			DeferredJobStatus job = (DeferredJobStatus) _jobs.get(key);
			if (job == null)
				job = new DeferredJobStatus();
			job.isRunning = true;
			job.interval = value;
			_jobs.put(key, job);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to register job to job status table");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.setJobStatusInterval(String, int)");

	}

	/**
	 * Sends the collected data to the targets by walking the template graph. For the current
	 * entity, every route is sent in turn; afterwards the last route's target becomes the current
	 * entity, and the walk ends at an entity without routes. Example: entity 0 routes to 1 and 2,
	 * entity 2 routes to 3 and entity 3 has none, so targets 1, 2 and 3 are updated and entity 1's
	 * own routes are not followed. A successful scheduled run then runs the post task
	 * (non-concurrent only), advances the sequence and logs completion.
	 */
	public Job update(short seqInitType, String procDate, Object data, boolean userSend, String jobOrder)
			throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.update(short, String, Object, boolean, String)");

		String jobId = _interface.getId();

		Job job = new Job();
		job.setJobId(_interface.getId());
		// Requires queryResult from a prior collect; the job starts with the collected end
		// sequence.
		job.setSequence(queryResult.getEndSequence());
		boolean cmdAsync = false;
		Request req = new Request();

		req.setInterfaceName("update");
		req.setClazz(new Class[] { java.lang.String.class,
				java.lang.String[].class, // output files
				java.lang.Integer.TYPE,
				LogRecord.class,
				ErrorRecord.class,
				java.lang.String.class, java.lang.Boolean.TYPE, // async
				java.lang.String.class, java.lang.String.class,
				java.lang.Integer.TYPE, java.lang.Integer.TYPE,
				java.util.Hashtable.class, java.lang.Boolean.class });

		// Sent to the targets and read back by convert if tasks refer to USER_SEND.
		_params.put("USER_SEND", new Boolean(userSend));

		// Becomes false once any target goes through the queue router, and then the local
		// temporary files are not deleted at the end of this method.
		boolean isLocalData = true;
		ServiceRoute[] serviceRoutes = null;
		int currentServiceEntityIndex = 0;
		// get service entity from index.. 0
		// get service route count from entity
		// execute from routes.
		String outputFileNames[] = new String[serviceEntities.length];

		if (!isConcurrentService) {
			// The file collected by collect is the input of entity 0; concurrent services leave
			// this slot null and send per-unit ranges instead.
			outputFileNames[0] = (String) files.get(0); // service entity index
		}

		// Overall completion record with app id "COMPLETE" and step "F"; non-concurrent runs fill
		// its counts from the last target and write it through logComplete.
		LogDeferred_H update_log = createLogRecord("COMPLETE", "F", procDate);

		while (true) {
			serviceRoutes = serviceEntities[currentServiceEntityIndex].getServiceRoutes();

			// An entity with no routes ends the walk through the break below.
			if (serviceRoutes != null && serviceRoutes.length > 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("["
							+ _interface.getId()
							+ "] current service entity index : "
							+ currentServiceEntityIndex
							+ " service route count = "
							+ serviceRoutes.length);

					for (int i = 0; i < outputFileNames.length; i++) {
						DefaultLogger
								.logV("["
										+ _interface.getId()
										+ "] out file name [" + i + "]"
										+ outputFileNames[i]);
					}
				}

				// Declared outside the loop so the last route's target index survives it and
				// selects the next entity.
				int tid = 0;
				for (int i = 0; i < serviceRoutes.length; ++i) {
					tid = serviceRoutes[i].getTargetServiceIndex();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger
								.logN("["
										+ _interface.getId()
										+ "] target service entity index ["
										+ tid + "]");
					ServiceEntity se = serviceEntities[tid];
	
					// systemIDs is indexed like serviceEntities, so the target's system id comes
					// from the same index.
					String targetSystemId = systemIDs[tid];
					Service service = null;
					String targetServiceId = se.getServiceId();
					try {
						service = ruleManager.getService(targetServiceId);
					} catch (RuleInterfaceException e) {
						throw new DeferredException(e.getErrorCode(),
								"failed to get target service info["
										+ targetServiceId + "]", e);
					}
	
					// Once a type 2 service is seen, cmdAsync stays true for every later route in
					// this update because it is never reset.
					if (service.getServiceType() == 2)
						cmdAsync = true;
	
					// Per-target log record whose step code comes from the service's CRUD type for
					// DB services, or getStepCode(0) otherwise; updateOrder fills its counts from
					// the target's reply.
					LogDeferred_H req_log = createLogRecord(targetSystemId,
							getTargetType(service, cmdAsync), procDate);
	
					if (queryResult != null) {
						req_log.setEndValue(queryResult.getEndSequence());
						req_log.setStartValue(queryResult.getStartSequence());
					}
	
					LogDeferredError_H errRecord = null;
					DFDRouter router = null;
	
					// Sync types 0 and 2 use the router from makeRMIRouter and every other type
					// uses the queue router. A concurrent service whose collect passed
					// isCorrectServiceEntity has only sync type 1 entities, so its targets take
					// the queue branch.
					if (se.getSyncType() == 0
							|| se.getSyncType() == 2) { // normal
																			// sync
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
							DefaultLogger
									.logN("["
											+ _interface.getId()
											+ "] target interface type is sync["
											+ se.getSyncType() + "]");
						router = makeRMIRouter();
	
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							if (router != null)
								DefaultLogger
										.logV("["
												+ _interface.getId()
												+ "] router class is  "
												+ router.getClass().getName());
							else
								DefaultLogger
										.logV("["
												+ _interface.getId()
												+ "] router class is  null");
						}
					} else { // queue
						router = makeQueueRouter();
						isLocalData = false;
					}
	
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger
								.logV("["
										+ _interface.getId()
										+ "] integration service is concurrent type ? "
										+ isConcurrentService);
	
					// Created before the call so its start time marks when this target's update
					// began.
					errRecord = createErrorRecord(targetSystemId);
	
					// if route type is concurrent, split into units and
					// update them through the routing processor.
					if (isConcurrentService) {
						// Concurrent update: split turns the collected range into units, and
						// updateConcurrent sends each one through the routing processor and waits
						// until the commit table shows every unit.
						RoutingProcessor proc = new RoutingProcessor(router,
								targetSystemId, req, getWorkerCount(targetSystemId));
	
						String procDate0 = procDate;
	
						ProcessInfo[] units = split(targetSystemId, procDate0);
						proc = updateConcurrent(proc, units, procDate0, job, cmdAsync, req, outputFileNames, tid,
										req_log, errRecord, currentServiceEntityIndex, i, userSend, jobOrder);
	
						// A failed processor is turned into a DeferredException, rethrowing its
						// own exception when it already is one and wrapping anything else.
						if (!proc.isSucceeded2()) {
							Exception e = proc.getException();
							if (e != null) {
								if (e instanceof DeferredException)
									throw (DeferredException) e;
								else
									throw new DeferredException(
											ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
											"failed to update target["
													+ tid + "]", e);
							} else {
								throw new DeferredException(
										ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
										"failed to update target[" + tid + "]");
							}
						}

					} else {
						// Carries the service id, the output file array, the target index, the log
						// and error records, the date, the async flag, the collected sequence
						// range, a timestamp, the current entity index, the route index, _params
						// and the user send flag.
						req.setParams(new Object[] { _interface.getId(),
								outputFileNames, new Integer(tid), req_log,
								errRecord, procDate, new Boolean(cmdAsync),
								queryResult.getStartSequence(),
								queryResult.getEndSequence(),
								new Long(System.currentTimeMillis()),
								new Integer(currentServiceEntityIndex),
								new Integer(i), _params, new Boolean(userSend) });
	
						// add action for update
						try {
							// Remote target failures do not throw here: updateOrder logs them,
							// rolls back and marks the job failed, and returns a null file name.
							String fileName = updateOrder(router, targetSystemId, req, job, req_log);
							if (fileName != null)
								outputFileNames[tid] = fileName;
	
						} catch (Exception e) {
							if (e instanceof DeferredException) {
								throw (DeferredException) e;
							} else {
								throw new DeferredException(
										ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
										"failed to update target[" + tid + "]", e);
							}
						}
						// update result
						update_log.setTotalCount(req_log.getTotalCount());
						// Success and job success counts are both taken from the target's total
						// count, with failures and skips set to zero; logComplete later overwrites
						// total, success and job success with the collected total count.
						update_log.setSuccessCount(req_log.getTotalCount());
						update_log.setFailureCount(0);
						update_log.setJobSuccessCount(req_log.getTotalCount());
						update_log.setJobSkipCount(0);
						update_log.setJobFailureCount(0);
					}
				}

				// continue with the last target service entity
				currentServiceEntityIndex = tid;
				continue;
			}

			break;
		}

		// Skipped when any target used the queue router, so those files stay on disk after this
		// method.
		if (isLocalData) {
			deleteTemporaryFiles(null);
		}

		// A target step that failed leaves _FAILED on the job; returning here skips the post task,
		// the sequence advance and the updated flag.
		if (job.getResult() == Job._FAILED)
			return job;

		// Concurrent services run their post task per unit in checkAsyncResult, or in
		// updateConcurrent when there were no units and the end was reached.
		if (!this.isConcurrentService) {
			processPostTask(null);
		}

		// A user resend finishes here without advancing the persisted sequence, business date or
		// interval.
		if (userSend) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] user resend job finished.");

			job.setResult(Job._SUCCEEDED);
			if (!isConcurrentService) {
				logComplete(update_log);
			}
			return job;
		}

		// Advances the persisted next sequence and possibly the business date according to the
		// sequence init condition.
		processSequenceInit(seqInitType, jobId, procDate);

		// getJob returns null for an unregistered key, which makes jobStat.interval throw and
		// falls back to the rule's fetch interval.
		try {
			DeferredJobStatus jobStat = getJob(job.getJobId());
			job.setInterval(jobStat.interval);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to set job interval for "
					+ job.getJobId() + ". use rule value");
			try {
				job.setInterval(_interface.getDeferredSvc().getFetchInterval());
			} catch (Exception e1) {
				DefaultLogger.logE(e1, "other exception during setting job interval");
			}
		}

		// Makes the next clearJob report the collected total count instead of a failure.
		this.updated = true;

		if (!isConcurrentService) {
			logComplete(update_log);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.update(short, String, Object, boolean, String)");

		return job;
	}

	/**
	 * Appends "&EXCLUDEVALUE=<value>" to the parameter string. The rule's exclude value is used
	 * when it is not null; otherwise the deferred.exclude.value property is read. Any non-null
	 * value is appended, even an empty one. Example: contents "DATE=x&STARTSEQ=5" with rule value
	 * "X9" becomes "DATE=x&STARTSEQ=5&EXCLUDEVALUE=X9".
	 */
	private String addExcludeValue(String integrationServiceId, String contents) throws RuleInterfaceException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.addExcludeValue(String, String)");
		
		IntegrationService iSvc = ruleManager.getIntegrationService(integrationServiceId);
		String value = iSvc.getDeferredSvc().getExcludeValue();
		if (value == null) {
			value = Common.getProperty("deferred.exclude.value");
			if (value != null && value.length() > 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() + "] exclude value in property file [" + value + "]");
				
			}
		} else if (value != null && value.length() > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] exclude value is defined in rule [" + value + "]");
		}
		
		if (value != null)
			contents = contents + "&EXCLUDEVALUE=" + value;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.addExcludeValue(String, String) - " + contents);
		return contents;
	}

	
	/**
	 * Applies only when ignoreOrder is true: it asks commitStore.findIncomplete with a row marked
	 * completed for this date, service and range, and any row it returns makes the unit count as
	 * already processed. When order is kept this check never skips a unit.
	 */
	private boolean alreadyProcessed(String procDate, String start, String end) {
		boolean ignoreOrder = ignoreOrder();

		if (ignoreOrder) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] check if current unit "
						+ "is already processed - " + start + "-" + end);

			COMMITTBL_H row = new COMMITTBL_H();
			row.setProcDate(procDate);
			row.setStartSequence(start);
			row.setServiceId(_interface.getId());
			row.setEndSequence(end);
			row.setIsCompleted(true);
			COMMITTBL_H foundRow = commitStore.findIncomplete(row);

			if (foundRow != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] current unit is already processed. "
							+ "skip current unit - " + start + "-" + end);
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the persisted business date to the one after procDate and resets the job order to 0;
	 * setNextBizDate already resets the order too.
	 */
	private void changeBizDate(String key, String procDate)
			throws DeferredException {
		setNextBizDate(key, getBizDate(procDate));
		setJobOrder(0);
	}

	/**
	 * Polls the commit table every 100 ms until the first and the last unit have rows and then
	 * until every unit's row is found, returning false if the deadline passes first. Once every
	 * row is present, it fills _params per unit, runs the post task for units whose task is not
	 * completed when order is kept, and writes one completion log per unit. Empty or null units
	 * return true at once. The deadline is WAIT_TIMEOUT, or the per-service committimeout property
	 * (default NOORDER_WAIT_TIMEOUT) when order is ignored.
	 */
	private boolean checkAsyncResult(ProcessInfo[] units, String procDate,
			LogDeferred_H resultLogRecord, int tid, boolean userSend,
			String JobOrder) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.checkAsyncResult(Unit[], String, LogDeferred_H int, boolean, String)");

		long startTime = System.currentTimeMillis();
		if (units != null && units.length > 0) {
			boolean ignoreOrder = ignoreOrder();
			long timeout = System.currentTimeMillis()
					+ DeferredConstants.WAIT_TIMEOUT;

			COMMITTBL_H firstRow = new COMMITTBL_H();
			firstRow.setProcDate(procDate);
			firstRow.setServiceId(_interface.getId());
			// The first and last probe rows carry only the date, service id and end value; the
			// unit rows below also carry the start value.
			firstRow.setEndSequence(units[0].text);

			COMMITTBL_H lastRow = new COMMITTBL_H();
			lastRow.setProcDate(procDate);
			lastRow.setServiceId(_interface.getId());
			lastRow.setEndSequence(units[units.length - 1].text);

			COMMITTBL_H[] unitRows = new COMMITTBL_H[units.length];
			for (int i = 0; units != null && i < units.length; i++) {
				unitRows[i] = new COMMITTBL_H();
				unitRows[i].setProcDate(procDate);
				unitRows[i].setServiceId(_interface.getId());
				unitRows[i].setStartSequence(units[i].label);
				unitRows[i].setEndSequence(units[i].text);
			}

			if (ignoreOrder) {
				int waitTimeout = Common.getPropertyInt(
						"deferred.multisequence." + _interface.getId()
								+ ".committimeout",
						DeferredConstants.NOORDER_WAIT_TIMEOUT);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] wait timeout : " + waitTimeout + " ms");
				// Replaces the default deadline with the per-service timeout counted from now.
				timeout = System.currentTimeMillis() + waitTimeout;
			}

			while (true) {

				if (System.currentTimeMillis() >= timeout) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
								+ "] async job not finished until timeout." + "["
								+ firstRow.getStartSequence() + " to "
								+ lastRow.getEndSequence() + "]");

					return false;
				}

				// The first unit must show up before anything else is checked, then the last; each
				// miss sleeps 100 ms and restarts the loop.
				int firstCnt = commitStore.countByCommit(firstRow);
				if (firstCnt <= 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("[" + _interface.getId()
								+ "] start unit is not finished["
								+ firstRow.getEndSequence() + "]");
					Thread.sleep(100);
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("[" + _interface.getId()
								+ "] ignore order is false . wait until timeout [" + firstRow.getEndSequence() + "]");
					continue;
				} 

				int lastCnt = commitStore.countByCommit(lastRow);
				if (lastCnt <= 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("[" + _interface.getId()
								+ "] end unit is not finished["
								+ lastRow.getEndSequence() + "]");
					Thread.sleep(100);
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("[" + _interface.getId()
								+ "] ignore order is false . wait until timeout [" + firstRow.getEndSequence() + "]");
					continue;
				} 

				boolean wait = true;
				// Allocated fresh on every pass, so each pass queries the units again from index
				// 0.
				COMMITTBL_H[] resultRows = new COMMITTBL_H[unitRows.length];
				
				for (int i = 0; i < unitRows.length; i++) {// fill resultRows[]
					if (resultRows[i] != null) {
						continue;
					}

					// The scan stops at the first unit without a row and sets wait false, so the
					// outer loop sleeps 100 ms and starts over.
					resultRows[i] = commitStore.findIncomplete(unitRows[i]);

					if (resultRows[i] == null) {
						wait = false;
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							DefaultLogger.logV("[" + _interface.getId() + "] "
									+ unitRows[i].getEndSequence()
									+ " is not committed");
						if (!ignoreOrder) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
								DefaultLogger.logV("[" + _interface.getId() + "] "
										+ unitRows[i].getEndSequence()
										+ " is null. and order is defined. continue..");
						}
						break;
					}
				}

				if (!wait) {
					Thread.sleep(100);
					continue;
				}

				// 모든 결과가 존재하는 경우에는 결과를 최종 표시할 LogDeferred_H 를 구성한다.
				for (int i = 0; wait && i < resultRows.length
						&& resultRows[i] != null; i++) {
					// Per-unit substitution values for the post task: table names, the target file
					// name and size, the returned sequence range and the real row count.
					String srcTableName = resultRows[i].getSourceTableName();
					String tgtTableName = resultRows[i].getTargetTableName();
					String tgtFileName = resultRows[i].getTargetFileName();
					String fileName = null;
					String fileSize = null;
					if (tgtFileName != null) {
						// The stored target file name has the form "name,size"; "out.dat,2048"
						// gives TGT_FILE_NAME "out.dat" and FILE_SIZE "2048", and a value without
						// a comma gives FILE_SIZE "0".
						String[] filename = tgtFileName.split(",");
						if (filename.length > 0) {
							fileName = filename[0];
						}
						if (filename.length > 1) {
							fileSize = filename[1];
						}
					}

					// The R-prefixed start and end values replace the unit's own range when the
					// commit row has them.
					String startSequence = resultRows[i].getRstartSequence();
					if (startSequence == null)
						startSequence = resultRows[i].getStartSequence();
					String endSequence = resultRows[i].getRendSequence();
					if (endSequence == null)
						endSequence = resultRows[i].getEndSequence();
					String realCount = String.valueOf(resultRows[i].getRealCount());

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId() + "]"
								+ " set real count " + realCount);

					_params.put("SRC_TABLE_NAME", srcTableName==null?"":srcTableName);
					_params.put("TGT_TABLE_NAME", tgtTableName==null?"":tgtTableName);
					_params.put("TGT_FILE_NAME", fileName==null?"":fileName);
					_params.put("FILE_SIZE", fileSize==null?"0":fileSize);
					_params.put("START_SEQ", startSequence);
					_params.put("END_SEQ", endSequence);
					_params.put("DATA_COUNT", realCount);

					int _jobOrderNo = 0;
					if (JobOrder != null) {
						try {
							_jobOrderNo = Integer.parseInt(JobOrder.trim());
						} catch (Exception e) {
							DefaultLogger.logE(e,
									"failed to get job order from input parameter["
											+ JobOrder + "]");
						}
					} else {
						// Without a caller order, orders are counted back from the current one; if
						// getJobOrder returns 10 and there are 3 units, units 0, 1 and 2 get
						// orders 8, 9 and 10.
						_jobOrderNo = getJobOrder() - unitRows.length + i
								+ 1;
					}

					_params.put("JOB_ORDER", _jobOrderNo + "");
					// Per-unit post tasks always see END_REACHED false, unlike processPostTask,
					// which passes the query result's flag.
					_params.put("END_REACHED", new Boolean(false));

					if (!resultRows[i].isTaskCompleted()) {
						String postTaskId = this._interface
								.getDeferredSvc().getPostTaskId();

						// The post task runs per unit only when order is kept and the rule names a
						// task; afterwards the row's job status is set to "T" in the commit table.
						if (!ignoreOrder && postTaskId != null
								&& postTaskId.trim().length() > 0) {
							// process task
							try {
								Task task = ruleManager
										.getTask(postTaskId);
								processTask(task.getTasks(), _params);

								// 작업 상태 업데이트
								resultRows[i].setJobStatus("T");
								commitStore.updateJobStatus(resultRows[i]);
							} catch (Exception e) {
								DefaultLogger.logE(e,
										"failed to process task");
								if (e instanceof DeferredException)
									throw (DeferredException) e;
								else
									throw new DeferredException(
											ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
											"failed to process task "
													+ e.getMessage(), e);
							}

						}
						// realCount came from String.valueOf of the row's real count, so parsing
						// it back cannot fail.
						int rowCount = Integer.parseInt(realCount);

						// resultLogRecord is the caller's per-target record and is overwritten for
						// every unit, so it ends up holding the last unit's values.
						resultLogRecord.setStartValue(startSequence);
						resultLogRecord.setEndValue(endSequence);
						resultLogRecord.setStartTime(Utility.getFormattedDate(
								"yyyyMMddHHmmssSSS", new Date(startTime)));
						resultLogRecord.setEndTime(resultRows[i]
								.getLastUpdated());

						resultLogRecord.setTotalCount(rowCount);
						resultLogRecord.setSuccessCount(rowCount);
						resultLogRecord.setJobSuccessCount(rowCount);

						// A separate "COMPLETE"/"F" record per unit is written immediately, using
						// the unit's own start and end values rather than the returned ones.
						LogDeferred_H row_resultLogRecord = createLogRecord(
								"COMPLETE", "F", resultRows[i].getProcDate());
						row_resultLogRecord.setStartTime(resultLogRecord
								.getStartTime());
						row_resultLogRecord.setStartValue(resultRows[i]
								.getStartSequence());
						row_resultLogRecord.setEndValue(resultRows[i]
								.getEndSequence());
						row_resultLogRecord.setTotalCount(resultRows[i]
								.getRealCount());
						row_resultLogRecord.setSuccessCount(resultRows[i]
								.getRealCount());
						row_resultLogRecord.setFailureCount(0);
						row_resultLogRecord.setJobSuccessCount(resultRows[i]
								.getRealCount());
						row_resultLogRecord.setJobFailureCount(0);
						row_resultLogRecord.setJobSkipCount(0);
						row_resultLogRecord.setEndTime(Utility.getFormattedDate(
								"yyyyMMddHHmmssSSS", new Date()));
						this.log_hc.add(row_resultLogRecord);

						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
							DefaultLogger.logN("[" + _interface.getId()
									+ "] log update result " + "start "
									+ startSequence + ", end = " + endSequence
									+ ", total = "
									+ resultLogRecord.getTotalCount()
									+ ", success = "
									+ resultLogRecord.getSuccessCount());

					}
				}

				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger
							.logT("< DeferredManager.checkAsyncResult(Unit[], String, LogDeferred_H int, boolean, String)");
				// Reached only after every unit row was found, since a missing row loops back
				// above.
				if (wait) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
								+ "] all rows finished. return true");
					return true;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * Rejects rules whose integration type is not deferred: an error record is written against the
	 * first system id and a DFD_INVALID_RULE exception is thrown, which stops init.
	 */
	private void checkDeferredInterface() throws DeferredException{
	    if(_interface.getIntegrationType() != Constants.DEFERRED_INF) {
			logError(createErrorRecord(_interface.getSystemIds()[0]), new Exception("rule is not deferred type"));
			throw new DeferredException(ErrorCode.DFD_INVALID_RULE, "rule is not deferred type");
		}
	}

	/**
	 * Picks one candidate not yet tried and returns its index in allCandidates. The choice is the
	 * current time in milliseconds modulo the number of untried candidates. When fewer than two
	 * untried candidates remain, endReached is set so requestX will not retry after this attempt.
	 * Example: candidates P1,P2,P3 with P2 tried give untried indices [0,2]; an odd millisecond
	 * value selects index 2 (P3).
	 */
	private int compareTargetSystems(String[] allCandidates,
			String[] alreadyTestedCandidates) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.compareTargetSystems(String[], String[])");

		// Sized as all minus tried, which matches the number of untried entries when every tried
		// name is one of the candidates and names are distinct.
		int[] indices = new int[allCandidates.length
				- alreadyTestedCandidates.length];
		int index = 0;
		for (int i = 0; i < allCandidates.length; i++) {
			boolean found = false;
			for (int j = 0; j < alreadyTestedCandidates.length; j++) {
				if (allCandidates[i].equals(alreadyTestedCandidates[j])) {
					found = true;
				}
			}

			if (!found) {
				indices[index++] = i;
			
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
					DefaultLogger.logV(
							"["+_interface.getId()+"] "+allCandidates[i] + " is included in the target list");
				}
			}
		}

		if (indices.length < 2) {
			endReached = true;
		}

		long time = System.currentTimeMillis();
		int selected = (int) (time % indices.length);
		
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
			DefaultLogger.logN("["+_interface.getId()+"] return " + allCandidates[indices[selected]]+" from "
				+ selected + "/" + indices.length);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.compareTargetSystems(String[], String[])");

		return indices[selected];
	}

	/**
	 * Substitutes every _params entry into the message with DbTaskUtil.replaceMarkers, then
	 * applies defaults for SERVICE_ID, PROC_DT as today's date and, only when params lacks
	 * JOB_ORDER, the current job order, and finally expands converter expressions. Params are
	 * applied before the defaults, so a PROC_DT parameter holding the business date is substituted
	 * before the today's-date default.
	 */
	private String convert(Hashtable params, String message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.convert(Hashtable, String, long, long)");

		// Keys are cast to String in the replace call, so every key of the table must be a String.
		Enumeration e = params.keys();
		while (e.hasMoreElements()) {
			Object name = e.nextElement();
			Object _v = params.get(name);
			String value = "";
			if (_v != null) {
				value = _v.toString();
			}
			message = DbTaskUtil.replaceMarkers(message, (String) name, value);
		}
		String org = message;
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("[" + _interface.getId()
					+ "] input message for convert[" + org + "]");

		message = DbTaskUtil.replaceMarkers(org, "SERVICE_ID",
				_interface.getId());
		message = DbTaskUtil.replaceMarkers(message, "PROC_DT", Utility
				.getFormattedDate("yyyyMMdd", new Date()));

		if (!params.containsKey("JOB_ORDER")) {
			message = DbTaskUtil.replaceMarkers(message, "JOB_ORDER",
					getJobOrder() + "");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("[" + _interface.getId()
					+ "] process conversion methods..");
		// Converter expansion runs last, after all marker substitutions.
		message = DbTaskUtil.expandConverters(message);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.convert(Hashtable, String, long, long)");

		return message;
	}

	/**
	 * Concurrent collect: no data file is fetched, only the end value and count. It fails the job
	 * unless every service entity has sync type 1. The end value comes from the configured close
	 * handler when one is set, otherwise from getMax on the source DB; for sequence condition "3"
	 * an end equal to the rule's max sequence marks the result as end reached. The original end is
	 * saved before result processing.
	 */
	private Job countConcurrentService(Job job, String sequence, String bizDate) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.count(String, String)");

		String jobId = _interface.getId();
		String systemId = systemIDs[0];

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId() + "] job [" + jobId
					+ "] needs concurrent processing");

		LogDeferred_H col_log = createLogRecord(systemId, DeferredUtil.getStepCode(3), bizDate);

		long startTime = System.currentTimeMillis();
		if (!isCorrectServiceEntity()) {
			LogDeferredError_H errRecord = createErrorRecord(systemId);
			// Logged with code 2024 and reported as a failed job instead of throwing.
			DeferredException de = new DeferredException(
					2024, "service template id ["
							+ _interface.getServiceTempleteId()
							+ "] rule service entities are not" +
									" correctly configured. check rule again");
			logError(errRecord, de);
			job.setResult(Job._FAILED);
			return job;
		}

		String handlerName = _interface.getDeferredSvc().getCloseHandler();
		if (handlerName != null && handlerName.trim().length() > 0) {
			try {
				// Unlike getMax, a failing close handler throws, so the exception reaches
				// collect's caller rather than being logged as a query error.
				EndValueGenerator generator = (EndValueGenerator) ISMClassLoader
						.newInstance(handlerName);
				generator.setSystem(systemId);
				queryResult = generator.getEndValue(bizDate, sequence);
			} catch (Exception e) {
				DefaultLogger
						.logE(e,
								"failed to get count and max " +
										"value from end value generator class");
				throw new DeferredException(
						2024,
						"failed to get count and max value from end value generator",
						e);
			}
		} else {
			// getMax records any failure inside the returned QueryResult, so errors surface
			// through processResultNoDate's error logging.
			queryResult = getMax(new Object[] { jobId, sequence, bizDate, _params});

			if (queryResult.getEndSequence() != null) {
				if ("3".equals(_interface.getDeferredSvc().getSeqInitCondition())) { 
					if (queryResult.getEndSequence().equals(_interface.getDeferredSvc().getDataMaxSeq())) {
						queryResult.setEndReached(true);
					}
				}
			}
		}

		// Runs after the end value is known but does not change the bizDate used in this call.
		initSequence(jobId, bizDate);

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId()
					+ "] return result from count or collect "
					+ queryResult.getStartSequence() + ":"
					+ queryResult.getEndSequence());

		// updateConcurrent later replaces the end sequence with the last unit's end;
		// processSequenceInit compares the two to decide whether the max was reached.
		queryResult.setOriginalEndSequence(queryResult.getEndSequence());
		
		if (queryResult.getTotalCount() <= 0) {
			job = processResultNoDate(job, bizDate);
		} else {
			logCollect(col_log);
			job = processResultMoreDate(job, bizDate);
		}

		long endTime = System.currentTimeMillis();
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("[" + _interface.getId()
					+ "] Collect finished." + " start sequence=["
					+ queryResult.getStartSequence() + "]" + "end sequence["
					+ queryResult.getEndSequence() + "]" + "total count=["
					+ queryResult.getTotalCount() + "]" + "elapsed=["
					+ (endTime - startTime) + "]ms");

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.count(String, String)");
		return job;
	}

	/**
	 * Deletes the file if present; the delete call's result is ignored, so a file that cannot be
	 * deleted only leaves the log line.
	 */
	private void deleteFile(String fileName) {
		File f = new File(fileName);
		if (f.exists()) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] delete temporary file[" + f.getAbsolutePath()
						+ "]");
			f.delete();
		}
	}

	/**
	 * Counts rows as the numeric difference to minus from: "100" to "250" gives 150. A null start
	 * throws DFD_SOURCE_COLLECT_ERROR, a null end gives 0, and values that are not numbers give 1
	 * when they differ and 0 when equal, so "A1" to "A2" counts as 1.
	 */
	private int getCountAsNumber(String from, String to) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.getCountAsNumber(String, String)");
		
		if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
			DefaultLogger.logV("[" + _interface.getId() + "] get count between start = [" + from + "] end = [" + to + "]");
		
		if (from == null) {
			String errMsg = "start value is null. illegal start point [" + from + "]";
			DefaultLogger.logE("[" + _interface.getId() + "] " + errMsg, 0);
			throw new DeferredException(ErrorCode.DFD_SOURCE_COLLECT_ERROR, errMsg);
		}

		if (to == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] end value is null. assume no data from start " + from);

			return 0;
		}
		
		try {
			// The long difference is cast to int, so spans beyond the int range do not keep their
			// value.
			return (int) (Long.parseLong(to) - Long.parseLong(from));
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get count as number with start no[" + from + "][" + to + "]");
			if (!to.equals(from)) {
				return 1;
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.logT("< DeferredManager.getCountAsNumber(String, String)");
				return 0;
			}
		}
	}

	private QueryResult getMax(Object[] req) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.getMax(Request)");
		// when a close handler is defined, count and max value are
		// calculated by the end value generator instead of this method.
		String serviceId = (String) req[0];
		// The request array holds service id, start sequence, date and params in that order; the
		// params slot is not read here.
		String initSeq = (String) req[1];
		String procDate = (String) req[2];

		QueryResult queryResult = null;

		try {
			SourceAction action = new SourceAction(this.projectName, serviceId);
			action.init(null);
			String keycolumn = action.getKeyColumn();
			// The source query receives "DATE=<procDate>&STARTSEQ=<initSeq>", plus EXCLUDEVALUE
			// when configured.
			String parameters = "DATE=" + procDate + "&STARTSEQ" + "=" + initSeq;
			parameters = addExcludeValue(serviceId, parameters);
			String srcTableName = DeferredUtil.getSrcTableName(serviceId, procDate);

			queryResult = action.getMax(initSeq, parameters, srcTableName, keycolumn, null);

			// The total is derived from the returned start and end values, not from a row count
			// query.
			queryResult.setTotalCount(getCountAsNumber(queryResult.getStartSequence(), queryResult.getEndSequence()));

			// For condition "3" with the end equal to the rule's max sequence, the count is
			// recomputed from getMaxExceptLast, queried with FINAL_SEQ set to that max value.
			if ("3".equals( _interface.getDeferredSvc().getSeqInitCondition())) {
				if( _interface.getDeferredSvc().getDataMaxSeq().equals(queryResult.getEndSequence())) {
					QueryResult maxExceptLast = action.getMaxExceptLast(initSeq, parameters + "&FINAL_SEQ="
							+ _interface.getDeferredSvc().getDataMaxSeq(), srcTableName, keycolumn, null);
					queryResult.setTotalCount(getCountAsNumber(maxExceptLast.getStartSequence(), maxExceptLast.getEndSequence()));
				}
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());

			// A failure before queryResult was assigned still yields a result object, so callers
			// never receive null and the error list is always set here.
			if (queryResult == null)
				queryResult = new QueryResult();

			QueryError error = new QueryError();
			error.setException(e);

			queryResult.setErrors(new QueryError[] { error });
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.getMax(Request)");

		return queryResult;

	}

	/**
	 * 대체 시스템 정보를 조회한다.
	 */
	private String getProxySystem(String systemID, boolean isSource, String action, String[] alreadyTested) {
		// Chooses the system that receives the request and sets endReached whenever no alternative
		// should be tried afterwards. Concurrent services, rule lookup failures and DB targets
		// under two-phase commit use the rule's system. A proxy named in the rule is used without
		// retries; otherwise a comma-separated list from deferred.commonprocess.file (file apps)
		// or deferred.commonprocess.db (DB apps, only when deferred.commonprocess.db.target is
		// true) is consulted, skipping systems already tried. An empty list falls back to the
		// rule's system.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.getTargetSystem(String, boolean, String, String[])");

		if (isConcurrentService) {
			endReached = true;
			return systemID;
		}

		String targetSystemId = systemID;
		AppSystem appSystem = null;
		Application application = null;
		try {
			appSystem = ruleManager.getAppSystem(systemID);
			// Only the first application entry of the system decides the application type used
			// below.
			String appId = appSystem.getAppInfos()[0].getAppId();
			application = ruleManager.getApplicatgion(appId);
		} catch (RuleInterfaceException e) {
			DefaultLogger.logE(e, "failed to get proxy system. use system id rule defined.");
			endReached = true;
			return targetSystemId;

		}

		// DB targets under two-phase commit are never redirected to a proxy.
		if (!isSource && application.getApplicationType() == Constants.DB_APP && _interface.isTwoPhaseCommit()){
			DefaultLogger.logV("target system type[DB], 2 Phase commit rule.");
			endReached = true;
			return targetSystemId;
		}

		String proxySystem = null;

		// check rule
		if (isSource) {
			// Source requests use the source proxy and target requests the target proxy defined on
			// the app system.
			proxySystem = appSystem.getDeferredSourceProxySystem();
		} else {
			proxySystem = appSystem.getDeferredTargetProxySystem();
		}

		if (proxySystem != null && proxySystem.length() > 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] proxy "
						+ (isSource ? "source" : "target")
						+ " system is defined. use proxy source system for "
						+ action + " request. rule - [" + targetSystemId
						+ "] proxy - [" + proxySystem + "]");

			// A rule-defined proxy is a single choice, so no retry follows a failure on it.
			endReached = true;
		// check property - deferred.commonprocess. 
		} else {
			String proxySystem2 = null;
			if (application.getApplicationType() == Constants.FILE_APP) {
				proxySystem2 = Common.getProperty("deferred.commonprocess.file"); 
			} else if (application.getApplicationType() == Constants.DB_APP) {
				boolean useProxy = Common.getPropertyBoolean("deferred.commonprocess.db.target");
				// DB applications use the configured process list only when the target property is
				// true; otherwise the rule's system is returned.
				if (useProxy) {
					proxySystem2 = Common.getProperty("deferred.commonprocess.db"); 
				} else {
					DefaultLogger.logV("target system type[DB], deferred.commonprocess.db.target property is false.");
					endReached = true;
					return targetSystemId;
				}
			}
			
			if(proxySystem2==null || proxySystem2.trim().length()==0) {
				//proxySystem2 is null, unify target system
				endReached = true;
				// An empty configured list means the request goes to the rule's own system with no
				// retry.
				proxySystem = targetSystemId;
			} else {
				String[] systems = proxySystem2.split(",");
				if (systems.length > 0) {
					// With "P1,P2" and nothing tried either one may be chosen; after P1 failed
					// with code 8 only P2 remains, and endReached is set so that failure on P2
					// ends the retries.
					int selectedIndex = compareTargetSystems(systems, alreadyTested);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
								+ "] proxy "
								+ (isSource ? "source" : "target")
								+ " system is defined in configuration file. use proxy source system for "
								+ action + " request. rule - [" + targetSystemId
								+ "] proxy - [" + systems[selectedIndex] + "]");
	
					proxySystem = systems[selectedIndex];
				}
			}
		}

		// Also covers application types other than file and DB, which leave the configured list
		// null.
		if (proxySystem == null || proxySystem.length() == 0) {
			endReached = true;
			proxySystem = targetSystemId;
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.getTargetSystem(String, boolean, String, String[])");

		return proxySystem;
	}

	private COMMITTBL_H getRow(String integrationServiceId, String procDate,
			String startValue, String endValue) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId()
					+ "] check if current unit "
					+ "is already processed - " + startValue + "-" + endValue);

		// Exact lookup by service, date and start and end values; null means the unit has never
		// been sent.
		COMMITTBL_H row = commitStore.findCommit(integrationServiceId, procDate, startValue,
				endValue);
		
		return row;
	}

	/**
	 * Sums the timeouts of the rule's systems from index 1 onward, skipping index 0; timeouts 5,
	 * 10 and 20 give 30. A rule that cannot be found throws RULE_NOT_FOUND.
	 */
	private int getServiceTaskTimeout(String serviceId) throws RuleInterfaceException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.getServiceTaskTimeout(String)");
		
		IntegrationService iSvc = ruleManager.getIntegrationService(serviceId);
		if (iSvc == null)
			throw new RuleInterfaceException(
					ErrorCode.RULE_NOT_FOUND, "rule not found["
							+ serviceId + "]");
		int timeout = 0;
		SystemEntity[] systems = iSvc.getSystems();
		for (int i = 1; i < systems.length; i++) {
			timeout = timeout + systems[i].getTimeout();
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.getServiceTaskTimeout(String)");
		return timeout;
	}

	/**
	 * True only when deferred.multisequence.<serviceId>.checkpoint reads as 0; then units are
	 * committed without enforcing order, alreadyProcessed skips finished units and
	 * checkAsyncResult uses the per-service commit timeout.
	 */
	private boolean ignoreOrder() {
		boolean ignore = false;
		int checkPoint = Common.getPropertyInt("deferred.multisequence."
				+ _interface.getId() + ".checkpoint");
		if (checkPoint == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] rule commit check point is defined and not -1 ["
						+ checkPoint + "]. just commit without checking order");
			ignore = true;
		}
		return ignore;
	}

	/**
	 * Starts the shared StatusMonitor once when common.notifier.enabled is true; later managers
	 * find the static field set and skip creation.
	 */
	private void initMonitor() {
		boolean notifierOn = Common
				.getPropertyBoolean("common.notifier.enabled");
		if (notifierOn) {
			synchronized (this) {
				if (DeferredManager.monitor == null) {
					DefaultLogger.logN("nitifier enabled : start ProcessMonitor");
					DeferredManager.monitor = new StatusMonitor(this);
					DeferredManager.monitor.start();
				}
			}
		}

	}

	/**
	 * Only with no sequence init condition (null, blank or "0"): when the given business date is
	 * not the system date, the persisted business date moves to the one after it. Other conditions
	 * are handled after the result in processResultNoDate and processSequenceInit.
	 */
	private void initSequence(String key, String today) throws DeferredException {
		String seqCond = _interface.getDeferredSvc().getSeqInitCondition();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId()
					+ "] sequence init condition - [" + seqCond + "]");

		String sysdate = Utility.getFormattedDate("yyyyMMdd", new Date());
		if (seqCond == null || seqCond.trim().length() <= 0
				|| "0".equals(seqCond)) {
			if (!sysdate.equals(today)) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] sequence init condition not used. "
							+ "set biz date to today");

				setNextBizDate(key, getBizDate(today));
			}
		}
	}

	/**
	 * Runs a custom handler class named by the task with the raw task data, without marker
	 * conversion. A missing handler name, a failing handler or isSuccess returning false all end
	 * as a JOB_PROC_TASK_FAIL exception naming the task, since the catch also rewraps the
	 * exceptions thrown inside the try.
	 */
	private void processCustomTask(String interfaceId, TaskList tasklist,
			Hashtable params) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.processCustomTask(String, TaskList, Hashtable, long, long)");

		String data = tasklist.getData();

		try {
			if (tasklist.getHandlerName() == null) {
				throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL,
						"Custom handler not specified");
			}
			CustomTaskHandler handler = (CustomTaskHandler) ISMClassLoader
					.newInstance(tasklist.getHandlerName());
			handler.setParameters(params);
			handler.setJobId(_interface.getId());
			handler.setSystemId(tasklist.getSystemId());
			handler.setData(data);
			handler.process();
			if (!handler.isSuccess()) {
				throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL,
						"Custom handler returned as failure");
			}
		} catch (Exception e) {
			throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL,
					ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_FAIL, tasklist
							.getName(), tasklist.getSequence() + "", tasklist
							.getTaskType()
							+ ""), e);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.processCustomTask(String, TaskList, Hashtable, long, long)");

	}

	/**
	 * Converts the task data, lets an optional MessageHandler rewrite it, writes it to a temporary
	 * file named <serviceId>.task.<sequence> under the fetch path, and sends it through
	 * FileTaskAction to the task's converted target file name. Write failures become
	 * BAT_TASK_CREATE_TEMP_FILE_FAIL; the stream is closed in finally.
	 */
	private void processFileTask(String interfaceID, TaskList tasklist, Hashtable params) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.processFileTask(String, TaskList, Hashtable, long, long)");

		String data = tasklist.getData();
		data = convert(params, data);

		// 로컬로 떨어뜨리기 위해 내려받을 디렉토리 생성
		String saveDir = makeSaveDirectory(Common
				.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH)),
				jobId, _interface.getId());

		// The newline is appended before the handler runs, so the handler receives it as part of
		// the data.
		data += "\n";

		String fileName = _interface.getId() + ".task."
				+ tasklist.getSequence(); // 태스크를 위한 임시파일 명칭

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId()
					+ "]create Temp File Task[" + tasklist.getName()
					+ "] - " + saveDir + "/" + fileName);

		BufferedOutputStream fos = null;

		try {
			if (tasklist.getHandlerName() != null) {
				MessageHandler handler = (MessageHandler) ISMClassLoader
						.newInstance(tasklist.getHandlerName());
				handler.setParameters(params);
				handler.setJobId(_interface.getId());
				handler.setData(data.getBytes());

				data = new String(handler.getMessage());
			}

			fos = new BufferedOutputStream(new FileOutputStream(saveDir
					+ "/" + fileName));

			// Local Pc 에 내려 받을 파일 쓰기
			fos.write(data.getBytes());

			fos.flush();
		} catch (Exception e) {
			throw new DeferredException(
					ErrorCode.BAT_TASK_CREATE_TEMP_FILE_FAIL, ErrorMessage
							.getMessage(3013,
									tasklist.getName(), saveDir + "/"
											+ fileName), e);
		} finally {
			if (fos != null) {
				try {
					// A failure while closing is ignored; only write and handler failures are
					// reported.
					fos.close();
				} catch (IOException ie) {
					// do nothing.
				}
			}
		}

		TaskInfo task = new TaskInfo(tasklist.getName(), tasklist
				.getTaskType(), tasklist.getSequence(), tasklist.getSystemId());
		
		task.setLocalFilename(fileName);

		task.setTargetFilename(tasklist.getFileName());

		FileTaskAction action = new FileTaskAction();
		action.setSystemId(tasklist.getSystemId());
		action.setProjectName(this.projectName);
		action.setInterfaceID(interfaceID);
		// The target file name is converted with the same params as the data, so markers in the
		// name are replaced too.
		action.execute(fileName, convert(params, tasklist.getFileName()),
				jobId, interfaceID);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.processFileTask(String, TaskList, Hashtable, long, long)");

	}

	/**
	 * Fills the post task parameters from the current query result (run id, start and end
	 * sequence, DATA_COUNT "0", END_REACHED) and the job order, which comes from the argument when
	 * it parses and from getJobOrder when the argument is null. When the rule names a post task,
	 * its task list runs through processTask. A JobOrder that does not parse is logged and order 0
	 * is used.
	 */
	private void processPostTask(String JobOrder) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.processPostTask(boolean, String)");

		_params.put("JOB_ID", this.jobId);
		_params.put("START_SEQ", queryResult.getStartSequence());
		_params.put("END_SEQ", queryResult.getEndSequence());
		_params.put("DATA_COUNT", "0");
		int _jobOrderNo = 0;
		if (JobOrder != null) {
			try {
				_jobOrderNo = Integer.parseInt(JobOrder.trim());
			} catch (Exception e) {
				DefaultLogger.logE(e,
						"failed to get job order from input parameter["
								+ JobOrder + "]");
			}
		} else {
			_jobOrderNo = getJobOrder();
		}

		_params.put("JOB_ORDER", _jobOrderNo + "");
		_params.put("END_REACHED", new Boolean(queryResult.endReached()));

		String postTaskId = _interface.getDeferredSvc().getPostTaskId();

		if (postTaskId != null && postTaskId.trim().length() != 0) {
			// process task
			try {
				Task task = ruleManager.getTask(postTaskId);
				processTask(task.getTasks(), _params);
			} catch (Exception e) {
				// processTask has already written an error record; this only logs and rethrows as
				// a DeferredException.
				DefaultLogger.logE(e, "failed to process task");
				if (e instanceof DeferredException)
					throw (DeferredException) e;
				else
					throw new DeferredException(
							ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
							"failed to process task " + e.getMessage(), e);
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.processPostTask(boolean, String)");

	}

	/**
	 * Chooses the next fetch interval and marks the job successful with the collected end
	 * sequence. A full fetch (total count at least the fetch size, 1000 when the rule gives zero
	 * or less) sets one second so the backlog is read quickly; a partial fetch uses the rule
	 * interval, or 30 when that is zero or less. Example: fetch size 1000 and 1000 rows give 1,
	 * 400 rows give the rule interval.
	 */
	private Job processResultMoreDate(Job job, String procDate) throws DeferredException {
		String jobKey = job.getJobId();
		int fetchSize = _interface.getDeferredSvc().getFetchCount();
		if (fetchSize <= 0) {
			fetchSize = 1000;
		}

		if (queryResult.getTotalCount() >= fetchSize) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] Collect result count is equal to fetch size."
						+ " Set interval to minimum 1 second.");
			setNextInterval(1);
			job.setInterval(1);
			setJobStatusInterval(jobKey, 1);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] Collect result count is less than fetch size."
						+ " Set interval to the value defined in rule.");
			int interval = _interface.getDeferredSvc().getFetchInterval();
			if (interval <= 0) {
				DefaultLogger.logN("interval value in rule is less than 0."
						+ " set default interval[" + DEFAULT_FETCH_INTERVAL + "]");
				interval = DEFAULT_FETCH_INTERVAL;
			}
			setNextInterval(interval);
			job.setInterval(interval);
			setJobStatusInterval(jobKey, interval);
		}

		try {
			// Reads back the interval just stored so the job reports the shared table's value; a
			// missing entry falls back to the rule interval.
			DeferredJobStatus jobStat = getJob(job.getJobId());
			job.setInterval(jobStat.interval);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to set job interval for "
					+ job.getJobId() + ". use rule value");
			try {
				int interval = _interface.getDeferredSvc().getFetchInterval();
				if (interval <= 0) {
					DefaultLogger.logN("interval value in rule is less than 0."
							+ " set default interval["
							+ DEFAULT_FETCH_INTERVAL + "]");
					interval = DEFAULT_FETCH_INTERVAL;
				}
				job.setInterval(interval);
			} catch (Exception e1) {
				DefaultLogger.logE(e1, "other exception during setting job interval, all");
			}
		}
		job.setSequence(queryResult.getEndSequence());
		job.setResult(Job._SUCCEEDED);

		// 다음 단계에서 사용하기 위해 QueryResult 의 파일명을 저장한다.
		inputFileNames = new String[] { queryResult.getFileName() };

		// inputFileNames was set just before this return for deleteTemporaryFiles.
		return job;
	}

	/**
	 * 조회한 데이터가 없는 경우 처리
	 */
	private Job processResultNoDate(Job job, String procDate) throws DeferredException {
		// Handles an empty collect: writes query errors to the error log, deletes the result file,
		// sets the rule interval, and by sequence init condition may reset the next sequence to
		// "0", move the business date and set the source table name change flag. Conditions "3"
		// and "4" also run the post task when the result reached its end. The job it returns is
		// marked _FAILED.
		String seqCond = _interface.getDeferredSvc().getSeqInitCondition();
		String jobKey = job.getJobId();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("[" + _interface.getId() + "] collect No result. return......");

		// 에러가 발생했을 경우 에러 로그 생성
		QueryError[] qerrors = queryResult.getErrors();

		if (qerrors != null && qerrors.length > 0) {
			// One record is reused for every error; each pass overwrites its contents before
			// adding it to the error log.
			LogDeferredError_H errRecord = createErrorRecord(systemIDs[0]);
			Throwable t = null;
			DefaultLogger.logE("[" + _interface.getId() + "] query result."
					+ " contains errors.");

			for (int i = 0; i < qerrors.length; i++) {
				Exception e = qerrors[i].getException();
				if (e instanceof DeferredException) {
					errRecord.setErrorCode(String
							.valueOf(((DeferredException) e).getErrorCode()));
				}
				errRecord.setErrorContents(e.getMessage());
				t = Utility.findCause(e);

				if (t != null) {
					errRecord.setErrorDataContent(t.getClass().getName() + "["
							+ t.getMessage() + "]");
				}
				elog_hc.add(errRecord, e);
			}
		}

		// Deleted even when empty so no stray result file stays behind.
		deleteResultFile(new String[] { queryResult.getFileName() });

		int interval = _interface.getDeferredSvc().getFetchInterval();
		if (interval <= 0)
			interval = DEFAULT_FETCH_INTERVAL;
		setNextInterval(interval);
		setJobStatusInterval(jobKey, interval);

		try {
			DeferredJobStatus jobStat = getJob(job.getJobId());
			job.setInterval(jobStat.interval);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to set job interval for "
					+ job.getJobId() + ". use rule value");
			try {
				job.setInterval(_interface.getDeferredSvc().getFetchInterval());
			} catch (Exception e1) {
				DefaultLogger.logE(e1, "other exception during setting job interval");
			}
		}	

		// Condition "1": if the business date is not today, restart at sequence "0" on today's
		// system date.
		if ("1".equals(seqCond)) {
			String sysdate = Utility.getFormattedDate("yyyyMMdd", new Date());
			if(!sysdate.equals(procDate)){
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() + "] current biz date = [" + procDate + "], today is [" + sysdate + "]");

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() + "] sequence init condtion"
							+ " is system date.  so check more previous date's data."
							+ " and seq num is 0, biz_date is today date.");

				setNextSequence("0");
				setNextBizDate(jobKey, sysdate);
				setSrcTableNameChange(true);
			} else {
				setSrcTableNameChange(false);
			}
		} else if ("2".equals(seqCond)) {
			// Condition "2": move to the next business date with sequence "0" only when the
			// DateManager returns a date different from procDate.
			String todate = getBizDate(procDate);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] sequence init condition is biz date." +
						" today[" + procDate + "],  next biz date[" + todate + "]");
			
			if (!procDate.equals(todate)) {
				setNextSequence("0");
				setNextBizDate(jobKey, todate);
				setSrcTableNameChange(true);
			} else {
				setSrcTableNameChange(false);
			}

		} else if ("3".equals(seqCond)) {
			// Condition "3": only a result flagged as end reached changes state; the date moves
			// only when isSendMax is false, while the post task runs either way.
			boolean endReached = queryResult.endReached();
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] result end reached ? " + endReached);
			
			if (endReached) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() + "] sequence init condition"
							+ " is max value and send max is false."
							+ " set seq num 0 and get next date");

				if (!_interface.getDeferredSvc().isSendMax()) {
					String nextDay = getBizDate(procDate);

					if (!procDate.equals(nextDay)) {
						setNextSequence("0");
						setNextBizDate(jobKey, nextDay);
						setSrcTableNameChange(true);
					} else {
						setSrcTableNameChange(false);
					}
				}

				processPostTask(null);
			}
		} else if ("4".equals(seqCond)) { // 컬럼값
			// Condition "4" follows the same steps as "3" using the result's end reached flag.
			boolean endReached = queryResult.endReached();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] result end reached ? " + endReached);
			
			if (endReached) {
				if (!_interface.getDeferredSvc().isSendMax()) {
					String nextDay = getBizDate(procDate);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId() + "] sequence init condition"
								+ " is init column value and send max is false."
								+ " set seq num 0 and get next date");
					if (!procDate.equals(nextDay)) {
						setNextSequence("0");

						setNextBizDate(jobKey, nextDay);							
						setSrcTableNameChange(true);
					} else {
						setSrcTableNameChange(false);
					}
				}
				processPostTask(null);
			}
		} else {
			setSrcTableNameChange(false);
		}
		// Callers treat this as a failed collect, so update is not called for an empty result.
		job.setResult(Job._FAILED);
		return job;
	}
	
	/**
	 * 시퀀스 처리 정보를 갱신한다.
	 */
	private void processSequenceInit(short seqInitType, String jobId, String todate) throws DeferredException {
		// init next sequence
		// 단일시퀀스만 처리된다. 문자열은 지원되지 않음.
		if (seqInitType == 1) {
			// Advances the persisted next sequence after a successful update. Only seqInitType 1
			// uses the conditions; any other type just advances to the end sequence. Conditions
			// null, "0" and "1" advance to the end sequence; "2" restarts at "0" on the next
			// business date when it differs; "3" restarts on the next date when the end was
			// reached and unchanged or DeferredUtil.isMaxSequence says so; "4" restarts when the
			// result's column end value matches the rule's day close value. A blank or unknown
			// condition string matches no branch, so nothing is persisted.
			String seqCond = _interface.getDeferredSvc().getSeqInitCondition();
			if (seqCond == null || "0".equals(seqCond)) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] sequence init condtion"
							+ " is not used. so seq number increase");

				setNextSequence(queryResult.getEndSequence());
				setTgtTableNameChange(false);
				setSrcTableNameChange(false);
			} else if ("1".equals(seqCond)) {
				setNextSequence(queryResult.getEndSequence());
				setTgtTableNameChange(false);
				setSrcTableNameChange(false);
			} else if ("2".equals(seqCond)) {
				String nextBizDate = getBizDate(todate);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() + "] sequence init condition is biz date. today["
							+ todate + "],  next biz date[" + nextBizDate + "]");

				if (!todate.equals(nextBizDate)) {
					setNextSequence("0");
					setNextBizDate(jobId, nextBizDate);
		
					setSrcTableNameChange(true);
					setTgtTableNameChange(true);
				} else {
					setNextSequence(queryResult.getEndSequence());
					setSrcTableNameChange(false);
					setTgtTableNameChange(false);
				}
			
			} else if ("3".equals(seqCond)) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] current max value ["
							+ queryResult.getEndSequence() + "] "
							+ "rule max value ["
							+ _interface.getDeferredSvc().getDataMaxSeq() + "]");

				boolean endReached = queryResult.endReached();
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("max value reached ? " + endReached);

				// Null-safe equality between the current and original end: original "500" and last
				// unit end "500" give true, while a null current end counts as equal only when the
				// original end is also null.
				boolean endEqualsCurrent = queryResult.getEndSequence() == null ? queryResult.getOriginalEndSequence() == null : queryResult.getEndSequence().equals(queryResult.getOriginalEndSequence());
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("current last value equals DB max value ?" + endEqualsCurrent);
				
				// Either check alone is enough to restart at sequence "0" and move to the next
				// business date.
				if ((endEqualsCurrent && endReached) 
						|| DeferredUtil.isMaxSequence(_interface.getId(), queryResult.getEndSequence(),
								_interface.getDeferredSvc().getDataMaxSeq())) { 
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId() 
								+ "] sequence init condtion"
								+ " is max seq. so seq number is 0 and biz_date is next date.");
					setNextSequence("0");
					changeBizDate(jobId, todate);
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
								+ "] sequence init condtion"
								+ " is max seq. but max seq is not reached. so seq number increase");

					setNextSequence(queryResult.getEndSequence());
					setTgtTableNameChange(false);
					setSrcTableNameChange(false);
				}
			} else if ("4".equals(seqCond)) { // 컬럼값
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] current column value ["
							+ queryResult.getColumnEndValue() + "] "
							+ "rule column value ["
							+ _interface.getDeferredSvc().getDayCloseValue() + "]");

				// The comparison of the result's column end value with the rule's day close value
				// is done by DeferredUtil.isColumnValue.
				if (DeferredUtil.isColumnValue(queryResult.getColumnEndValue(),
								_interface.getDeferredSvc().getDayCloseValue())) {
					DefaultLogger.logN("sequence init condtion"
									+ " is column value. so seq number is 0 and biz_date is next date.");
					setNextSequence("0");
					changeBizDate(jobId, todate);
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
								+ "] sequence init condtion"
								+ " is column value. "
								+ " but column value is not reached. so seq number increase.");
					setNextSequence(queryResult.getEndSequence());

					setTgtTableNameChange(false);
					setSrcTableNameChange(false);
				}
			}
		} else {
			DefaultLogger
					.logE("String type sequence is not supported");
			// The error log line is written but the run still advances to the end sequence.
			setNextSequence(queryResult.getEndSequence());
			setTgtTableNameChange(false);
			setSrcTableNameChange(false);
		}

	}
	
	/**
	 * Sends a task message to a socket service and checks the reply. The data is converted,
	 * optionally rewritten by a MessageHandler, and sent with TaskSocketClient. Host, port, parser
	 * and timeout come from properties keyed by the handler's rule id, defaulting to the local
	 * host name, port 33006 (or deferred.custom.taskonline.port) and 60 seconds. The handler
	 * judges the reply; without a handler the reply is not checked.
	 */
	private void processServiceTask(String interfaceId, TaskList tasklist,
			Hashtable params) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.processServiceTask(String, TaskList, Hashtable, long, long)");

		try {
			String data = tasklist.getData();
			data = convert(params, data);

			if (data != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "]converted data before handler : ["
							+ data.getBytes().length + "][" + data + "]");
			}
			// 생성한 data 를 handle 한다.
			MessageHandler handler = null;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
				DefaultLogger.logN("[" + _interface.getId() + "] create MessageHandler :" + tasklist.getHandlerName());
			
			byte[] message;
			// Without a handler the converted data is sent as is and the rule id below stays null.
			if (tasklist.getHandlerName() != null) {
				handler = (MessageHandler) ISMClassLoader
						.newInstance(tasklist.getHandlerName());
				handler.setParameters(params);
				handler.setJobId(interfaceId);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _interface.getId()
							+ "]data length before handler : [" + data.getBytes().length + "]", 3);
				
				handler.setData(data.getBytes());
				message = handler.getMessage();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _interface.getId()
							+ "] data length after handler : [" + data.getBytes().length + "]");
			} else {
				message = data.getBytes();
			}

			TaskInfo task = new TaskInfo(tasklist.getName(), tasklist
					.getTaskType(), tasklist.getSequence(), tasklist.getSystemId());
			
			task.setMessage(message);
			
			String host = InetAddress.getLocalHost().getHostName() ;
			String ruleIntegrationId = handler != null ? handler.getRuleId() : null;
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] task online service id [" + ruleIntegrationId + "]");
			// With a null rule id the lookup key contains "null", so only a property written that
			// way would change the host.
			String hostName = Common.getProperty("deferred.custom.taskonline." + ruleIntegrationId + ".host");
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
					+ "]check property : deferred.custom.taskonline." + ruleIntegrationId  + ".host");
			if (hostName != null) {
				host = hostName;
			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "]host is not specified for the rule id "
							+ ruleIntegrationId + ". use default local hostname " + host);
			}
			
			// A non-numeric default port property throws here and is reported through the general
			// catch as JOB_PROC_TASK_SERVICE_FAIL.
			int port = Integer.parseInt(Common.getProperty("deferred.custom.taskonline.port", "33006"));
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() 
							+ "] default service port is set to " + port);
			
			String portNo = null;
			String messageParser = null;
			int serviceTimeOut = 60;
			if (ruleIntegrationId != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN(
						"check property : deferred.custom.taskonline." 
								+ ruleIntegrationId + ".port");
				portNo = Common.getProperty("deferred.custom.taskonline." + ruleIntegrationId + ".port");
				if (portNo != null) {
					try {
						// A bad per-rule port falls back to 33006, not to the configured default
						// port.
						port = Integer.parseInt(portNo);
					} catch (NumberFormatException ne) {
						DefaultLogger.logE("Fail to parse port Number. use default port 33006");
						port = 33006;
					}
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId() 
								+ "]port is not specified for the rule id " 
								+ ruleIntegrationId + ". use default port "
								+ port);
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() 
						+ "] service port for "
						+ ruleIntegrationId 
						+ " is set to " + port);
				messageParser = Common.getProperty("deferred.custom.taskonline." 
						+ ruleIntegrationId + ".parser");
				// The timeout is the sum of the rule's system timeouts after index 0; zero or less
				// is replaced by 60 seconds.
				serviceTimeOut = getServiceTaskTimeout(ruleIntegrationId);
				if (serviceTimeOut <= 0) {
					serviceTimeOut = 60;
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId() 
								+ "] timeout is not set. set timeout value to default 60 seconds");
				}
			} 
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "]send service request to [" + host + ":" + port + "] with timeout " + serviceTimeOut);
			
			TaskSocketClient ts = new TaskSocketClient(host, port, serviceTimeOut);
			ts.initParser(messageParser);
			byte[] taskResult;
			try {
				ts.connect();
				taskResult = ts.request(message);
			} finally {
				// Closed in finally so the socket is released even when connect or request throws.
				ts.close();
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "] received return [" + new String(taskResult) + "]");

			if (handler != null) {
				// The handler parses the reply; a failure becomes a DeferredException with the
				// handler's error code, which the first catch rethrows unchanged.
				handler.setMessage(taskResult);
				if (!handler.isSuccess()) {
					int errorCode = handler.getErrorCode();
					throw new DeferredException(errorCode);
				}
			}
		} catch (DeferredException e) {
			throw e;
		} catch (ISMException e) {
			// ISMException keeps its own error code instead of the generic task service code.
			throw new DeferredException(e.getErrorCode(), e.toString(), e);
		} catch (Exception e) {
			throw new DeferredException(
					ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, ErrorMessage
							.getMessage(
									3032, tasklist
											.getName(), tasklist.getSequence()
											+ "", tasklist.getTaskType() + ""),
					e);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.processServiceTask(String, TaskList, Hashtable, long, long)");
	}

	/**
	 * Runs a SQL or stored procedure task. An optional handler rewrites the raw data first and
	 * marker conversion happens afterwards, the reverse of the service and telnet tasks. Task type
	 * 1 uses SPTaskAction and every other type DBTaskAction, each initialised for the task's
	 * system and then executing the converted statement.
	 */
	private void processTableTask(String interfaceId, TaskList tasklist,
			Hashtable params) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.processTableTask(String, TaskList, Hashtable, long, long)");
		// 최초 데이터를 설정한다.
		String data = tasklist.getData();
		MessageHandler handler = null;
		try {
			if (tasklist.getHandlerName() != null
					&& tasklist.getHandlerName().trim().length() > 0) {// 1. 테스크 핸들러 호출
				// 생성한 data 를 handle 한다.
				handler = (MessageHandler) ISMClassLoader
						.newInstance(tasklist.getHandlerName());
				handler.setParameters(params);
				handler.setJobId(_interface.getId());
				handler.setData(data.getBytes());
				data = new String(handler.getMessage());
			}
		} catch (Exception e) {
			// Only handler failures are wrapped here; errors from the SQL actions below propagate
			// as the DeferredException they declare.
			throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL, ErrorMessage
					.getMessage(3030, tasklist
							.getName(), tasklist.getSequence() + "", tasklist
							.getTaskType() + ""), e);
		}
		String sql = convert(params, data); // 2. conversion
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId() + "] converted[" + data
					+ " -> " + sql + "]");

		TaskInfo task = new TaskInfo(tasklist.getName(), tasklist.getTaskType(),
				tasklist.getSequence(), tasklist.getSystemId());
		task.setSQL(sql);

		if (tasklist.getTaskType() == 1) {
			// stored procedure task
			SPTaskAction action = new SPTaskAction();
			action.setInterfaceID(interfaceId);
			
			action.setSystemId(tasklist.getSystemId());
			action.setProjectName(this.projectName);
			action.init();
			action.execute(sql);
		} else {
			DBTaskAction action = new DBTaskAction();
			action.setInterfaceID(interfaceId);
			
			action.setSystemId(tasklist.getSystemId());
			action.setProjectName(this.projectName);
			action.init();
			action.execute(sql);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.processTableTask(String, TaskList, Hashtable, long, long)");

	}

	/**
	 * Runs a remote command: the data is converted, optionally rewritten by a handler, parsed into
	 * TelnetTaskInfo for the task's system and executed with TelnetTaskAction.
	 */
	private void processTelnetTask(String interfaceId, TaskList tasklist,
			Hashtable params) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.processTelnetTask(String, TaskList, Hashtable)");

		String data = tasklist.getData();
		data = convert(params, data);
		MessageHandler handler = null;
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logV("[" + _interface.getId() 
						+ "] create MessageHandler : " + tasklist.getHandlerName());
			if (tasklist.getHandlerName() != null
					&& tasklist.getHandlerName().trim().length() > 0) {// 1. 테스크 핸들러 호출
				// 생성한 data 를 handle 한다.
				handler = (MessageHandler) ISMClassLoader
						.newInstance(tasklist.getHandlerName());

				handler.setParameters(params);
				handler.setJobId(interfaceId);

				// A null converted data is not passed to the handler; without a handler, a null
				// here would reach data.getBytes below.
				if (data != null)
					handler.setData(data.getBytes());
				
				data = new String(handler.getMessage());
			}
		} catch (DeferredException e) {
			throw e;
		} catch (ISMException e) {
			throw new DeferredException(e.getErrorCode(), e.toString(), e);
		} catch (Exception e) {
			throw new DeferredException(
					ErrorCode.JOB_PROC_TASK_SERVICE_FAIL,
					ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL,
							tasklist.getName(), tasklist.getSequence() + "",
							tasklist.getTaskType() + ""), e);
		}

		TaskInfo task = new TaskInfo(tasklist.getName(), tasklist.getTaskType(),
				tasklist.getSequence(), tasklist.getSystemId());
		task.setMessage(data.getBytes());

		TelnetTaskAction action = new TelnetTaskAction();
		action.setSystemId(tasklist.getSystemId());
		action.setProjectName(this.projectName);
		action.setJobId(interfaceId);
		action.setInterfaceID(interfaceId);
		try {
			TelnetTaskInfo telnetInfo = TelnetTaskInfo.parseData(task
					.getMessage(), tasklist.getSystemId());

			TelnetResultInfo result = action.execute(telnetInfo);

			// Failure requires both a non-zero exit code and an exception; a non-zero exit without
			// an exception is treated as success.
			if (result.exitCode != 0
					&& result.exception != null) {
				String errMsg = result.exception.getMessage();
				throw new DeferredException(ErrorCode.BAT_TASK_COMMON,
						errMsg, result.exception);
			}
		} catch (Exception e) {
			if (e instanceof DeferredException)
				throw (DeferredException) e;
			else
				throw new DeferredException(
						ErrorCode.BAT_TASK_COMMON,
						"failed to process telnet task", e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.processTelnetTask(String, TaskList, Hashtable)");

	}
	
	/**
	 * Routes a request, retrying on other systems while getProxySystem offers them. Each failure
	 * with error code 8 adds the system to the tried list and loops; any other error, or a code-8
	 * failure after endReached was set, is rethrown. Example: with "P1,P2" configured, P1 fails
	 * with code 8, P2 is picked and endReached is set, so a failure on P2 is rethrown. A null
	 * reply is returned as is.
	 */
	private byte[] requestX(DFDRouter router, String systemId, boolean source, Request req, int orderNo) throws DeferredException {
		byte[] orgResult = null;
		Vector errors = new Vector();
		// Reset for each request so a previous request's stop flag does not prevent this one from
		// being sent.
		endReached = false;
		while (true) {
			if (endReached)
				break;
			String targetSystem = null;
			try {
				// The tried list is passed so compareTargetSystems can exclude failed systems.
				targetSystem = getProxySystem(systemId, source, req.getInterfaceName(), (String[]) errors.toArray(new String[0]));
				// could throw deferred exception here
				orgResult = router.route(targetSystem, req, getWorkerCount(targetSystem),orderNo);
				endReached = true;
				break;
			} catch (DeferredException de) {
				// endReached is still false only when getProxySystem left an untried alternative.
				if (!endReached && de.getErrorCode() == 8) {
					DefaultLogger
							.logE("["
									+ _interface.getId()
									+ "] routing target["
									+ targetSystem
									+ "] found but "
									+ "failed. it may be not active. get other routing target");
					
					errors.add(targetSystem);
				} else {
					endReached = true;
					throw de;
				}
			}
		}
		return orgResult;
	}

	/**
	 * 시퀀스 처리 정보 모니터링을 위해 시퀀스값을 변환한다
	 * @param sourceSystem
	 * @param sequence
	 * @return sequence
	 */
	private String truncateSequenceValue(String sourceSystem, String sequence) {
		// Keeps at most the first 18 characters for the log columns; "12345678901234567890"
		// becomes "123456789012345678", and null stays null. sourceSystem appears only in the log
		// message.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.truncateSequenceValue(String, String)");
		String returnValue = null;
		// sequence 값의 길이가 18 자리를 넘으면 잘라낸다
		if( sequence != null ) {
			if (sequence.length() > 18) {
				// truncate sequence
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + sourceSystem + "] sequence value is longer than 18. truncate sequence value [" + sequence + "]");
				returnValue = sequence.substring(0, 18);
			} else {
				returnValue = sequence;
			}
		}
		
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.truncateSequenceValue(String, String)");
		return returnValue;
	}

	/**
	 * Error record stamped with today's date and the current time, tagged with the given system id
	 * and the integration service id; logError fills in codes and messages.
	 */
	protected LogDeferredError_H createErrorRecord(String systemId) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.createErrorRecord(String)");

		LogDeferredError_H elog = new LogDeferredError_H();
		elog.setProcessDate(Utility.getFormattedDate("yyyyMMdd", new Date()));
		elog.setAppId(systemId);
		elog.setStartMessageTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS",
				new Date()));
		elog.setIntegrationServiceId(_interface.getId());
		elog.setVersion(1);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.createErrorRecord(String)");
		return elog;
	}

	// 로그 레코드를 생성한다.
	protected LogDeferred_H createLogRecord(String appId, String stepCode, String date) {
		// Builds a log record with this instance's run id (created on first use), the given or
		// today's date, the current start time, the step code and the service id.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.createLogRecord(String, String, String)");
		LogDeferred_H log = new LogDeferred_H();
		if (jobId == null) {
			this.jobId = IDGenerator.getNext() + "";
		}
		log.setJobId(this.jobId);
		if (date == null)
			date = Utility.getFormattedDate("yyyyMMdd", new Date());

		log.setProcessDate(date);
		log.setAppId(appId);
		log.setStartTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
		log.setStepIndex(stepCode);
		log.setIntegrationServiceId(_interface.getId());
		log.setVersion(1);
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.createLogRecord(String, String, String)");
		return log;
	}

	protected void deleteResultFile(String[] fileNames) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.deleteResultFile(String[])");
		// delete file.
		File f = null;
		// Null or empty names are skipped; deletion results are not checked.
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i] == null || fileNames[i].length() == 0)
				continue;
			f = new File(fileNames[i]);
			if (f.exists()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _interface.getId()
							+ "] delete temporary file[" + fileNames[i] + "]");
				
				f.delete();
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.deleteResultFile(String[])");
	}

	/**
	 * Deletes the collected input file, every file accumulated in files, and the files of any
	 * processors passed in; update passes null, so only the first two sources apply there.
	 */
	protected void deleteTemporaryFiles(RoutingProcessor[] processors) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.deleteTemporaryFiles(RoutingProcessor[])");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId() + "] delete temporary files");

		for (int i = 0; inputFileNames != null && i < inputFileNames.length; i++) {
			if (inputFileNames[i] != null)
				deleteFile(inputFileNames[i]);
		}

		for (int i = 0; files != null && i < files.size(); i++) {
			deleteFile((String) files.get(i));
		}

		for (int i = 0; processors != null && i < processors.length; i++) {
			String[] fileNames = processors[i].getFileNames();
			for (int j = 0; fileNames != null && j < fileNames.length; j++) {
				deleteFile(fileNames[j]);
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.deleteTemporaryFiles(RoutingProcessor[])");

	}

	/**
	 * Returns the business date after fromDate using the DateManager class configured on the
	 * source service's DB service, falling back to SystemDateManager like the static overload.
	 * Requires init to have set sourceService and a source with a DB service.
	 */
	protected String getBizDate(String fromDate) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.getBizDate(String)");

		String dateManagerClass = sourceService.getDbService()
				.getDateManageClass();

		DateManager dm = null;
		if (dateManagerClass == null
				|| dateManagerClass.trim().length() <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId()
						+ "]DateManager class is not set. "
						+ "Default SystemDateManager will be used.");
			dm = new SystemDateManager();
		} else {
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger
							.logN("["
									+ _interface.getId()
									+ "]create a new DateManager object with a class name["
									+ dateManagerClass + "]");
				Class dateManager = Class.forName(dateManagerClass);
				dm = (DateManager) dateManager.newInstance();
			} catch (Exception e) {
				DefaultLogger
						.logE(e,
								"failed to create DateManager. Default SystemDateManager will be used.");
				dm = new SystemDateManager();
			}
		}

		String nextDay = dm.next(fromDate, "yyyyMMdd");
		DefaultLogger.logN("change date " + fromDate + " --> " + nextDay);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.getBizDate(String)");

		return nextDay;
	}

	/**
	 * DB services (type 1) get the step code for their CRUD type; every other service type gets
	 * getStepCode(0).
	 */
	protected String getTargetType(Service service, boolean isCommand) {
		int type = service.getServiceType();
		String targetType = null;
		if (type == 1) {// DB
			DBService dbService = service.getDbService();
			targetType = DeferredUtil.getStepCode(dbService.getCrudType());
		} else {
			targetType = DeferredUtil.getStepCode(0);
		}
		return targetType;
	}

	protected int getWorkerCount(String interfaceId) {
        return DeferredUtil.getWorkerCount(interfaceId);
     }

	/**
	 * 모든 service entity 의 sync type 이 1인지 확인한다.
	 */
	protected boolean isCorrectServiceEntity() {
		// Requires sync type 1 on every entity; an empty entity array passes.
		boolean correct = true;

		for (int i = 0; i < serviceEntities.length; i++) {
			int syncType = serviceEntities[i].getSyncType();
			if (syncType != 1)
				correct = false;
		}

		return correct;
	}

	/**
	 * Finishes a collect log record: with no sequence init condition the process date becomes
	 * today, the sequence values are cut to 18 characters, and the total, success and job success
	 * counts all take the collected total.
	 */
	protected void logCollect(LogDeferred_H log_col) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.log_collect(LogDeferred_H)");

		// update processing date.
		String seqInitCondition = _interface.getDeferredSvc()
				.getSeqInitCondition();
		if (seqInitCondition == null
				|| seqInitCondition.trim().length() <= 0
				|| "0".equals(seqInitCondition)) {
			log_col.setProcessDate(Utility.getFormattedDate("yyyyMMdd",
					new Date()));
		}

		log_col.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));

		log_col.setEndValue(truncateSequenceValue(log_col.getIntegrationServiceId(), queryResult.getEndSequence()));
		log_col.setStartValue(truncateSequenceValue(log_col.getIntegrationServiceId(), queryResult.getStartSequence()));			
		log_col.setTotalCount(queryResult.getTotalCount());
		log_col.setSuccessCount(queryResult.getTotalCount());
		log_col.setJobSuccessCount(queryResult.getTotalCount());
		
		this.log_hc.add(log_col);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.log_collect(LogDeferred_H)");
	}

	/**
	 * Same finishing steps as logCollect, applied to update's completion record; the counts update
	 * copied from the target are overwritten here with the collected total.
	 */
	protected void logComplete(LogDeferred_H reqLog) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.log_collect(LogDeferred_H)");

		// update processing date.
		String seqInitCondition = _interface.getDeferredSvc()
				.getSeqInitCondition();
		if (seqInitCondition == null
				|| seqInitCondition.trim().length() <= 0
				|| "0".equals(seqInitCondition)) {
			reqLog.setProcessDate(Utility.getFormattedDate("yyyyMMdd",
					new Date()));
		}

		reqLog.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS",
				new Date()));
		reqLog.setEndValue(truncateSequenceValue(reqLog.getIntegrationServiceId(), queryResult.getEndSequence()));
		reqLog.setStartValue(truncateSequenceValue(reqLog.getIntegrationServiceId(), queryResult.getStartSequence()));
		reqLog.setTotalCount(queryResult.getTotalCount());
		reqLog.setSuccessCount(queryResult.getTotalCount());
		reqLog.setJobSuccessCount(queryResult.getTotalCount());
		this.log_hc.add(reqLog);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.log_collect(LogDeferred_H)");
	}

	/**
	 * Fills and writes an error record: the serial numbers come from the current query result's
	 * start, the error code from a DeferredException, and the contents from the first line of the
	 * message. The data content pairs the root cause's class name with the first line of e's own
	 * message, not the cause's. Example: "timeout\nat step 2" is stored as "timeout"; a message
	 * starting with a newline is kept whole because only an index above 0 cuts.
	 */
	protected void logError(LogDeferredError_H log, Exception e) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> DeferredManager.logError(LogDeferredError_H, Exception)");

		if (queryResult != null) {
			log.setErrorSerialNumber(queryResult.getStartSequence());
			log.setSerialNumber(queryResult.getStartSequence());
		}
		log.setStartMessageTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS",
				new Date()));

		if (e instanceof DeferredException) {
			log.setErrorCode(String.valueOf(((DeferredException) e)
					.getErrorCode()));
		}

		// 첫 줄만 오류 내용으로 사용한다.
		String errorContents = e.getMessage();

		int enterIndex = errorContents.indexOf("\n");
		if (enterIndex < 0) {
			enterIndex = errorContents.indexOf("\r");
		}

		if (enterIndex > 0) {
			errorContents = errorContents.substring(0, enterIndex);
		}

		log.setErrorContents(errorContents);

		Throwable t = Utility.findCause(e);
		if (t != null) {
			String errorData = e.getMessage();
			enterIndex = errorData.indexOf("\n");
			if (enterIndex < 0) {
				enterIndex = errorData.indexOf("\r");
			}

			if (enterIndex > 0) {
				errorData = errorData.substring(0, enterIndex);
			}
			log.setErrorDataContent(t.getClass().getName() + "[" + errorData
					+ "]");
		}

		this.elog_hc.add(log, e);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< DeferredManager.logError(LogDeferredError_H, Exception)");

	}

	/**
	 * Finishes a target's log record like logCollect but takes the counts from the target's
	 * returned record when there is one.
	 */
	protected void logUpdate(LogDeferred_H resultLog, LogDeferred_H taskLog) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.log_update(LogDeferred_H, int)");
		String seqInitCondition = _interface.getDeferredSvc()
				.getSeqInitCondition();
		if (seqInitCondition == null
				|| seqInitCondition.trim().length() <= 0
				|| "0".equals(seqInitCondition)) {
			// if seq init condition is 0 or null..
			// set procdate = cur date
			resultLog
					.setProcessDate(Utility.getFormattedDate("yyyyMMdd",
							new Date()));
		}

		resultLog.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS",
				new Date()));

		resultLog.setEndValue(truncateSequenceValue(resultLog.getIntegrationServiceId(), queryResult.getEndSequence()));
		resultLog.setStartValue(truncateSequenceValue(resultLog.getIntegrationServiceId(), queryResult.getStartSequence()));
		// a null reply (the queue router's) is a success without the node's counts
		if (taskLog != null) {
			// The target's own counts, including failures and skips, replace the record's values.
			resultLog.setTotalCount(taskLog.getTotalCount());
			resultLog.setSuccessCount(taskLog.getSuccessCount());
			resultLog.setFailureCount(taskLog.getFailureCount());
			resultLog.setJobSuccessCount(taskLog.getJobSuccessCount());
			resultLog.setJobFailureCount(taskLog.getJobFailureCount());
			resultLog.setJobSkipCount(taskLog.getJobSkipCount());
		}
		this.log_hc.add(resultLog);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.log_update(LogDeferred_H, int)");

	}

	protected abstract DFDRouter makeQueueRouter();

	protected abstract RetryThread makeRetryThread(String systemId, String bizDate, int domainIndex);

	protected abstract DFDRouter makeRMIRouter();

	/**
	 * Runs the tasks in array order, dispatching on task type (0 and 1 SQL, 2 file, 3 service, 4
	 * telnet, 5 custom); an unknown type is logged and skipped. The first failure stops the
	 * remaining tasks, is written to the error log under the failing task's system id (or
	 * "UNKNOWN-SYS" before any task was reached) and is rethrown as a DeferredException.
	 */
	protected void processTask(TaskList[] tasks, Hashtable req)
			throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.processTask(TaskList[], Hashtable)");

		String systemId = null;
		try {
			String interfaceId = _interface.getId();
			for (int i = 0; i < tasks.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("process task[" + tasks[i].getName()
							+ "]");
				systemId = tasks[i].getSystemId();
				int taskType = tasks[i].getTaskType();
				switch (taskType) {
				case 0: // table
				case 1: // stored procedure
					processTableTask(interfaceId, tasks[i], req);
					break;
				case 2: // file
					processFileTask(interfaceId, tasks[i], req);
					break;
				case 3: // service
					processServiceTask(interfaceId, tasks[i], req);
					break;
				case 4: // telnet
					processTelnetTask(interfaceId, tasks[i], req);
					break;
				case 5: // custom
					processCustomTask(interfaceId, tasks[i], req);
					break;
				default:
					DefaultLogger
							.logE("task type is unknown[" + taskType + "]");
					break;
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to execute task");
			DeferredException de = null;

			if (e instanceof DeferredException) {
				de = (DeferredException) e;
			} else {
				de = new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,
						"failed to process task " + e.getMessage(), e);
			}

			if (systemId == null)
				systemId = "UNKNOWN-SYS";

			LogDeferredError_H errRecord = createErrorRecord(systemId);
			logError(errRecord, de);
			throw de;
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.processTask(TaskList[], Hashtable)");
	}

	protected abstract void rollback() throws Exception;

	/**
	 * Persists the new business date through DeferredUtil.changeDate and resets the job order to 0
	 * for the new date.
	 */
	protected void setNextBizDate(String key, String date)
			throws DeferredException {
		DeferredUtil.changeDate(key, date);
		setJobOrder(0);
	}

	protected abstract void setNextInterval(int interval);

	protected abstract void setNextSequence(String sequence);

	/**
	 * Sets the source table info row's name change flag to "Y" or "N"; a missing row is only
	 * logged.
	 */
	protected void setSrcTableNameChange(boolean isChange)
			throws DeferredException {

		// get source table info.
		SourceTableInfo_H _info = sourceTableStore
				.get(_interface.getId());
		if (_info != null) {
			_info.setTableNameChange(isChange ? "Y" : "N");
			sourceTableStore.update(_info);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("[" + _interface.getId()
						+ "] source table info for " + _interface.getId()
						+ " table not exist");
		}
	}

	/**
	 * Target counterpart of setSrcTableNameChange, keyed by the integration service id.
	 */
	protected void setTgtTableNameChange(boolean isChange)
			throws DeferredException {
		// get target table info.
		TargetTableInfo_H info = null;

		String integrationServiceId = _interface.getId();
		info = targetTableStore
				.get(integrationServiceId);
		if (info != null) {
			info.setTableNameChange(isChange ? "Y" : "N");
			targetTableStore.update(info);
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("[" + _interface.getId() + "] "
						+ integrationServiceId
						+ "doesn't exist in table name manager table");
		}
	}

	protected void skipCurrent() throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> DeferredManager.skipCurrent()");

		// Cleared before rollback so clearJob reports a failure even when rollback throws.
		updated = false;
		try {
			rollback();
		} catch (Exception e) {
			throw new DeferredException(ErrorCode.DFD_ROLLBACK_ERROR,
					ErrorMessage.getMessage(ErrorCode.DFD_ROLLBACK_ERROR), e);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< DeferredManager.skipCurrent()");
	}

	/**
	 * Builds the work units for a concurrent update. Existing commit rows from the original start
	 * become units, with completed ones counted. curMax is start plus total count; the last
	 * existing unit, in list order, that starts at or after the start and ends at or before curMax
	 * gives lastUnitEnd. The remaining span after it is split by the MultiSequenceHandler and
	 * appended, unless unfinished units already number at least three times the worker count.
	 * Without such a unit the whole range is split. Example: start 1000, count 2500, units
	 * 1000-2000 and 2000-3000 give curMax 3500 and split 500 from 3000.
	 */
	protected ProcessInfo[] split(String key, String procDate) {
		int totalCount = queryResult.getTotalCount();
		String originalstartSequence = queryResult.getStartSequence();
		String keyvalue = queryResult.getEndSequence();

		boolean sendMax = _interface.getDeferredSvc().isSendMax();

		if(keyvalue != null){
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("end sequence is not null [" + keyvalue+ "]");
			// For condition "3" the end value is only compared with the rule's max and logged; it
			// does not change the split.
			if ("3".equals(_interface.getDeferredSvc().getSeqInitCondition())) {
				String maxValue = _interface.getDeferredSvc().getDataMaxSeq();
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId() + "] sequence init condition is max value. check if the end sequence is the max sequence. max=[" + maxValue + "]end=[" + keyvalue + "]");
	
				if (keyvalue.equals(maxValue)) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId() + "] max value reached. check if the max value is excluded. included=[" + sendMax + "]");
				}
			}

		}
		int fetchSize = _interface.getDeferredSvc().getFetchCount();
		// Only zero is replaced by 1000 here, whereas processResultMoreDate also replaces negative
		// fetch counts.
		if (fetchSize == 0)
			fetchSize = 1000;

		COMMITTBL_H row = new COMMITTBL_H();
		row.setProcDate(procDate);
		row.setStartSequence(originalstartSequence);
		row.setServiceId(_interface.getId());
		// Units already recorded for this start are reused, so a repeated split continues where an
		// earlier one stopped.
		COMMITTBL_H[] unitRows = commitStore.listCommits(row);

		Vector unitVector = new Vector();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger
					.logN("["
							+ _interface.getId()
							+ "] old row count from start "
							+ originalstartSequence
							+ " "
							+ unitRows.length);

		int finishedCount = 0;
		for (int i = 0; i < unitRows.length; i++) {
			ProcessInfo unit = new ProcessInfo(this);
			unit.label = unitRows[i].getStartSequence();
			unit.text = unitRows[i].getEndSequence();
			// Completed rows are marked enabled and counted toward the finished total used below.
			unit.enabled = unitRows[i].isCompleted();
			if (unit.enabled)
				finishedCount++;
			unitVector.add(unit);
		}

		ProcessInfo[] units = (ProcessInfo[]) unitVector
				.toArray(new ProcessInfo[0]);

		String lastUnitEnd = null;
		// Sequence values must parse as numbers for the arithmetic in this method; a non-numeric
		// value throws NumberFormatException.
		double curMax = Double.parseDouble(originalstartSequence) + (long) totalCount;
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
		DefaultLogger.logN("[" + _interface.getId()
				+ "] current end value " + curMax
				+ " = " + originalstartSequence
				+ " + " + totalCount);

		for (int i = 0; units != null && i < units.length; i++) {
			// Units starting before the original start are left out of the extension check; among
			// the rest, the last one in list order within curMax wins.
			if (Double.parseDouble(units[i].label) < Double
					.parseDouble(originalstartSequence)) {
				// 시작값보다 앞선 구간은 영역 확장이 필요 없는 구간이다.
			} else if (Double.parseDouble(units[i].text) <= curMax) {
				lastUnitEnd = units[i].text;
			}
		}

		// Handler class from deferred.multisequence.handler; any load failure falls back to
		// DefaultSequenceHandler.
		String multiHandlerName = Common.getProperty(
				"deferred.multisequence.handler",
				"com.galtetia.deferred.process.DefaultSequenceHandler"); 
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger
					.logN("__DD load multi sequence handler class "
							+ multiHandlerName);

		MultiSequenceHandler handler = null;

		try {
			Class cls = Class.forName(multiHandlerName);
			handler = (MultiSequenceHandler) cls.newInstance();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to load MultiSequenceHandler");
			DefaultLogger.logW("use default handler");
			handler = new DefaultSequenceHandler();
		}

		// split은 우선 현재 기준으로 정리된 건수만 한다
		ProcessInfo[] splitedUnits = null;
		String[][] seqs = null;
		if (lastUnitEnd != null) {
			// Remaining span to split, counted from the last unit's end to curMax; 3500 minus 3000
			// gives 500.
			int lastUnitStart = (int) (curMax
					- Double.parseDouble(lastUnitEnd));
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("["
						+ _interface.getId()
						+ "] remaining count to split "
						+ lastUnitStart + " old unit count "
						+ unitRows.length
						+ " finished unit count " + finishedCount
						+ " from " + lastUnitEnd);

			if (lastUnitStart > 0) {
				if (units != null && units.length > 0) {
					int workerCount = getWorkerCount(key);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("["
								+ _interface.getId()
								+ "] worker count "
								+ workerCount);
					// With a backlog of unfinished units, at least three per worker, only the
					// existing units are returned and nothing new is split.
					if (units.length - finishedCount >= workerCount
							* 3) {					
						return units;
					}
				}

				// When max values are sent, the end value is passed to the handler's six-argument
				// split.
				if (_interface.getDeferredSvc()
						.isSendMax()) {

					seqs = handler.split(lastUnitEnd,
							lastUnitStart, fetchSize,
							getWorkerCount(key), -1, keyvalue);

				} else {

					seqs = handler.split(lastUnitEnd,
							lastUnitStart, fetchSize,
							getWorkerCount(key), -1);
				}
			}

			if (seqs != null && seqs.length > 0) {
				// New units are appended after the existing ones, keeping their order.
				splitedUnits = new ProcessInfo[units.length + seqs.length];
				System.arraycopy(units, 0, splitedUnits, 0, units.length);
				ProcessInfo[] newUnits = new ProcessInfo[seqs.length];
				for (int i = 0; i < seqs.length; i++) {
					newUnits[i] = new ProcessInfo(this);
					newUnits[i].label = seqs[i][0];
					newUnits[i].text = seqs[i][1];
				}

				System.arraycopy(newUnits, 0, splitedUnits,
						units.length, newUnits.length);
			} else {
				splitedUnits = units;
			}

		} else {

			if (_interface.getDeferredSvc()
					.isSendMax()) {

				seqs = handler.split(
						originalstartSequence, totalCount,
						fetchSize, getWorkerCount(key), -1, keyvalue);

			} else {

				seqs = handler.split(
						originalstartSequence, totalCount,
						fetchSize, getWorkerCount(key), -1);
			}
			// Requires the handler to return a non-null array for a fresh split.
			splitedUnits = new ProcessInfo[seqs.length];
			for (int i = 0; i < seqs.length; i++) {
				splitedUnits[i] = new ProcessInfo(this);
				splitedUnits[i].label = seqs[i][0];
				splitedUnits[i].text = seqs[i][1];
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			for (int i = 0; i < splitedUnits.length; i++) {
				DefaultLogger.logV("splited unit[" + i + "] = "
						+ splitedUnits[i].label + ","
						+ splitedUnits[i].text);
			}
		}

		return splitedUnits;
	}

	/**
	 * Sends each unit with the "cupdate" interface and waits for their commits. Per unit it sets
	 * the job order, skips units found as processed, records or reuses a commit row, and leaves
	 * alone units whose uncommitted row is younger than OLD_REQUEST_TIMEOUT. The first failed unit
	 * triggers rollback and a failed job. Afterwards checkAsyncResult waits for all commits; on
	 * success the query result's end becomes the last unit's end, otherwise the processor is
	 * marked failed with the exception.
	 */
	protected RoutingProcessor updateConcurrent(RoutingProcessor proc,
			ProcessInfo[] units, String procDate, Job job, boolean after,
			Request req, String[] outputFileNames, int tid,
			LogDeferred_H req_log, LogDeferredError_H errRecord,
			int currentServiceEntityIndex, int i, boolean userSend,
			String JobOrder) throws DeferredException {
		req.setInterfaceName("cupdate");
		for (int j = 0; units != null && j < units.length; j++) {

			int _jobOrderNo = 0;

			// job order 설정 순서
			// 1. 사용자 전송여부 확인
			if (userSend) {
				// A user resend takes JOB_ORDER from the caller when given and neither increments
				// nor persists it.
				if (JobOrder != null) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
								+ "] user send is true "
								+ "and job order from user is not null ");
					_params.put("JOB_ORDER", JobOrder + "");
				}
			} else {
				// 2. job order 파라메터 확인
				if (JobOrder != null) {
					// A given order is parsed and incremented, so every unit gets the same value;
					// without one, the current order plus one is used per unit. Example: if
					// getJobOrder returns 7 and returns the value last passed to setJobOrder,
					// units get 8, 9 and so on.
					try {
						_jobOrderNo = Integer.parseInt(JobOrder.trim());
					} catch (Exception e) {
						DefaultLogger.logE(e,
								"failed to get job order from input parameter["
										+ JobOrder + "]");
					}
				} else {
					// 3. 저장된 job order 조회
					_jobOrderNo = getJobOrder();

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + _interface.getId()
							+ "] job order no from persistence " + _jobOrderNo);
				}

				_jobOrderNo++;
				_params.put("JOB_ORDER", _jobOrderNo + "");
			}

			// Start and end come from the unit instead of the query result; the array is set on
			// the shared request just before the processor runs for this unit.
			req.setParams(new Object[] {
					_interface.getId(),
					outputFileNames,
					new Integer(tid),
					req_log,
					errRecord,
					procDate,
					new Boolean(after),
					units[j].label,
					units[j].text,
					new Long(System.currentTimeMillis()),
					new Integer(currentServiceEntityIndex),
					new Integer(i), _params });

			// check if already processed
			if (alreadyProcessed(procDate, units[j].label,
					units[j].text)) {
				// continue, get next update..
				proc.setSucceeded(true);
			} else {
				COMMITTBL_H row = getRow(_interface.getId(),
						procDate, units[j].label,
						units[j].text);
				
				if (row == null) {
					row = new COMMITTBL_H();
					row.setProcDate(procDate);
					row.setStartSequence(units[j].label);
					row.setServiceId(_interface.getId());
					row.setEndSequence(units[j].text);
					row.setIsCompleted(false);
					row.setLastUpdated(Utility.getFormattedDate(
							"yyyyMMddHHmmssSSS", new Date()));

					// A new row marked not completed records that the unit was sent, so a later
					// split sees it as an existing unit.
					commitStore.ensureCommit(row);
				} else {
					// The row's last update time uses the same yyyyMMddHHmmssSSS format it was
					// written with.
					Date lastCommitted = Utility.getDate("yyyyMMddHHmmssSSS", row.getLastUpdated());
					Calendar now = Calendar.getInstance();
					long previous = lastCommitted.getTime(); // in millis
					long current = now.getTimeInMillis(); // in millis
					// 커밋되지 않은 이전 부분은 매우 길때만 다시 송신하고 아니면 가만히 놔둬야 한다.
					
					if (current - previous < DeferredConstants.OLD_REQUEST_TIMEOUT) {
						// A recent uncommitted send is left alone: the order is persisted and the
						// loop continues without sending or checking the processor.
						if (DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
							DefaultLogger.logN("[" + _interface.getId() + "] unit" + 
								"[" + units[j].label + " ~ " + units[j].text +  "] does not reach the timeout " 
								+ DeferredConstants.OLD_REQUEST_TIMEOUT);
						
						if (!userSend)
							setJobOrder(_jobOrderNo);
	
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
							DefaultLogger.logN("[" + _interface.getId() 
							    + "] set order no to persistence " + _jobOrderNo);
						continue;
					}
				}

				proc.execute(-1);
			}

			if (!userSend) {
				setJobOrder(_jobOrderNo);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + _interface.getId()
							+ "] set order no to persistence " + _jobOrderNo);
			}

			// Stops at the first failed unit; the later units are not sent in this run.
			if (!proc.isSucceeded2()) {
				DefaultLogger.logE("[" + _interface.getId()
						+ "] failed to update target [" + tid + "]");

				Exception e = proc.getException();
				logError(errRecord, e);

				skipCurrent();
				job.setSequence("-1");
				job.setResult(Job._FAILED);
				break;
			}			
		}

		// 건별 COMMIT 확인.
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + _interface.getId()
					+ "] check commit table for integration service ["
					+ _interface.getId() + "].");

		try {
			// Runs even after a failed unit, so the commit wait still happens for the units in
			// this list.
			boolean isCheckResult = checkAsyncResult(units, procDate,
					req_log, tid, userSend, JobOrder);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("[" + _interface.getId() + "] all units are finished ?" + isCheckResult);

			if (!isCheckResult) {
				// The timeout is thrown inside the try, so the catch below rolls back and stores
				// it on the processor.
				throw new DeferredException(ErrorCode.DFD_WAIT_TIMEOUT_ERROR);
			} else {
				// 구분이 있는 경우에는 그 구분값의 최대값을 기록
				if (units != null && units.length > 0) {
					// processSequenceInit compares this end against the original end saved in
					// countConcurrentService.
					queryResult.setEndSequence(units[units.length - 1].text);					
				} else {
					if (queryResult.endReached()) {
						// 처리할 것이 없는 경우인데 쿼리 결과가 END REACHED인 경우도 있다.
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
							DefaultLogger.logN("[" + _interface.getId() + "] no data to processing and "
								+ "reached the max value. process last post task");
						// With no units but the end reached, the post task still runs once so the
						// last step is processed.
						processPostTask(JobOrder);
					}
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to check async result");
			skipCurrent();
			proc.setSucceeded(false);
			proc.setException(e);
		}

		return proc;
	}

	/**
	 * Sends one non-concurrent target update and records the outcome. A null reply counts as
	 * success without counts; otherwise the UpdateResult supplies success, output files, the
	 * target's log record, any exception and extra params. On failure it writes an error record
	 * (code 2012 when no exception is known), rolls back and sets the job to sequence "-1" and
	 * _FAILED; on success the output file is kept for deletion and the target's log is written.
	 * Returns the first output file name, or null.
	 */
	protected String updateOrder(DFDRouter router, String systemId, Request req, Job job, LogDeferred_H req_log) throws DeferredException {
		boolean succeeded;
		
		String fileName = null;
		
		Exception exception = null;
		
		LogDeferred_H taskLog = null;
		
		try {
			// Target requests use source=false and the router index saved by collect.
			byte[] orgResult = requestX(router, systemId, false, req, domainIndex);
			if(orgResult==null) {
				succeeded = true;
			} else {
				UpdateResult updateResult = (UpdateResult) Utility
						.getObject(orgResult);
				succeeded = updateResult.isSucceeded();
				
				if (updateResult.isSucceeded()) {
					String[] fileNames = updateResult.getFileNames();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						for (int i = 0; fileNames != null && i < fileNames.length; i++) {
							DefaultLogger.logN("output file name[" + fileNames[i] + "]");
						}
					}
					if (fileNames != null && fileNames.length > 0)
						fileName = fileNames[0];
					
					taskLog = updateResult.getLogRecord();			
				} else {
					taskLog = updateResult.getLogRecord();
					exception = updateResult.getException();
				}
				
				// Extra params from a target replace _params for the rest of the walk.
				if (updateResult.getExtraParams() != null)
					_params = updateResult.getExtraParams();
			}
		} catch(DeferredException e) {
			// Routing failures are handled here instead of propagating to update.
			succeeded = false;
			exception = e;
		}
		

		if (!succeeded) {
			int errorCode = 2012;
			
			DefaultLogger.logE("["
					+ _interface.getId()
					+ "] failed to update target [" + systemId
					+ "]");
			LogDeferredError_H errRecord = createErrorRecord(systemId);

			if (exception == null) {
				logError(errRecord, new DeferredException(errorCode, "DeferredManager Routing Unknown error."));
			} else {
				logError(
						errRecord,
						exception);
			}
			// skipCurrent can still throw DFD_ROLLBACK_ERROR, which then propagates to update.
			skipCurrent();
			job.setSequence("-1");
			job.setResult(Job._FAILED);
		} else {
			// Recorded so deleteTemporaryFiles removes the target output as well.
			if (fileName != null)
				files.add(fileName);
			else{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("["
							+ _interface.getId()
							+ "] update result file is null..");

			}
			
			logUpdate(req_log, taskLog);
		}
		
		return fileName;
	}
}
