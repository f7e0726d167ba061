/*
 * Runs batch job requests for one project. execute deserializes an ActionContext, records the job
 * in a static job table and looks up the rule's integration service, service template and first
 * service. It then dispatches on the context method to update, count, collect, direct or task.
 * Each of these picks a concrete source, target or task action from a numeric service or task
 * type, runs it, and writes a LogAction detail entry in a finally block, so both success and
 * failure are logged. Any outcome, errors included, is serialized back as a JobResult. A job whose
 * id was read is removed from the table before the method returns.
 */
package com.galtetia.batch.action;

import com.galtetia.batch.action.db.DBSourceAction;
import com.galtetia.batch.action.db.DBTargetAction;
import com.galtetia.batch.action.db.DBTaskAction;
import com.galtetia.batch.action.db.SPTaskAction;
import com.galtetia.batch.action.file.FileSourceAction;
import com.galtetia.batch.action.file.FileSourceDirectAction;
import com.galtetia.batch.action.file.FileTargetAction;
import com.galtetia.batch.action.file.FileTaskAction;
import com.galtetia.batch.action.jms.JMSTargetAction;
import com.galtetia.batch.action.sap.LocalSAPTargetAction;
import com.galtetia.batch.action.sap.SAPTargetAction;
import com.galtetia.batch.action.telnet.TelnetTaskAction;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.batch.job.BatchRouter;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.job.JobStatus;
import com.galtetia.batch.log.LogAction;
import com.galtetia.batch.util.JobUtil;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.Log4Jennifer;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.log.batch.db.BatchJobIdManageCache;
import com.galtetia.log.entity.batch.BatchJobIdManage_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.service.JMSService;
import com.galtetia.rule.entity.service.SAPService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;

import java.io.File;
import java.util.Hashtable;

/**
 * The project name and rule cache manager are per instance. The job table and the monitor thread
 * are static, so every controller in the JVM shares them.
 */
public class ActionController
{
	/**
	 * Created by sendStatus the first time notification is enabled; nothing here sets it back to
	 * null.
	 */
	private static JobMonitorThread monitor = null;
	/**
	 * Label table indexed by the DBService CRUD type code. getCrudType uses it to build the update
	 * summary message; for example, code 3 gives "retrieve".
	 */
	private static String[] CRUD = {"insert", "update", "delete", "retrieve", "upsert", "upsert", "dynamic", "use rule", "insert", "delete", "user sql", "user sql" };
	// running and paused job cache
	private static Hashtable currentJobs = new Hashtable();

	/**
	 * Wraps an exception in a failed JobResult and serializes it into the same byte form that
	 * execute returns, so a caller gets a uniform reply even when execute could not run.
	 */
	public static byte[] convertErrorResult(Exception ex)
	{		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.convertErrorResult(Exception)");
		}
		
		JobResult r = new JobResult();
		r.setSuccess(false);
		r.setException(ex);
		byte[] ba = Utility.getBytes(r);
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< ActionController.convertErrorResult(Exception)");
		}
		
		return ba;
	}

	/**
	 * An index outside the table does not throw. It yields a placeholder, so getCrudType(20)
	 * returns "CRUD[20]" and a negative code is treated the same way.
	 */
	public static String getCrudType(int n)
	{
		try {
			return CRUD[n];
		}catch(ArrayIndexOutOfBoundsException ex) {
			return "CRUD[" + n + "]";
		}
	}

	/**
	 * Counts both running and paused jobs, because clearJob is the only place that removes
	 * entries.
	 */
	static int getRunningJobCount()
	{
		return currentJobs.size();
	}

	/**
	 * Package-private and initialised to "UNKNOWN"; the constructor always replaces it with the
	 * supplied project name.
	 */
	String _projectName = "UNKNOWN";
	private RuleCacheManager ruleCacheManager = null;
	/**
	 * Constructor signature used to create DB and SAP target actions reflectively. The loaded
	 * class must therefore have a public constructor taking only an ActionContext.
	 */
	private Class paramType[] = new Class[]{ActionContext.class};


	/**
	 * The null check is always true at this point, because the field starts as null. Every
	 * controller therefore fetches the project's manager from RuleCacheManager, and a lookup
	 * failure propagates as RuleInterfaceException.
	 */
	public ActionController(String projectName) throws RuleInterfaceException
	{
		_projectName = projectName;

		if(ruleCacheManager == null) {
			ruleCacheManager = RuleCacheManager.getInstance(projectName);
		}
	}


	/**
	 * Never throws. Any exception, including an unknown method, is caught and turned into a failed
	 * JobResult. extra_source_obj and sourceFileName are used only by the update path, where they
	 * are handed to the DB target action.
	 */
	public byte[] execute(byte[] bytes, boolean sync, Object extra_source_obj, String sourceFileName)
	{		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.execute(byte[], boolean, Object, String)");
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("execute request - sync ? [" + sync + "]");
		}

		JobResult result = null;
		String jobId = null;
		try {

			// The context must be deserialized first, since the job id, rule id and method all
			// come from it. If decoding fails, jobId stays null and clearJob is skipped.
			ActionContext context = ActionContext.getContext(bytes);
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(context.toString());
			}
			
			jobId = context.getJobID();

			// Registration happens before the rule lookups, so a job that later fails on a missing
			// rule is still in the table and is removed by clearJob below.
			registerJob(jobId);

			IntegrationService integrationService = ruleCacheManager.getIntegrationService(context.getRuleID());
			ServiceTemplete serviceTemplete       = ruleCacheManager.getServiceTemplete(integrationService.getServiceTempleteId());
			// The first entry of the template's service list is taken as the source service; its
			// type decides how count, collect and direct read data.
			Service service = ruleCacheManager.getService(serviceTemplete.getServices()[0].getServiceId());

			// Only batch integration services may run here. Any other integration type fails the
			// request with an error that carries the expected and actual type codes.
			if(integrationService.getIntegrationType() != Constants.BATCH_INF) {
				throw new RuleInterfaceException(ErrorCode.RULE_CACHE_ILLEGAL_INTF, ErrorMessage.getMessage(ErrorCode.RULE_CACHE_ILLEGAL_INTF, integrationService.getId(), "" + integrationService.getIntegrationType(), "" + Constants.BATCH_INF));
			}

			LogAction logAction = new LogAction(jobId, integrationService, _projectName);
			
			// "update" runs whether or not the request is synchronous. "count", "collect" and
			// "job" run only when sync is true; otherwise result stays null and the request fails
			// as an unknown method.
			if("update".equals(context.getMethod())) {
				result = update(context, integrationService, serviceTemplete, service, logAction, extra_source_obj, sourceFileName);
			}else{
				// 작업 요청이 동기 방식인 경우에만 실행한다
				if(sync) {
					if("count".equals(context.getMethod()))	{
						result = count(context, integrationService, serviceTemplete, service, logAction);
					}else if("collect".equals(context.getMethod())) {
						if(context.isDirect()){
							result = direct(context, integrationService, serviceTemplete, service, logAction);
						}else{
							result = collect(context, integrationService, serviceTemplete, service, logAction);
						}
					}else if("job".equals(context.getMethod())) {
						result = task(context, integrationService, logAction);
					}					
				}
			}

			// A null result covers an unrecognised method, an asynchronous request for a sync-only
			// method, and a count or direct call whose source type matched no branch.
			if(result == null) {
				throw new BatchException(ErrorCode.JOB_PROC_UNKNOWN_METHOD, ErrorMessage.getMessage(ErrorCode.JOB_PROC_UNKNOWN_METHOD, context.getMethod()));
			}
		}catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			
			result = new JobResult();
			result.setSuccess(false);
			result.setException(e);
		}

		// Runs after both success and failure, so a registered job does not stay in the static
		// table.
		if(jobId != null) {
			clearJob(jobId);
		}else{
			DefaultLogger.logE("JobID is Null. Check Job Context.");
		}

		// The same serialized form is returned for success and failure; the caller checks the
		// success flag inside the JobResult.
		byte[] ba = Utility.getBytes(result);
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< ActionController.execute(byte[], boolean, Object, String)");
		}
		
		return ba;
	}

	/**
	 * Blocks until the fetched file exists under the job's save directory, polling once a second.
	 * It throws BatchJobException when the file is still absent after the wait. The wait limit is
	 * the TIME_OUT constant of 60 seconds; the timeout read from the service definition is only
	 * logged.
	 */
	private void checkSourceFileExist(String fileName, String jobId, String ruleId)
	throws BatchJobException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.checkSourceFileExist(String, String, String)");
		}
		
		// The directory is built from the batch.fetch.path property, with environment placeholders
		// resolved, plus a job- and rule-specific subdirectory from PathUtil. The file name is
		// then appended with "/".
		String localdir = Common.replaceEnv(Common.getProperty("batch.fetch.path"));

		String srcPathName = PathUtil.makeSaveDirectory(localdir, jobId, ruleId);

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("source file path : " + srcPathName + ", file name :" + fileName);
		}

		srcPathName = srcPathName + "/" + fileName;

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("check file exists [" + srcPathName + "]");
		}

		final int TIME_OUT = 60;
		int timeout = TIME_OUT;
		try {
			// If the service definition cannot be read, the default of 60 is kept and only an
			// error is logged.
			timeout = ruleCacheManager.getIntegrationService(ruleId).getBatchSvc().getWaitTimeout();
		}catch(RuleInterfaceException rie) {
			DefaultLogger.logE(rie, "failed to get wait timeout from the service definition");
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("use check timeout " + timeout);
		}

		long elapsed = 0L;
		File target = null;
		boolean check = true;
		// The existence test runs again after the limit is reached, so the file gets one last
		// check before failing. Trace: 60 sleeps bring elapsed to 60000, check becomes false, the
		// loop tests the file once more, and it throws only if the file is still absent.
		while(!(target = new File(srcPathName)).exists()) {

			if(!check) {
				DefaultLogger.logE("file  ["+fileName+"] doesn't exist");
				throw new BatchJobException(ErrorCode.JOB_PROC_NO_SOURCE_FILE, ErrorMessage.getMessage(ErrorCode.JOB_PROC_NO_SOURCE_FILE, fileName));
			}
			
			try {
				// An interrupted sleep is swallowed and does not add to elapsed, so interruptions
				// make the wait longer rather than ending it.
				Thread.sleep(1000);
				elapsed += 1000;
			}catch(InterruptedException ie) {
			}

			if(elapsed >= TIME_OUT*1000) {
				check = false;
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< ActionController.checkSourceFileExist(String, String, String)");
		}
	}

	/**
	 * Removes the job from the shared table. The "[e]" status is sent only for jobs that are not
	 * paused. A job id that was never registered is only logged as an error.
	 */
	private void clearJob(String jobId)
	{		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.clearJob(String)");
		}
		
		JobStatus jobStatus = (JobStatus)currentJobs.get(jobId);
		if(jobStatus != null) {

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("remove job "+jobId+" from local cache");
			}

			currentJobs.remove(jobId);
			if(!jobStatus.isPaused()) {
				sendStatus("[e]");
			}
		}else{
			DefaultLogger.logE("job "+jobId+" is not registered. failed to remove job from local cache.");
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< ActionController.clearJob(String)");
		}
	}

	/**
	 * Reads data from the source service through a file or DB source action. When the template
	 * marks the target as synchronous, it also waits for each produced file and routes an update
	 * request per file. On success errno stays -1, and the finally block logs it together with the
	 * message.
	 */
	private JobResult collect(ActionContext context, IntegrationService integrationService, ServiceTemplete serviceTemplete, Service service, LogAction logAction)
	throws BatchException
	{	
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.collect(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
		}
		
		JobResult jobResult   = null;
		int errno = -1;
		String message = null;
		String sourceSystemId = null;
		sourceSystemId = "unknown";
		try {
			int sourceServiceType = service.getServiceType();
			String systemId = integrationService.getSystemIds()[0];
			sourceSystemId = systemId;

			jobResult = new JobResult();

			// Service type 2 is a file source and type 1 is a DB source. Any other type is only
			// logged, and the empty JobResult created above is returned.
			if(2 == sourceServiceType) {

				FileService sourceService = service.getFileService();

				// The file type defaults to 2 and becomes 1 if any route from the target's
				// template entry leads to a service of type 1. For example, with two routes to
				// services of type 2 and type 1, fileType ends as 1.
				int fileType = 2;
				Service targetService = null;
				ServiceRoute route[] = serviceTemplete.getServices()[context.getTargetIndex()].getServiceRoutes();
				ServiceEntity nodes[] = serviceTemplete.getServices();
				for(int i=0; i<route.length; i++) {

					String k = nodes[route[i].getTargetServiceIndex()].getServiceId();
					targetService = ruleCacheManager.getService(k);				
					if(targetService.getServiceType() == 1) {
						fileType = 1;
					}
				}

				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("create file source action....");
				}

				FileSourceAction action = new FileSourceAction(context);
				action.init(_projectName, integrationService, systemId, sourceService, fileType);
				jobResult = action.execute();

				// For file sources the detail log message is the source file property set by the
				// action; DB sources leave the message null.
				message = jobResult.getProperty("JobContext.SOURCE_FILE");
			}else if(1 == sourceServiceType) {

				DBService dbService = service.getDbService();
				DataStructure dataStructure = ruleCacheManager.getDataStructure(service.getOutputDataStructureID());
				FieldGroup master = dataStructure.getData()[0].getMaster();

				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("create db source action....");
				}

				DBSourceAction action = new DBSourceAction(context);
				action.init(_projectName, integrationService, systemId, master, dbService);
				jobResult = action.execute(true);
			}else{
				DefaultLogger.logE("service type is not supported["+sourceServiceType+"]");
			}

			// Sync type 1 means the collected files are pushed on to the targets here rather than
			// by a separate update request.
			int rs = serviceTemplete.getServices()[context.getTargetIndex()].getSyncType();
			if(rs == 1) {
				String[] fileNames = jobResult.getFilenames();

				// The job summary comes from BatchJobIdManageCache; its target file name and
				// target index are passed to every update sent below.
				BatchJobIdManageCache cache = BatchJobIdManageCache.getInstance();
				BatchJobIdManage_H s = cache.getSummary(context.getJobID());

				boolean last = false;
 
				// Starting at the context's job index lets a retried job resume at the first file
				// not yet sent. For example, with 3 file names and job index 1, only files 1 and 2
				// are sent and file 2 is flagged last.
				for(int i=context.getJobIndex(); i<fileNames.length; i++) {
					this.checkSourceFileExist(fileNames[i], context.getJobID(), context.getRuleID());

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("send update for file [" + fileNames[i] + "]");
					}

					if(i == fileNames.length-1) {
						last = true;
					}

					// 이력 대장에서 작업 이력 데이터를 추출한다. (현재는 캐쉬에서 가져온다.)
					this.updateData(context.getJobID(), context.getRuleID(), fileNames[i], s.getTargetFileName(), context.getRetryCount(), context.getTotalCount(), s.getTargetIndex(), i, last);
				}
			}

			// Added only on the success path, after the action and any updates have completed.
			jobResult.addProperty("JobContext.SOURCE_SYSTEM", sourceSystemId);
		}catch(BatchException bex) {
			// The cause's message is appended so the detail log shows the underlying error; the
			// original exception is rethrown unchanged.
			errno = bex.getErrorCode();
			message = bex.getMessage();
			Throwable cause = Utility.findCause(bex);
			if(cause != null) {
				message = message + " " + cause.getMessage();
			}else{
				message = bex.getMessage();
			}
			throw bex;
		}catch(Exception ex) {
			// Any non-batch exception becomes JOB_PROC_COLLECT_FAIL with error number 3027, and
			// the original is kept as the cause.
			errno = 3027;
			message = ErrorMessage.getMessage(ErrorCode.JOB_PROC_COLLECT_FAIL, context.getJobID());
			logAction.printStackTrace(message, ex);
			throw new BatchException(ErrorCode.JOB_PROC_COLLECT_FAIL, message, ex);
		}finally{
			// 대상 전체 이력 요약 사항 입력 DATA_COLLECT_STRING
			logAction.logDetail(_projectName, LogAction.DATA_COLLECT_STRING, sourceSystemId, context.getTargetIndex(), context.getRetryCount(), errno, message, false);
			
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< ActionController.collect(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
			}
		}
		
		return jobResult;
	}

	/**
	 * Counts what the source would deliver without moving data. For files the message lists the
	 * file names found; for DB sources it holds the row count. An unsupported source type leaves
	 * jobResult null, which execute reports as an unknown method.
	 */
	private JobResult count(ActionContext context, IntegrationService integrationService, ServiceTemplete serviceTemplete, Service service, LogAction logAction)
	throws BatchException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.count(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
		}
		
		JobResult jobResult  = null;
		int errno = -1;
		String message = null;
		String sourceSystemId = null;
		
		sourceSystemId = "unknown";
		try {
			int sourceServiceType = service.getServiceType();
			String systemId = integrationService.getSystemIds()[0];
			sourceSystemId = systemId;

			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("source system id "+systemId);

			}

			if(2 == sourceServiceType) {

				FileService sourceService = service.getFileService();

				// Unlike collect, the file type here is simply the service type of the template
				// entry at the context's target index, with no scan of routes.
				Service targetService = ruleCacheManager.getService(serviceTemplete.getServices()[context.getTargetIndex()].getServiceId());
				int fileType = targetService.getServiceType();

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create file source action....");
				}

				FileSourceAction action = new FileSourceAction(context);
				action.init(_projectName, integrationService, systemId, sourceService, fileType);
				jobResult = action.count();

				// The message is built only on success. Otherwise it stays null, unless the catch
				// block below sets it.
				if(jobResult.isSuccess()) {
					StringBuilder sb = new StringBuilder();
					sb.append("count files [")
					.append(Utility.getLineSeparator());
					FileInfo[] fs = jobResult.getFiles();
					for(FileInfo f : fs) {
						sb.append(f._name).append(Utility.getLineSeparator());
					}
					sb.append("]");

					message = sb.toString();
				}
			}else if(1 == sourceServiceType) {
				DBService dbService = service.getDbService();
				DataStructure dataStructure = ruleCacheManager.getDataStructure(service.getOutputDataStructureID());
				FieldGroup master = dataStructure.getData()[0].getMaster();

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create db source action....");
				}

				DBSourceAction action = new DBSourceAction(context);
				action.init(_projectName, integrationService, systemId, master, dbService);
				jobResult = action.count();

				if(jobResult.isSuccess()) {
					message	= "count [" + jobResult.getTotalCount() + "]";
				}
			}
		}catch(Exception ex) {
			DefaultLogger.logE(ex, "failed to processing");
			// Other ISMExceptions keep their own error code. Anything else gets error number 3026
			// with a JOB_PROC_COUNT_FAIL message, and an existing BatchException is rethrown
			// unwrapped.
			if(ex instanceof ISMException) {
				errno = ((ISMException)ex).getErrorCode();
				message = ex.getMessage();
			}else{
				errno = 3026;
				message = ErrorMessage.getMessage(ErrorCode.JOB_PROC_COUNT_FAIL, ex.getMessage());
			}
			logAction.printStackTrace(message, ex);

			if(ex instanceof BatchException) {
				throw (BatchException) ex;
			}else{
				throw new BatchException(errno, message, ex);
			}
		}finally{
			// 대상 전체 이력 요약 사항 입력 DATA_COUNT_STRING
			logAction.logDetail(_projectName, LogAction.DATA_COUNT_STRING, sourceSystemId, context.getTargetIndex(), context.getRetryCount(), errno, message, false);
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< ActionController.count(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
			}
		}
		
		return jobResult;
	}

	/**
	 * Reads a file source straight into every downstream service instead of through a separate
	 * update step. A DB source is rejected with an error, and any other type returns null. The
	 * finally block logs with the last flag set to true.
	 */
	private JobResult direct(ActionContext context, IntegrationService integrationService, ServiceTemplete serviceTemplete, Service service, LogAction logAction)
	throws BatchException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.direct(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
		}
		
		JobResult jobResult = null;
		int errno = -1;
		String message = null;
		String sourceSystemId = null;
		sourceSystemId = "unknown";
		try {
			int sourceServiceType = service.getServiceType();
			String systemId = integrationService.getSystemIds()[0];
			sourceSystemId = systemId;

			if(2 == sourceServiceType) {

				FileService sourceService = service.getFileService();

				// As in count, the file type is the service type of the template entry at the
				// target index.
				Service targetService = ruleCacheManager.getService(serviceTemplete.getServices()[context.getTargetIndex()].getServiceId());
				int fileType = targetService.getServiceType();

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create file source action....");
				}

				FileSourceDirectAction action = new FileSourceDirectAction(context);
				action.init(_projectName, integrationService, systemId, sourceService, fileType);

				ServiceEntity[] serviceEntitys = serviceTemplete.getServices();
				StringBuilder sb = new StringBuilder();
				sb.append("source files[").append(Utility.getLineSeparator());
				// Index 0 is the source itself, so the action runs once for each remaining
				// template entry. jobResult keeps only the result of the final iteration.
				for(int i=1; i<serviceEntitys.length; i++) {
					jobResult = action.execute(i);

					// Only the first target's source file is written into the message, prefixed
					// with its index 1.
					if(i == 1) {
						sb.append(i).append(jobResult.getProperty("JobContext.SOURCE_FILE")).append(Utility.getLineSeparator());
					}
				}
				sb.append("]");

				message = sb.toString();
			}else if(1 == sourceServiceType) {
				throw new BatchException(ErrorCode.BAT_SOURCE_COMMON, "source service type should be a file type");
			}
		}catch(Exception e) {
			logAction.printStackTrace(e.getMessage(), e);

			BatchException bex = null;

			// A BatchException is rethrown as is. Other ISMExceptions are wrapped, keeping their
			// code and adding the cause message. Non-ISM exceptions become JOB_PROC_COLLECT_FAIL
			// with error number 3027.
			if(e instanceof ISMException) {
				if(e instanceof BatchException) {
					bex = (BatchException)e;
				}else{
					errno = ((ISMException)e).getErrorCode();
					message = e.getMessage();
					Throwable cause = Utility.findCause(e);
					if(cause != null) {
						message = message + " " + cause.getMessage();
					}
					bex = new BatchException(errno, message, e);
				}
			}else{
				errno   = 3027;
				message = ErrorMessage.getMessage(ErrorCode.JOB_PROC_COLLECT_FAIL, context.getJobID());
				bex = new BatchException(ErrorCode.JOB_PROC_COLLECT_FAIL, message, e);
			}
			throw bex;
		}finally{
			// 대상 전체 이력 요약 사항 입력 DATA_COLLECT_STRING
			logAction.logDetail(_projectName, LogAction.DATA_COLLECT_STRING, sourceSystemId, context.getTargetIndex(), context.getRetryCount(), errno, message, true);
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< ActionController.direct(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
			}
		}
		
		return jobResult;
	}

	/**
	 * If the id is already present, the existing entry is marked canceled instead of being
	 * replaced. New ids get a fresh, non-canceled JobStatus. In both cases the "[s]" status is
	 * sent.
	 */
	private void registerJob(String jobId)
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.registerJob(String)");
		}

		// Tags the current request with the job id for the external monitoring logger before any
		// other work is done.
		Log4Jennifer.INFID("JOBID:" + jobId);

		JobStatus jobStatus = (JobStatus)currentJobs.get(jobId);
		if(jobStatus != null) {

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("already registered");
			}

			jobStatus.setCanceled(true);
		}else{
			jobStatus = new JobStatus();
			jobStatus.setJobId(jobId);
			jobStatus.setCanceled(false);
			currentJobs.put(jobId, jobStatus);

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("register job "+jobId+" to local cache");
			}
		}

		sendStatus("[s]");

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< ActionController.registerJob(String)");
		}
	}

	/**
	 * The status argument is not sent from here. When the common.notifier.enabled property is
	 * true, the call only makes sure the shared JobMonitorThread has been created and started.
	 */
	private void sendStatus(String status)
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.sendStatus(String)");
		}

		boolean notifyEnabled = Common.getPropertyBoolean("common.notifier.enabled");
		if(notifyEnabled) {
			if(monitor == null) {
				monitor = new JobMonitorThread(this);
				monitor.start();
			}
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< ActionController.sendStatus(String)");
		}
	}

	/**
	 * Runs a pre- or post-processing task described by the context's TaskInfo. Type 2 is a file
	 * task, 0 a DB task, 1 a stored procedure and 4 a telnet task. Any other type returns an empty
	 * JobResult.
	 */
	private JobResult task(ActionContext context, IntegrationService integrationService, LogAction logAction)
	throws BatchException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.task(ActionContext, IntegrationService, LogAction)");
		}
		
		JobResult jobResult = null;
		int errno = -1;
		String message = null;
		String systemId = null;
		systemId = "unknown";
		try {
			TaskInfo taskInfo = context.getTaskInfo();
			int taskType = taskInfo.getTaskType();
			systemId = taskInfo.getSystemID();

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("task target system id [" + systemId + "]");
			}

			jobResult = new JobResult();

			if(2 == taskType) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create file task action....");
				}

				FileTaskAction action = new FileTaskAction(context);
				action.init(_projectName, integrationService, systemId, taskInfo.getSequence());
				jobResult = action.execute();
			}else if(0 == taskType) {

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create db task action....");
				}

				DBTaskAction action = new DBTaskAction(context);
				action.init(_projectName, integrationService, systemId, taskInfo.getSequence());
				jobResult = action.execute();
			}else if(1 == taskType) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create stored procedure task action....");
				}

				SPTaskAction action = new SPTaskAction(context);
				action.init(_projectName, integrationService, systemId, taskInfo.getSequence());
				jobResult = action.execute();
			}else if(4 == taskType) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create TelnetTaskAction....");
				}

				TelnetTaskAction action = new TelnetTaskAction(context);
				action.init(_projectName, integrationService, systemId, taskInfo.getSequence());
				jobResult = action.execute();
				// For telnet tasks the detail log records the command's exit code and error
				// message even on success, whereas the other task types leave errno at -1.
				errno = jobResult.getExitCode();
				message = jobResult.getErrorMessage();
			}
		}catch(BatchException bex) {
			errno = bex.getErrorCode();
			message = bex.getMessage();
			Throwable cause = Utility.findCause(bex);
			if(cause != null) {
				message = message + " " + cause.getMessage();
			}else{
				message = bex.getMessage();
			}
			throw bex;
		}catch(ISMException ex) {
			errno = ex.getErrorCode();
			message = ex.getMessage();
			Throwable cause = Utility.findCause(ex);
			if(cause != null) {
				message = message + " " + cause.getMessage();
			}else{
				message = ex.getMessage();
			}
			throw new BatchException(errno, message, ex);
		}catch(Exception ex) {
			// Unexpected failures in a task are reported with the JOB_PROC_UPDATE_FAIL code and
			// error number 3029, the same as in update.
			errno = 3029;
			message = ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, context.getJobID());
			logAction.printStackTrace(message, ex);
			throw new BatchException(ErrorCode.JOB_PROC_UPDATE_FAIL, message, ex);
		}finally{
			// Context type 0 marks a pre-task and is logged as PRE_FINISH; any other type is
			// logged as POST_FINISH. Target index and retry count are logged as 0 for tasks.
			String s = LogAction.POST_FINISH_STRING;
			if(context.getType() == 0) {
				s = LogAction.PRE_FINISH_STRING;
			}
			logAction.logDetail(_projectName, s, systemId, 0, 0, errno, message, false);

			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("< ActionController.task(ActionContext, IntegrationService, LogAction)");
			}
		}
		
		return jobResult;
	}

	/**
	 * Writes source data into one target service. The input, route and target indexes from the
	 * context select the mapping rule and the target. The action class is chosen by the target
	 * service type: 2 file, 1 DB, 5 JMS, 7 SAP. The runtime context set here is cleared in the
	 * finally block.
	 */
	private JobResult update(ActionContext context, IntegrationService integrationService, ServiceTemplete serviceTemplete, Service service, LogAction logAction, Object extra_source_obj, String sourceFileName)
	throws BatchException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> ActionController.update(ActionContext, IntegrationService, ServiceTemplete, Service, LogAction)");
		}
		
		int errno = -1;
		String message = null;

		String targetSystemId = null;
		targetSystemId = "unknown";

		int inputIndex  = context.getInputIndex();
		int routeIndex  = context.getRouteIndex();
		int targetIndex = context.getTargetIndex();

		// These runtime context values are visible to the target actions during this call;
		// clearRuntimeContext in the finally block drops them, even on failure.
		RuntimeContext rc = RuntimeContextFactory.getRuntimeContext();
		rc.set(RuntimeContext.CONTEXT_TYPE,  "batch");
		rc.set(RuntimeContext.CONTEXTID,     context.getJobID());
		rc.set(RuntimeContext.SERVICEID,     context.getRuleID());
		rc.set(RuntimeContext.TARGETINDEX,   "" + targetIndex);

		JobResult jobResult = null;
		try {

			DataStructure sourceDataStructure = null;
			DataStructure targetDataStructure = null;

			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("input index :" + inputIndex + ", route index :"+routeIndex +", target index :"+ targetIndex);
			}

			// A missing source or target data structure is only logged at this point. The file,
			// JMS and SAP actions receive null, while the DB branch rejects null explicitly.
			try {
				sourceDataStructure = ruleCacheManager.getDataStructure(service.getOutputDataStructureID());
			}catch(Exception ex) {
				DefaultLogger.logE(ex, "failed to get source data structure");
			}

			Service targetService = ruleCacheManager.getService(serviceTemplete.getServices()[targetIndex].getServiceId());

			try {
				targetDataStructure = ruleCacheManager.getDataStructure(targetService.getInputDataStructureID());
			}catch(Exception ex) {
				DefaultLogger.logE(ex, "failed to get target data structure");
			}

			// The mapping rule is taken from the route at routeIndex of the template entry at
			// inputIndex, not from the target's entry.
			ServiceRoute route = serviceTemplete.getServices()[inputIndex].getServiceRoutes()[routeIndex];

			ServiceMappingRule serviceMapRule = ruleCacheManager.getServiceMappingRule(route.getServiceMappingRuleId());

			int type = targetService.getServiceType();

			// The system id array is indexed in parallel with the template's service entries, so
			// the target index selects the target's system.
			targetSystemId = integrationService.getSystemIds()[targetIndex];


			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("target system id ["+targetSystemId+"]");
			}

			// JobResult 초기화
			jobResult = new JobResult();

			String count = null;
			if(2 == type) {
				FileService target = targetService.getFileService();

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create file target action....");
				}

				FileTargetAction action = new FileTargetAction(context);
				action.init(_projectName, integrationService, targetSystemId, target, sourceDataStructure, serviceMapRule, targetDataStructure);
				jobResult = action.execute();
				count = "file put";
			}else
			if(1 == type) {

				if(sourceDataStructure == null) {
					throw new BatchException(ErrorCode.RULE_NO_MASTER_INFO, ErrorMessage.getMessage(ErrorCode.RULE_NO_MASTER_INFO, "for DBService source data cannot be null : "+service.getId()+" : "+service.getOutputDataStructureID()));
				}

				if(targetDataStructure == null) {
					throw new BatchException(ErrorCode.RULE_NO_MASTER_INFO, ErrorMessage.getMessage(ErrorCode.RULE_NO_MASTER_INFO, "for DBService target data cannot be null : "+targetService.getId()+" : "+targetService.getInputDataStructureID()));
				}

				DBService targetDBService = targetService.getDbService();

				// The CRUD label becomes the first part of the summary message; for example, code
				// 0 gives "job count [insert] ...".
				count = getCrudType(targetDBService.getCrudType());

				DBTargetAction action = null;

				String clsName = null;
				try {
					// The class from the batch.target.db property is used only for two-phase
					// commit services. Otherwise the JDBC implementation is loaded, and this
					// controller commits or rolls it back itself.
					clsName = Common.getProperty("batch.target.db");
					if(!integrationService.isTwoPhaseCommit()) {
						clsName = "com.galtetia.batch.action.db.JDBCTargetAction";
					}

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("create db target action["+clsName+"]....");
					}

					action = (DBTargetAction)ISMClassLoader.loadClass(clsName).getConstructor(paramType).newInstance(new Object[]{context});
					action.init(_projectName, integrationService, targetSystemId, targetDBService, extra_source_obj, sourceFileName, sourceDataStructure, serviceMapRule, targetDataStructure);

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("current file index : {}", context.getCurrentFileIndex());
					}
					// Pre-SQL runs only for file index 0, so a multi-file job executes it once,
					// before its first file.
					if(context.getCurrentFileIndex() == 0) {
						action.executePreSql(targetDBService, logAction);
					}
					rc.set(RuntimeContext.FILEINDEX,   "" + context.getCurrentFileIndex());
					jobResult = action.execute();

					// Without two-phase commit each call commits its own work immediately. With
					// it, commit and rollback are left to whoever coordinates the transaction.
					if(!integrationService.isTwoPhaseCommit()) {
						action.commit();
					}
				}catch(BatchException bex) {
					// Every failure path rolls back the local transaction when two-phase commit is
					// off, then rethrows so the outer handlers can set errno and the message.
					if(!integrationService.isTwoPhaseCommit()) {
						action.rollback();
					}
					throw bex;
				}catch(ISMException ex) {
					if(!integrationService.isTwoPhaseCommit()) {
						action.rollback();
					}
					throw ex;
				}catch(Exception ex) {
					if(!integrationService.isTwoPhaseCommit()) {
						action.rollback();
					}
					throw ex;
				}finally{
					// The action is closed unless the service uses two-phase commit and
					// Common.isPackageBW() is true; in that case the connection is left open.
					if(action != null) {
						if(!integrationService.isTwoPhaseCommit() || !Common.isPackageBW())
							action.close();
					}
				}
			}else
			if(5 == type) {

				JMSService target = targetService.getJMSService();

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create jms target action....");
				}
				JMSTargetAction action = new JMSTargetAction(context);
				action.init(_projectName, integrationService, targetSystemId, target, sourceDataStructure, serviceMapRule, targetDataStructure);
				jobResult = action.execute();
				count = "jms";
			}else
			if(7 == type) {

				SAPService target = targetService.getSapService();
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create sap target action....");
				}

				// SAP follows the same pattern as DB: the configured class is used for two-phase
				// commit, and LocalSAPTargetAction otherwise.
				String clsName = Common.getProperty("batch.target.sap");
				if(!integrationService.isTwoPhaseCommit()) {
					clsName = LocalSAPTargetAction.class.getName();
				}

				SAPTargetAction action = (SAPTargetAction)ISMClassLoader.loadClass(clsName).getConstructor(paramType).newInstance(new Object[]{context});
				action.init(_projectName, integrationService, targetSystemId, target, sourceDataStructure, serviceMapRule, targetDataStructure);
				jobResult = action.execute();
				count = "sap";
			}
			
			// Example: a DB insert with 10 rows, 9 updated, 1 failed and none skipped gives "job
			// count [insert] : Total[10], success[9], fail[1], skip[0]". An unmatched service type
			// leaves count null and prints empty brackets.
			message =  new StringBuilder("job count [")
			.append(count != null? count : "")
			.append("] : Total[")
			.append(jobResult.getTotalCount())
			.append("], success[")
			.append(jobResult.getUpdateSuccessCount())
			.append("], fail[")
			.append(jobResult.getUpdateFailCount())
			.append("], skip[")
			.append(jobResult.getUpdateSkipCount())
			.append("]")
			.toString();

		}catch(BatchException bex) {
			// The detail log gets the error message with the root cause appended, while the
			// original BatchException is rethrown.
			errno = bex.getErrorCode();
			message = bex.getMessage();
			Throwable cause = Utility.findCause(bex);
			if(cause != null) {
				message = message + " " + cause.getMessage();
			}else{
				message = bex.getMessage();
			}
			throw bex;
		}catch(ISMException ex) {
			// Non-batch ISMExceptions keep their error code but are rethrown as BatchException so
			// that callers see a single exception type.
			errno = ex.getErrorCode();
			message = ex.getMessage();
			Throwable cause = Utility.findCause(ex);
			if(cause != null) {
				message = message + " " + cause.getMessage();
			}else{
				message = ex.getMessage();
			}
			throw new BatchException(errno, message, ex);
		}catch(Exception ex) {
			// Anything else is reported as JOB_PROC_UPDATE_FAIL with error number 3029, and the
			// stack trace is written to the job log.
			errno   = 3029;
			message = ErrorMessage.getMessage(ErrorCode.JOB_PROC_UPDATE_FAIL, context.getJobID());
			logAction.printStackTrace(message, ex);

			throw new BatchException(ErrorCode.JOB_PROC_UPDATE_FAIL, message, ex);
		}finally{
			// 대상 전체 이력 요약 사항 입력 DATA_UPDATE_STRING
			logAction.logDetail(_projectName, LogAction.DATA_UPDATE_STRING, targetSystemId, targetIndex, context.getRetryCount(), errno, message, context.isLast());
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[ActionController] current runtime context size : " + RuntimeContextFactory.size());
			}
			// Clearing the runtime context prevents the job, rule and index values from carrying
			// over to later work on the same runtime context.
			RuntimeContextFactory.clearRuntimeContext();	

		}
		
		return jobResult;
	}

	/**
	 * Sends an "update" request for one collected file along each route of the rule's service
	 * template. It starts at template node 0 and moves to the last route's target after each node.
	 * Each request goes through the configured BatchRouter to the target's system, or to that
	 * system's batch proxy when one is defined. Any failure is rethrown as BatchJobException.
	 */
	private void updateData(String jobId, String ruleId, String sourceFileName, String targetFileName, int retry, long total, int jobIndex, int curIndex, boolean last)
	throws BatchJobException
	{
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder()
				.append("update")
				.append("[JobID=").append(jobId).append("]")
				.append("[RuleID=").append(ruleId).append("]")
				.append("[Filename=").append(sourceFileName).append("]")
				.append("[Retry=").append(retry).append("]")
				.append("[Total=").append(total).append("]")
				.append("[JobIndex=").append(jobIndex).append("]")
				.append("[TargetFilename=").append(targetFileName).append("]")
				.append("[CurIndex=").append(curIndex).append("]")
				.toString()
			);
		}

		Request request = new Request();

		request.setInterfaceName("update");

		// Start time for the elapsed-time trace logged at the end.
		long current = System.currentTimeMillis();

		try{

			IntegrationService ruleService = ruleCacheManager.getIntegrationService(ruleId);
			ServiceTemplete serviceTemplete = ruleCacheManager.getServiceTemplete(ruleService.getServiceTempleteId());

			ServiceEntity nodes[] = serviceTemplete.getServices();
			String systemIds[]    = ruleService.getSystemIds();

			ServiceRoute[] route;
			int i =0, j = 0, targetIndex = 0;
			// The walk stops when a node has no routes, either a null array or an empty one.
			while((route = nodes[i].getServiceRoutes()) != null) {
				if(route.length <= 0) {
					break;
				}

				for(j=0; j<route.length; j++) {

					targetIndex = route[j].getTargetServiceIndex();

					// While `last` is true, the final route of each node is sent with last = true.
					// Other routes are sent with last = false.
					boolean lastRequest = last && (j == route.length-1);

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("target index for update : " + targetIndex + ". last request = " + lastRequest);
					}

					// The class and parameter arrays are positional and must stay in step. The
					// fourth parameter is the route index j, and the eleventh is the current node
					// index i.
					request.setClazz(new Class []{String.class, String.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, Integer.TYPE, Hashtable.class, Integer.TYPE, ServiceEntity.class, Boolean.TYPE});
					request.setParams(new Object[]{jobId, ruleId, sourceFileName, new Integer(j), new Integer(retry), new Long(total), new Integer(jobIndex), targetFileName, new Integer(curIndex), JobUtil.getParameters(jobId), new Integer(i), nodes[targetIndex], new Boolean(lastRequest)});

					// A new router instance is created for every request, from the class named by
					// the batch.router.class property.
					BatchRouter router = (BatchRouter)ISMClassLoader.newInstance(Common.getProperty("batch.router.class"));
					String systemId = systemIds[targetIndex];
					try{
						AppSystem app = ruleCacheManager.getAppSystem(systemId);
						String proxySystem = app.getBatchTargetProxySystem();
						// A non-empty proxy system replaces the rule's target system for routing.
						// If the lookup fails, the system id from the rule is kept.
						if(proxySystem != null && proxySystem.length() > 0) {
							systemId = proxySystem;
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("proxy target system is defined. use proxy target system for update request. rule - [" + systemId + "] proxy - [" + proxySystem + "]");
							}
						}
					}catch(Exception ex) {
						DefaultLogger.logE(ex, "failed to get proxy system. use system id rule defined.");
					}
					router.request(systemId, request, 1, -1);
				}

				// After a node's routes are sent, the walk continues from the target of its last
				// route, following a chain such as 0 to 1 to 2.
				i = targetIndex;
			}
		}catch(Exception ex) {
			DefaultLogger.logE(ex, ex.getMessage());
			// Every routing or lookup failure is reported as a collect failure for the job, with
			// the original exception kept as the cause.
			throw new BatchJobException(ErrorCode.JOB_PROC_COLLECT_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_COLLECT_FAIL, jobId), ex);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("update elapsed=[" + (System.currentTimeMillis()-current) + "]ms");
		}
	}
}
