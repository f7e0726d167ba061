/*
 * Runs the worker side of deferred transfers for an integration service. collect reads a sequence
 * range from the source table and returns it serialized. cupdate reads the range locally and hands
 * the rows to updateLocal, which writes them to the target; cupdate4File does the same through a
 * custom transformer and a temporary file; update writes files that were fetched earlier to the
 * target chosen by index. Each entry method unpacks a serialized Request by position, sets
 * integrationserviceId first because helpers read it later, and registers the id in the static job
 * table while it works. Target writes call updateCommitTable, at points set by flags and
 * checkpoint properties, to upsert a commit_tbl row; that method may wait for earlier ranges to
 * commit and may run a post task chain through processTask.
 */
package com.galtetia.deferred.process;

import com.galtetia.batch.handler.db.DbTaskUtil;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.exception.NotImplementedException;
import com.galtetia.common.handler.TelnetHandler;
import com.galtetia.common.handler.TelnetResultInfo;
import com.galtetia.common.handler.TelnetTaskInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.Log4Jennifer;
import com.galtetia.common.task.CustomTaskHandler;
import com.galtetia.common.task.MessageHandler;
import com.galtetia.common.task.TaskInfo;
import com.galtetia.common.task.TaskSocketClient;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.DeferredConstants;
import com.galtetia.deferred.action.AbstractTargetAction;
import com.galtetia.deferred.action.MessageTargetAction;
import com.galtetia.deferred.action.QueryError;
import com.galtetia.deferred.action.QueryResult;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.action.UpdateResult;
import com.galtetia.deferred.action.db.DBTargetAction;
import com.galtetia.deferred.action.db.DBTaskAction;
import com.galtetia.deferred.action.db.JDBCTargetAction;
import com.galtetia.deferred.action.db.SPTaskAction;
import com.galtetia.deferred.action.db.SourceAction;
import com.galtetia.deferred.action.file.FileTargetAction;
import com.galtetia.deferred.action.file.FileTaskAction;
import com.galtetia.deferred.action.mongo.MongoDBTargetProcessor;
import com.galtetia.deferred.action.sap.LocalJCOTargetAction;
import com.galtetia.deferred.action.sap.SAPTargetAction;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.logger.ErrorRecord;
import com.galtetia.deferred.logger.IDGenerator;
import com.galtetia.deferred.logger.LogRecord;
import com.galtetia.deferred.util.DeferredUtil;
import com.galtetia.job.JobStatus;
import com.galtetia.log.commit.CommitTableDao;
import com.galtetia.log.commit.LogDeferredErrorController;
import com.galtetia.log.commit.LogDeferredController;
import com.galtetia.log.entity.deferred.COMMITTBL_H;
import com.galtetia.log.entity.deferred.LogDeferredError_H;
import com.galtetia.log.entity.deferred.LogDeferred_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.entity.service.BizParam;
import com.galtetia.rule.entity.service.DBService;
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
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base for the deferred worker: subclasses decide which DB, commit-table and message target action
 * classes are built and how a commit-wait timeout is rolled back, while the collect and update
 * flows stay here. Instance fields such as integrationserviceId and jobStartTime are overwritten
 * by every entry call, so helpers always see the values of the call that set them last.
 */
public abstract class DeferredProcessor {

    /**
     * Singleton sink for step records; collect-step, file-step and target-step LogDeferred_H
     * records all go through its add method.
     */
    private LogDeferredController log_hc = LogDeferredController.getInstance();
    /**
     * Singleton sink for error records, fed only by logError together with the exception that
     * caused the record.
     */
    private LogDeferredErrorController elog_hc = LogDeferredErrorController.getInstance();

    /**
     * Static table of running jobs keyed by integration service id and shared by every instance;
     * registerJob adds a JobStatus, clearJob removes it and getRunningJobCount reports its size.
     */
    private static Hashtable currentJobs = new Hashtable();

    /**
     * Static, so the constructor of the most recently created instance decides the project name
     * that every instance passes to the source, target and task actions.
     */
    private static String projectName = null;
    /**
     * Static counter shared by all entry methods; its value before each increment decides when
     * memory usage is printed.
     */
    private static AtomicLong processCount = new AtomicLong(0);
    
    /**
     * Set only when registerJob creates a new entry, and read by clearJob to log how long the job
     * ran in milliseconds.
     */
    private long jobStartTime;
    
    /**
     * Set from the first request parameter at the start of each entry method; addExcludeValue,
     * ignoreOrder, useCustomTransformer, getSrcTableNameForUserSend, convert and the task methods
     * read it instead of taking the id as an argument, so it must be set before they run.
     */
    protected String integrationserviceId;

    /**
     * Counts entries in the static job table, which holds ids registered by every instance whose
     * jobs have not been cleared yet.
     */
    public static int getRunningJobCount() {
        int count = currentJobs.size();
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.getRunningJobCount() - " + count);
        }
        return count;
    }

    /**
     * Rule cache for the project given to the constructor; every lookup of integration service,
     * template, service and task goes through it. It stays null if the constructor's lookup
     * throws.
     */
    protected RuleCacheManager _manager = null;

    // Transaction 사용을 위해 transaction timeout 설정
    protected int _transaction_timeout = DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT;

    /**
     * Read in this class only by the log lines of registerJob and clearJob.
     */
    protected String xid;
    
    /**
     * Stores the project name in the static field before looking up the rule cache; a
     * RuleInterfaceException is only logged, so construction still succeeds.
     */
    public DeferredProcessor(String projectName)  {
        DeferredProcessor.projectName = projectName;
        try {
            if (_manager == null) {
                _manager = RuleCacheManager.getInstance(projectName);
            }
        } catch (RuleInterfaceException e) {
            DefaultLogger.logE(e,"failed to get rule cache manager instance");
        }
    }

    /**
     * Serves a remote collect request: reads the requested sequence range from the source table
     * through SourceAction and returns the serialized QueryResult. Any exception during the read
     * becomes a single QueryError inside the result instead of being thrown, so the caller always
     * receives bytes and has to check the errors. The job is registered before the read and
     * cleared after serialization.
     */
    public byte[] collect(byte[] message) {

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.collect(byte[])");
        }
        // getAndIncrement returns the value before incrementing, so memory is printed on the first
        // call (0) and then on every 100th call (100, 200, ...), counted across all entry methods
        // together.
        long count = processCount.getAndIncrement();
        if (count % 100 == 0) {
            Utility.printMemory(" count["+ count + "] job[" + currentJobs.size() +"]");                        
        }

        // 큐잉 인터페이스 아이디에 대한 JDBC Collect 수행
        String queryParam = null;
        String tableNameInit = null;
        QueryResult result = null;

        // Positional layout: [0] integration service id, [1] start sequence, [2] process date, [3]
        // end sequence, [4] extra parameter Hashtable and an optional [5] Boolean user-send flag.
        // The end sequence comes after the date here, unlike in the update layouts.
        Request request = (Request) Utility.getObject(message);
        Object[] param = request.getParams();

        // interface id 추출
        this.integrationserviceId = (String) param[0];
        String startSequence = (String) param[1];
        String endSequence = (String) param[3];
        String procDate = (String) param[2];
        Hashtable extraParams = (Hashtable) param[4];

        // A request with only five parameters leaves the flag false, and the normal source table
        // naming is used.
        boolean userSend = false;
        if (param.length > 5) {
            userSend = ((Boolean) param[5]).booleanValue();
        }
        registerJob(this.integrationserviceId);
        try {
            // For date D, start 100 and no exclude value this builds DATE=D&STARTSEQ=100;
            // addExcludeValue may then append &EXCLUDEVALUE=X.
            queryParam = "DATE=" + procDate;
            queryParam += "&STARTSEQ" + "=" + startSequence;
            queryParam = addExcludeValue(this.integrationserviceId, queryParam);
            // User-send requests derive the base name from the table name init class of the source
            // service; otherwise DeferredUtil derives it from the id and date.
            if (userSend) {
                tableNameInit = getSrcTableNameForUserSend(procDate);
            } else {
                tableNameInit = DeferredUtil.getSrcTableName(this.integrationserviceId, procDate);
            }
            
            // When a base name was derived, it is put into the table name template of the source
            // DB service, and the result reaches SourceAction through extra parameter
            // SRC_TABLE_NAME. Entity 0 of the service template is treated as the source.
            if (tableNameInit != null) {
                IntegrationService ruleSvc = _manager
                        .getIntegrationService(this.integrationserviceId);
                String serviceTmpltId = ruleSvc.getServiceTempleteId();
                ServiceTemplete svcTmplt = _manager.getServiceTemplete(serviceTmpltId);
                ServiceEntity[] se = svcTmplt.getServices();
                Service service = _manager.getService(se[0].getServiceId());
                DBService sourceService = service.getDbService();
                
                String tableName = sourceService.getTableName();
                if (tableName != null) {
                    // Every #TABLE_NAME# occurrence is replaced: template SCH.#TABLE_NAME# with
                    // base name SRC_A gives SCH.SRC_A, and a template without the marker passes
                    // through unchanged. replaceAll reads the replacement as a regex replacement
                    // string, so a $ or backslash in the base name is interpreted.
                    tableName = tableName.replaceAll("#TABLE_NAME#", tableNameInit);
                
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {                
                        DefaultLogger
                                .logV("[" + this.integrationserviceId + "]converted table name through TableNameManager class is "+ tableName);
                    }
                    extraParams.put("SRC_TABLE_NAME", tableName);
                }
            }
            // A new SourceAction for each request; init receives the extra parameters, so the
            // SRC_TABLE_NAME set above reaches the query.
            SourceAction sAction = new SourceAction(projectName, this.integrationserviceId);
            sAction.init(extraParams);
            
            // The fetch size is end minus start when both parse as longs, so 100 to 600 gives 500;
            // a missing end or an unparsable value gives -1.
            result = sAction.execute(queryParam, tableNameInit, endSequence, getFetchSize(startSequence, endSequence));
            // The range actually read is copied back into the extra parameters, with empty strings
            // for missing bounds, so the caller sees START_SEQ, END_SEQ and DATA_COUNT next to the
            // values in the result itself.
            extraParams.put("START_SEQ", result.getStartSequence()==null ? "":result.getStartSequence());
            extraParams.put("END_SEQ", result.getEndSequence() == null ? "":result.getEndSequence());
            extraParams.put("DATA_COUNT", String.valueOf(result.getTotalCount()));
            result.setExtraParams(extraParams);
        } catch (Exception e) {
            // If the failure happened before execute returned, result is still null, and an empty
            // QueryResult is made to carry the error.
            DefaultLogger.logE(e, e.getMessage());
            if (result == null) {
                result = new QueryResult();
            }
            QueryError _error = new QueryError();
            _error.setException(e);

            QueryError[] errors = { _error };
            result.setErrors(errors);
        }

        // Serialized after the try, so the success and the error result take the same return path.
        byte[] retByte = Utility.getBytes(result);

        clearJob(this.integrationserviceId);

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["+this.integrationserviceId+"]Return query result. size [" + retByte.length + "]");
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.collect(byte[])");
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        	DefaultLogger.logV("[DeferredProcessor collect] current runtime context size : " + RuntimeContextFactory.size());
        }
        // Clears the contexts held by RuntimeContextFactory once the result bytes exist; the size
        // is logged first to show how many were held.
        RuntimeContextFactory.clearRuntimeContext();
        
        return retByte;
    }

    /**
     * Serves a combined collect-and-update request on the worker: reads the range from the source
     * locally and writes it to the target through updateLocal, returning the serialized
     * UpdateResult. File targets with a custom transformer go to cupdate4File instead. Stale
     * requests and ranges that already have a commit table row return a success result without any
     * work.
     */
    public byte[] cupdate(byte[] message) throws Exception {
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.cupdate(byte[])");
        }
        // When the file path hands off to cupdate4File, the counter is incremented again there for
        // the same request.
        long count = processCount.getAndIncrement();
        if(count % 100 == 0) {
            Utility.printMemory(" count["+ count + "] job[" + currentJobs.size() +"]");            
        }
        // Positional layout shared with cupdate4File and update: [0] id, [5] process date, [7] and
        // [8] split start and end sequence, [9] Long request time in milliseconds, [12] extra
        // parameter Hashtable.
        Request request = (Request) Utility.getObject(message);
        Object[] param = request.getParams();

        // interface id 추출
        this.integrationserviceId = (String) param[0];
        Long reqTime = null;
        String procDate = (String) param[5];
        String splitedStartSequence = (String) param[7];
        String splitedEndSequence = (String) param[8];

        reqTime = (Long) param[9];
        Hashtable extraParams = (Hashtable) param[12];

        // Entity 1 of the template is taken as the target service and system id 1 as the target
        // system, so the template needs at least two entities.
        IntegrationService ruleSvc = _manager.getIntegrationService(this.integrationserviceId);
        String tmpltId = ruleSvc.getServiceTempleteId();
        ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
        ServiceEntity[] se = svcTmplt.getServices();
        String serviceId = se[1].getServiceId();

        Service service = _manager.getService(serviceId);
        String targetSystemId = ruleSvc.getSystemIds()[1];
        int targetType = service.getServiceType();
        byte[] bs;

        boolean isFileType = false;
        // Service type 2 is the type that the rest of this class handles with FileTargetAction.
        if(targetType == 2) {
        	isFileType = true;
        }
        // Only file targets that also have a deferred.custom.<id>.transformer property take
        // cupdate4File; other file targets and all other types use the row-based path below.
        if (isFileType && useCustomTransformer()) {
            bs = cupdate4File(request);
        } else {
            // async type 이고 현재 시간-reqTime > timeout을 체크하여 오래된 요청이면 skip
            long now = System.currentTimeMillis();            
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("sequence  " + splitedStartSequence + " ~ " + splitedEndSequence + " " + procDate);
                DefaultLogger.logN("check if request is old in cupdate ");
            }
            // Both checks return a success result without registering a job, so a retried or late
            // request is acknowledged rather than processed twice. A request is old once its time
            // plus OLD_REQUEST_TIMEOUT is not after now; a range counts as processed when the
            // commit table has a row for its date, id and range.
            if (isOldRequest(now, reqTime)) {
                DefaultLogger.logW("async type old request [" + this.integrationserviceId + "," + splitedStartSequence + "," + splitedEndSequence + ". skip");
                UpdateResult uR = new UpdateResult();
                uR.setSuccess(true);
                bs = Utility.getBytes(uR);

            // 이미 처리된 요청이면 skip
			} else if (alreadyProcessed(procDate, splitedStartSequence, splitedEndSequence)) {
				DefaultLogger.logW("request [" + this.integrationserviceId + "," + splitedStartSequence + "," + splitedEndSequence + " is already processed. skip");
				UpdateResult uR = new UpdateResult();
				uR.setSuccess(true);
				bs = Utility.getBytes(uR);
			} else {
				// Registered only after the skip checks, so skipped requests never appear in the
				// job table.
				registerJob(this.integrationserviceId);
				// The record starts as the collect-step record and is later reused for the target
				// step with another step index.
				LogDeferred_H logRecord = createLogRecord(this.integrationserviceId, targetSystemId, DeferredUtil.getStepCode(3));
				QueryResult result = null;

				// Source Table로부터 Data select
				try {
					SourceAction sAction = new SourceAction(projectName, this.integrationserviceId);
					sAction.init(null);

					// Same query parameter format as collect, built from the split range given in
					// the request.
					String queryParam = "DATE=" + procDate;
					queryParam += "&STARTSEQ" + "=" + splitedStartSequence;

					// END_SEQ is appended only when the end parses as a number above zero and
					// above the start: start 100 with end 200 adds it, while end 0 or end 50 does
					// not. If either value fails to parse, END_SEQ is appended as given.
					if (splitedEndSequence != null && splitedEndSequence.trim().length() > 0) {
						try {
							double ed = Double.parseDouble(splitedEndSequence);
							double sd = Double.parseDouble(splitedStartSequence);

							if (ed > 0 && ed > sd) {
								queryParam += "&END_SEQ=" + splitedEndSequence;
							}
						} catch (Exception e) {
							DefaultLogger.logE(e, "failed to set end sequence parameter for collect");
							queryParam += "&END_SEQ=" + splitedEndSequence;
						}
					}

					queryParam = addExcludeValue(this.integrationserviceId, queryParam);
					String srcTableNameInit = DeferredUtil.getSrcTableName(this.integrationserviceId, procDate);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + this.integrationserviceId + "] query parameter[" + queryParam + "]");
					}
					// The rows come back inside the result and are passed to updateLocal later; no
					// fetch size is passed here, unlike in collect.
					result = sAction.executeLocal(queryParam, srcTableNameInit, splitedEndSequence);
					String sequenceFrom = result.getStartSequence();
					String sequenceTo = result.getEndSequence();

					DefaultLogger.logN("SEQUENCE : " + sequenceFrom + " ~ " + sequenceTo + " [" + result.getTotalCount() + "]");
					// A missing start or end means nothing usable was read, which is handled as a
					// collect failure.
					if (sequenceFrom == null || sequenceTo == null) {

						throw new DeferredException(2024, "failed to get data : splited["
								+ splitedStartSequence + ":" + splitedEndSequence + "] data[" + sequenceFrom + ":" + sequenceTo + "]");
					}
				} catch (Exception e) {
					// The error record names the source system (id 0) because the failure happened
					// while reading; the method returns here with a failure UpdateResult carrying
					// the exception, the extra parameters and success count 0.
					DefaultLogger.logE(e, "failed to collect data");
					LogDeferredError_H h_error = createErrorRecord(this.integrationserviceId, ruleSvc.getSystemIds()[0]);
					logError(h_error, e, splitedStartSequence);

					if (result == null) {
						result = new QueryResult();
					}
					QueryError _error = new QueryError();
					_error.setException(e);

					QueryError[] errors = { _error };
					result.setErrors(errors);
					UpdateResult errorResult = new UpdateResult();
					errorResult.setException(e);
					errorResult.setErrors(result.getErrors());
					errorResult.setSuccess(false);
					errorResult.setExtraParams(extraParams);
					errorResult.setSuccessCount(0);
					return Utility.getBytes(errorResult);
				}// end catch

				// From here on, errors are recorded against the target system.
				LogDeferredError_H h_error = createErrorRecord(this.integrationserviceId, targetSystemId);
				// build request for local update
				Request localRequest = new Request();
				// The local request is serialized and then deserialized again by updateLocal, so
				// it uses the same byte message format as a remote update.
				localRequest.setInterfaceName("update");
				Class<?>[] classes = new Class[] { String.class, String[].class, Integer.TYPE, LogRecord.class, ErrorRecord.class, String.class,
						Boolean.TYPE, String.class, String.class, Hashtable.class, Integer.TYPE };
				localRequest.setClazz(classes);
				
				// Order is ignored unless the sequence init condition of the deferred service is
				// exactly "0"; a null condition also sets the flag.
				boolean ignoreOder = false;
                String _checkPoint = ruleSvc.getDeferredSvc().getSeqInitCondition();
                if (!"0".equals(_checkPoint)) {
                    ignoreOder = true;
                }
				
				// Before the target write, the record reports every read row as successful, so
				// that log_collect writes the collect step with those counts.
				logRecord.setEndValue(result.getEndSequence());
				logRecord.setStartValue(result.getStartSequence());
				logRecord.setTotalCount(result.getTotalCount());
				logRecord.setSuccessCount(result.getTotalCount());
				logRecord.setJobSuccessCount(result.getTotalCount());

				// 큐잉단계 정보 출력
				log_collect(logRecord);

				// The start time is reset so the same record now times the target step.
				logRecord.setStartTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));

				// updateLocal reads this array by position: [1] one file name, [2] target index 1,
				// [3] and [4] the log and error records, [6] the file flag, [7] and [8] the range
				// read, [10] and [11] the split range, [12] extra parameters, [13] total count.
				// updateLocal names [7]/[8] split and [10]/[11] real, so the names swap between
				// the two methods.
				Object[] localParams = new Object[] { this.integrationserviceId, new String[] { result.getFileName() }, Integer.valueOf(1), logRecord, h_error,
						procDate, Boolean.valueOf(isFileType), result.getStartSequence(), result.getEndSequence(), reqTime, splitedStartSequence, splitedEndSequence,
						extraParams, Integer.valueOf(result.getTotalCount()) };
				localRequest.setParams(localParams);

				// true marks the combined path, which lets updateLocal write the commit table at
				// its checkpoint and commit or roll back the commit-table action.
				byte[] subByte = updateLocal(Utility.getBytes(localRequest), true, result.getRows(), ignoreOder);

				try {
					// On success the collect-step record becomes the target-step record: the step
					// index becomes the target type, the end time is set, the counts are copied
					// from the record updateLocal returned, and it is added to the log again. A
					// failure here is only logged, so the result bytes are still returned.
					UpdateResult uResult = (UpdateResult) Utility.getObject(subByte);
					Exception exception = uResult.getException();
					if (exception != null) {
						logError(h_error, exception, result.getStartSequence());
					} else {
						logRecord.setStepIndex(DeferredUtil.getTargetType(service));
						LogDeferred_H nLog = uResult.getLogRecord();
						logRecord.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
						logRecord.setTotalCount(nLog.getTotalCount());
						logRecord.setSuccessCount(nLog.getSuccessCount());
						logRecord.setFailureCount(nLog.getFailureCount());
						logRecord.setJobSuccessCount(nLog.getJobSuccessCount());
						logRecord.setJobFailureCount(nLog.getJobFailureCount());
						logRecord.setJobSkipCount(nLog.getJobSkipCount());
						log_hc.add(logRecord);
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to log deferred error");
				}

				clearJob(this.integrationserviceId);
				// The serialized result from updateLocal is returned unchanged.
				bs = subByte;
			}
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        	DefaultLogger.logV("[DeferredProcessor cupdate] current runtime context size : " + RuntimeContextFactory.size());
        }
        // Runs for skipped, handed-off and processed requests alike, but not after the early
        // return on a collect failure.
        RuntimeContextFactory.clearRuntimeContext();
        return bs;
    }

    /**
     * Variant of cupdate for file targets with a custom transformer: the transformer writes the
     * source rows into a uniquely named file, FileTargetAction then sends it, and a second DB
     * target action records the commit table. Success adds two step records, one with step F and
     * one with the target type. The request layout is the same as in cupdate, which calls this
     * method with the request it has already deserialized.
     */
    public byte[] cupdate4File(Request request) throws Exception {

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.cupdate4File(Request)");
        }
        long count = processCount.getAndIncrement();
        if (count % 100 == 0) {
            Utility.printMemory(" count["+ count + "] job[" + currentJobs.size() +"]");            
        }
        Object[] param = request.getParams();

        // interface id 추출
        this.integrationserviceId = (String) param[0];
        Long reqTime = null;
        String procDate = (String) param[5];
        String splitedStartSequence = (String) param[7];
        String splitedEndSequence = (String) param[8];

        reqTime = (Long) param[9];
        Hashtable extraParams = (Hashtable) param[12];

        // async type 이고 현재 시간-reqTime > timeout을 체크하여 오래된 요청이면 skip
        long now = System.currentTimeMillis();
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("sequence  " + splitedStartSequence + " ~ " + splitedEndSequence + " " + procDate);
            DefaultLogger.logN("check if request is old in cupdate ");
        }
        // Same stale and already-processed checks as in cupdate; on the path from cupdate these
        // are the only ones run, because cupdate branches before its own checks.
        if (isOldRequest(now, reqTime)) {
            DefaultLogger.logW("async type old request [" + this.integrationserviceId + "," + splitedStartSequence + "," + splitedEndSequence + ". skip");
            UpdateResult uR = new UpdateResult();
            uR.setSuccess(true);
            return Utility.getBytes(uR);
        } else if (alreadyProcessed(procDate, splitedStartSequence, splitedEndSequence)) {
            DefaultLogger.logW("request [" + this.integrationserviceId + "," + splitedStartSequence + "," + splitedEndSequence + " is already processed. skip");
            UpdateResult uR = new UpdateResult();
            uR.setSuccess(true);
            return Utility.getBytes(uR);
        }

        registerJob(this.integrationserviceId);

        // 큐잉 인터페이스 아이디에 대한 JDBC Collect 수행
        String queryParam = null;

        IntegrationService ruleSvc = _manager.getIntegrationService(this.integrationserviceId);
        String tmpltId = ruleSvc.getServiceTempleteId();
        ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
        ServiceEntity[] se = svcTmplt.getServices();
        // Same rule as in cupdate: order is ignored unless the sequence init condition is "0".
        boolean ignoreOder = false;
        String _checkPoint = ruleSvc.getDeferredSvc().getSeqInitCondition();
        if (!"0".equals(_checkPoint)) {
        	ignoreOder = true;
        }

        String targetSystemId = ruleSvc.getSystemIds()[1];
        String serviceId = se[1].getServiceId();
        Service service = _manager.getService(serviceId);
        int targetType = service.getServiceType();
        FileService pre_fs = service.getFileService();
        String trgFileName = pre_fs.getFileName();
        // Record for the file conversion step with step code F, created before the read so its
        // start time covers the transformer run.
        LogDeferred_H logRecord_4File = createLogRecord(this.integrationserviceId, targetSystemId, "F");
        QueryResult result = null;

        // Source Table로부터 Data select
        try {
            SourceAction sAction = new SourceAction(projectName, this.integrationserviceId);
            sAction.init(null);

            queryParam = "DATE=" + procDate + "&STARTSEQ" + "=" + splitedStartSequence;

            // Unlike cupdate, this parses as long and leaves END_SEQ out on a parse failure: start
            // 100 with end 200 adds &END_SEQ=200, while end 1.5 adds nothing.
            if (splitedEndSequence != null && splitedEndSequence.trim().length() > 0) {
                try {
                    long ed = Long.parseLong(splitedEndSequence);
                    long sd = Long.parseLong(splitedStartSequence);

                    if (ed > 0 && ed > sd) {
                        queryParam += "&END_SEQ=" + splitedEndSequence;
                    }
                } catch (Exception e) {
                    DefaultLogger.logE(e, "failed to set end sequence parameter for collect");
                }
            }

            queryParam = addExcludeValue(this.integrationserviceId, queryParam);

            String srcTableNameInit = DeferredUtil.getSrcTableName(this.integrationserviceId, procDate);
            String trans = getCustomTransformer();
            // The ism.process system property makes the file names differ between processes.
            String operatingSystem = System.getProperty("ism.process");
            if (operatingSystem == null) {
            	operatingSystem = "ISMPROCESS01";
            }
            // File name out.dat in process ISMPROCESS01 with unique index 7 gives
            // out.dat.ISMPROCESS01.7.
            trgFileName = trgFileName + "." + operatingSystem + "." + DeferredUtil.getUniqueIndex();
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + this.integrationserviceId + "] query parameter[" + queryParam + "]");
                DefaultLogger.logN("[" + this.integrationserviceId + "] custom transformer : " + trans + " target file name [" + trgFileName + "]");
            }
            // The transformer class named by the property converts the rows read for the query
            // into the target file; the result carries the file name and the range read.
            result = sAction.executeLocal2File(queryParam, srcTableNameInit, splitedEndSequence, trans, trgFileName);
            String sequenceFrom = result.getStartSequence();
            String sequenceTo = result.getEndSequence();

            DefaultLogger.logN("SEQUENCE : " + sequenceFrom + " ~ " + sequenceTo + " [" + result.getTotalCount() + "]");
            if (sequenceFrom == null || sequenceTo == null) {

                throw new DeferredException(2024, "failed to get data : splited["
                        + splitedStartSequence + ":" + splitedEndSequence + "] data[" + sequenceFrom + ":" + sequenceTo + "]");
            }
        } catch (Exception e) {
            // As in cupdate, a collect failure is recorded against the source system and returned
            // as a failure result.
            DefaultLogger.logE(e, "failed to collect data");
            LogDeferredError_H h_error = createErrorRecord(this.integrationserviceId, ruleSvc.getSystemIds()[0]);
            logError(h_error, e, splitedStartSequence);

            if (result == null) {
                result = new QueryResult();
            }
            QueryError _error = new QueryError();
            _error.setException(e);

            QueryError[] errors = { _error };
            result.setErrors(errors);
            UpdateResult errorResult = new UpdateResult();
            errorResult.setException(e);
            errorResult.setErrors(result.getErrors());
            errorResult.setSuccess(false);
            errorResult.setExtraParams(extraParams);
            errorResult.setSuccessCount(0);
            return Utility.getBytes(errorResult);
        } finally {
            // Runs after the read whether it succeeded or failed, and deletes the file only where
            // it exists under trgFileName as given; the copy under the fetch path is deleted in
            // the later finally block.
            removeTempFiles(new String[] { trgFileName });
        } // end catch

        // A separate target-step record is created with the target type as step code, while
        // logRecord_4File keeps step F.
        LogDeferredError_H h_error = createErrorRecord(this.integrationserviceId, targetSystemId);
        LogDeferred_H logRecord = createLogRecord(this.integrationserviceId, targetSystemId, DeferredUtil.getTargetType(service));
        logRecord.setStartValue(result.getStartSequence());
        logRecord.setEndValue(result.getEndSequence());
        byte[] retByte;
        UpdateResult uResult = new UpdateResult();

        AbstractTargetAction fAction = null;
        DBTargetAction ruleTargetAction = null;
        String trgAction = null;
        try {
            trgAction = Common.getProperty(Common._KEY_DFD_TARGET_ACTION);
            trgAction = Common.getProperty(Common._KEY_DFD_TARGET_ACTION);
            // With two-phase commit, the finally block below leaves commit and rollback to the
            // owner of the actions.
            boolean isTwoPhaseCommit = ruleSvc.isTwoPhaseCommit();
            try {
                // The custom handler property is only logged here; unlike update, it does not
                // change the action class.
                String system_id = ruleSvc.getSystemIds()[1];
                String key = "deferred.custom." + system_id + ".handler";
                String customtransform = Common.getProperty(key);
                if (customtransform != null && customtransform.trim().length() > 0) {
                    DefaultLogger.logN("[" + this.integrationserviceId + "]custom handler is set. use custom handler for update[" + customtransform + "]");
                }
            } catch (Exception e1) {
                DefaultLogger.logE(e1, "failed to get custom handler");
            }
            DefaultLogger.logN("[" + this.integrationserviceId + "] target service type is " + targetType);
            String className = FileTargetAction.class.getName();
            // The file action class is always FileTargetAction on this path, whatever the
            // properties say.
            fAction = makeFileTargetAction(className, isTwoPhaseCommit);
            String[] fileNames = { trgFileName };
            int serXmlId = 1;
            // The range read is passed as the primary range of the action and the split range as
            // its real range; file and route index are both 0.
            fAction.init(this.integrationserviceId, serXmlId, projectName, fileNames, 0, 0, result.getStartSequence(), result.getEndSequence(), splitedStartSequence,
                    splitedEndSequence, extraParams, null, procDate, ignoreOder);

            // The commit-table action uses the class from the target action property.
            ruleTargetAction = makeDBTargetAction2(trgAction, isTwoPhaseCommit);
            ruleTargetAction.setInterfaceID(this.integrationserviceId);
            ruleTargetAction.init();
            
            // Only logs when the global checkpoint is not 3; this path always updates the commit
            // table after the file transfer, which is when checkpoint 3 writes in updateLocal.
            int checkPoint = Common.getPropertyInt("deferred.multisequence.checkpoint", 3);

            if (checkPoint != 3) {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("[" + this.integrationserviceId + "] file type service. change commit check point from " + checkPoint + " to "
                            + 3);
                }
            }

            // Sends the converted file through the commit-table action for the split range, with
            // the total count read.
            TargetResult tResult = fAction.executeFromFile(0, result.getFileName(), ruleTargetAction, splitedStartSequence, splitedEndSequence, result.getTotalCount());
            // The commit table row is keyed by the split range when one was given, otherwise by
            // the range read, with both pairs equal in that case. Only a successful transfer
            // updates it.
            if (tResult.isSucceeded()) {
                if(splitedStartSequence ==null && splitedEndSequence==null) {
                    this.updateCommitTable(ruleTargetAction, this.integrationserviceId, result.getStartSequence(), result.getEndSequence(), result.getStartSequence(), result.getEndSequence(), tResult.getTotalCount(), ignoreOder, procDate, tResult.getExtraParams());
                }else {
                    System.currentTimeMillis();
                    this.updateCommitTable(ruleTargetAction, this.integrationserviceId, splitedStartSequence, splitedEndSequence, result.getStartSequence(), result.getEndSequence(), tResult.getTotalCount(), ignoreOder, procDate, tResult.getExtraParams());
                }
            }
            // Every exception goes through the same error record, so its fields are overwritten
            // for each one.
            Exception[] exceptions = tResult.getExceptions();
            for (int i = 0; exceptions != null && i < exceptions.length; i++) {
                logError(h_error, exceptions[i], result.getStartSequence());
            }
            uResult.setFileNames(fAction.getResultFiles());
            Exception exception;
            // Any non-null exception array, even an empty one, makes the result a failure; the
            // first exception, when present, is attached.
            if (tResult.getExceptions() != null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("[" + this.integrationserviceId + "]update result is not success and contains exception");
                }
                uResult.setSuccess(false);
                Exception[] eArr = tResult.getExceptions();
                if (eArr != null && eArr.length > 0) {
                    exception = eArr[0];
                    uResult.setException(exception);
                }
            } else {
                // Both step records get the same counts, with every read row counted as
                // successful.
                uResult.setSuccess(true);
                try {
                    // 큐잉단계 정보 출력
                    logRecord.setProcessDate(procDate);
                    logRecord.setStartValue(result.getStartSequence());
                    logRecord.setEndValue(result.getEndSequence());
                    logRecord.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
                    logRecord.setTotalCount(result.getTotalCount());
                    logRecord.setSuccessCount(result.getTotalCount());
                    logRecord.setJobSuccessCount(result.getTotalCount());
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("[" + this.integrationserviceId + "]log update result"+ " start "+logRecord.getStartValue()+", end = "+ logRecord.getEndValue() +", total = "+ logRecord.getTotalCount()+", success = "+logRecord.getSuccessCount());
                    }
                    log_hc.add(logRecord);

                    // 큐잉단계 정보 출력
                    logRecord_4File.setProcessDate(procDate);
                    logRecord_4File.setStartValue(result.getStartSequence());
                    logRecord_4File.setEndValue(result.getEndSequence());
                    logRecord_4File.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
                    logRecord_4File.setTotalCount(result.getTotalCount());
                    logRecord_4File.setSuccessCount(result.getTotalCount());
                    logRecord_4File.setJobSuccessCount(result.getTotalCount());
                    log_hc.add(logRecord_4File);
                } catch (Exception e) {
                    DefaultLogger.logE(e, "failed to log update");
                }
            }
        } catch (Exception e) {
            DefaultLogger.logE(e, "[DeferredProcessor]Fail to update data");
            uResult.setSuccess(false);
            uResult.setException(e);
            logError(h_error, e, result.getStartSequence());
        } finally {
            // Without two-phase commit the outcome decides between commit and rollback; the file
            // action takes part only when it is a DBTargetAction, and the commit-table action
            // whenever it was created.
            if (!ruleSvc.isTwoPhaseCommit()) {
                if (uResult.isSucceeded()) {
                    // 원격 타겟 액션 이면 커밋을 수행하지 않는다
                    if (fAction != null && fAction instanceof DBTargetAction) {
                        ((DBTargetAction) fAction).commit();
                    }

                    if (ruleTargetAction != null) {
                        ruleTargetAction.commit();
                    }
                } else {
                    // 원격 타겟 액션 이면 롤백을 수행하지 않는다
					if (fAction != null && fAction instanceof DBTargetAction) {
						((DBTargetAction) fAction).rollback();
                    }
                    if (ruleTargetAction != null) {
                        ruleTargetAction.rollback();
                    }
                }
            }
            
            // Closed in every case, after commit or rollback.
            if (ruleTargetAction != null) {
                ruleTargetAction.close();
            }
            // The fetch path property, defaulting to the home directory, with environment markers
            // replaced; path and file name are joined with no separator added, so /data/ and
            // out.dat.P.7 give /data/out.dat.P.7.
            String path = Common.getProperty(Common._KEY_DFD_FETCH_PATH, System.getProperty("user.home"));
            path = Common.replaceEnv(path);            
			removeTempFiles(new String[] { path + trgFileName });
			removeTempFiles(fAction.getResultFiles());

        }
        clearJob(this.integrationserviceId);
        retByte = Utility.getBytes(uResult);

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        	DefaultLogger.logV("[DeferredProcessor cupdate4File] current runtime context size : " + RuntimeContextFactory.size());
        }
        RuntimeContextFactory.clearRuntimeContext();

        return retByte;
    }

    // 요청 생성 시간 + OLD_REQUEST_TIMEOUT 이 현재 시간 이전이면 오래된 요청으로 간주
    private boolean isOldRequest(long now, long reqTime) {
        // With timeout T, a request made at time 1000 is old from now = 1000 + T on; the equal
        // case counts as old.
        if (reqTime + DeferredConstants.OLD_REQUEST_TIMEOUT <= now) {
            return true;
        }
        return false;
    }

    /**
     * 큐잉모듈 처리 결과 출력함수
     * 
     * @param logRecord
     */
    private void log_collect(LogDeferred_H logRecord) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.log_collect(LogDeferred_H)");
        }

        try {
            // The process date is reset to today only when the sequence init condition is null,
            // blank or "0"; any other condition keeps the date already in the record. A failed
            // rule lookup is logged and the record is still written.
            IntegrationService svc = _manager.getIntegrationService(logRecord.getIntegrationServiceId());
            String checkPoint = svc.getDeferredSvc().getSeqInitCondition();
            if (checkPoint != null && checkPoint.trim().length() > 0 && !"0".equals(checkPoint)) {
                // do nothing.
            } else {
                logRecord.setProcessDate(Utility.getFormattedDate("yyyyMMdd", new Date()));
            }
        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to set process date");
        }

        // The end time and the 18-character truncation of both sequence values are applied before
        // the record is added.
        logRecord.setEndTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
        logRecord.setEndValue(truncateSequenceValue(logRecord.getIntegrationServiceId(), logRecord.getEndValue()));
        logRecord.setStartValue(truncateSequenceValue(logRecord.getIntegrationServiceId(), logRecord.getStartValue()));
        log_hc.add(logRecord);
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.log_collect(LogDeferred_H)");
        }
    }

    /**
     * Writes files fetched earlier to one target of the service template and returns the
     * serialized UpdateResult. isManager marks the call that may skip stale requests and that
     * updates the commit table through a second DB action; without it neither happens. Exceptions
     * from the target action become a failure result instead of being thrown, and the finally
     * block commits or rolls back when the service is not two-phase.
     */
    public byte[] update(byte[] message, boolean isManager) throws Exception {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.update(byte[], boolean)");
        }
        long count = processCount.getAndIncrement();
        if(count % 100 == 0) {
            Utility.printMemory(" count["+ count + "] job[" + currentJobs.size() +"]");            
        }        
        UpdateResult result;

        // Layout: [0] id, [1] file names, [2] target index, [3] log record, [4] error record, [5]
        // process date, [7] and [8] split range, [9] request time, [10] service entity index, [11]
        // route index, [12] extra parameters, optional [13] user-send flag.
        Request request = (Request) Utility.getObject(message);
        Object[] rParams = request.getParams();

        this.integrationserviceId = (String) rParams[0];
        Long reqTime = null;
        String[] aFileNames = (String[]) rParams[1];
        int aTargetIndex = ((Integer) rParams[2]).intValue();
        LogDeferred_H logRecord = (LogDeferred_H) rParams[3];
        LogDeferredError_H logErrorRecord = (LogDeferredError_H) rParams[4];
        String procDate = (String) rParams[5];
        String splitedStartSequence = (String) rParams[7];
        String splitedEndSequence = (String) rParams[8];

        boolean userSend = false;
        reqTime = (Long) rParams[9];
        int serviceEntityIndex = ((Integer) rParams[10]).intValue();
        int routeIndex = ((Integer) rParams[11]).intValue();

        Hashtable extraParams = (Hashtable) rParams[12];

        if (rParams.length > 13) {
            userSend = ((Boolean) rParams[13]).booleanValue();
        }

        // The context values tag this call as deferred with the job id, service id and target
        // index; clearRuntimeContext at the end drops them.
        RuntimeContext ctx = RuntimeContextFactory.getRuntimeContext();
        ctx.set(RuntimeContext.CONTEXT_TYPE, "deferred");
        ctx.set(RuntimeContext.CONTEXTID, logRecord.getJobId());
        ctx.set(RuntimeContext.SERVICEID, this.integrationserviceId);
        ctx.set(RuntimeContext.FILEINDEX, "0");
        ctx.set(RuntimeContext.TARGETINDEX, aTargetIndex+"");

        registerJob(this.integrationserviceId);

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["+this.integrationserviceId+"]extra parameters [" +extraParams +"]");
        }

        String trgTableName = null;

        int serXmlId = aTargetIndex;
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["+this.integrationserviceId+"]current target index is " + serXmlId);
        }

        AbstractTargetAction fAction = null;        
        // The target index chooses the template entity, and further down the system id whose
        // custom handler property is checked.
        IntegrationService svc = _manager.getIntegrationService(this.integrationserviceId);

        String tmpltId = svc.getServiceTempleteId();

        ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
        ServiceEntity[] se = svcTmplt.getServices();
        boolean ignoreOder = false;

        String seqInitCondition = svc.getDeferredSvc().getSeqInitCondition();
        if (!"0".equals(seqInitCondition)) {
        	ignoreOder = true;
        }

        String serviceId = se[aTargetIndex].getServiceId();
        Service service = _manager.getService(serviceId);

        int targetType = service.getServiceType();

        // For DB targets the raw table name template is kept here; it is filled in once the base
        // table name is known.
        if (targetType == 1) {
            DBService dbService = service.getDbService();
            trgTableName = dbService.getTableName();
        }
        DBTargetAction ruleTargetAction = null;

        result = new UpdateResult();

        // async type 이고 현재 시간-reqTime > timeout을 체크하여 오래된 요청이면 skip
        long now = System.currentTimeMillis();
        long requestTime = reqTime;
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("["+this.integrationserviceId+"]" + request.toString());
            DefaultLogger.logN("["+this.integrationserviceId+"] check if request is old in update " + isManager);
        }
        // Only manager calls are skipped when stale; other calls are processed whatever their age.
        if (isManager && isOldRequest(now, requestTime)) {
            DefaultLogger.logW("["+this.integrationserviceId+"] async type old request [" + this.integrationserviceId + "," + splitedStartSequence + "," + splitedEndSequence
                    + ". skip");
            result.setSuccess(true);
            return Utility.getBytes(result);
        }

        boolean isTwoPhaseCommit = svc.isTwoPhaseCommit();
        try {
            // The target action property gives the class by default, JDBCTargetAction replaces it
            // when the service is not two-phase, and a deferred.custom.<systemId>.handler property
            // replaces either. Types 2, 7 and 9 then choose their own classes below.
            String serviceHandlerClass = Common.getProperty(Common._KEY_DFD_TARGET_ACTION);
            // ism.xml file의 정보를 참조하여 TargetAction class를 지정한다.
            String className = serviceHandlerClass;
            // 로컬 업데이트 서비스 여부에 따라 변경 처리
            if (!isTwoPhaseCommit) {
                className = JDBCTargetAction.class.getName();
            }
            
            try {
                String system_id = svc.getSystemIds()[aTargetIndex];
                String key = "deferred.custom." + system_id + ".handler";
                String customtransform = Common.getProperty(key);
                if (customtransform != null && customtransform.trim().length() > 0) {
                    DefaultLogger.logN("["+this.integrationserviceId+"]custom handler is set. use custom handler for update[" + customtransform + "]");
                    className = customtransform;
                }
            } catch (Exception e1) {
                DefaultLogger.logE(e1, "failed to get custom handler");
            }
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("["+this.integrationserviceId+"] target service type is " + targetType);
            }

            // Dispatch on service type: 1 builds a DB action, 2 a FileTargetAction, 0 a message
            // action, 7 an SAP action and 9 the handler class of the biz service. For any other
            // type fAction stays null, the init call below throws, and the catch reports a
            // failure.
            if (targetType == 1) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] generate DB target action " + className);
                }
                fAction = makeDBTargetAction(className, isTwoPhaseCommit);

            } else if (targetType == 2) {
                className = FileTargetAction.class.getName();
                fAction = makeFileTargetAction(className, isTwoPhaseCommit);
            } else if (targetType == 0) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] generate message target action. default is socket.");
                }
                fAction = makeMessageTargetAction(className, isTwoPhaseCommit);
            } else if (targetType == 7) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] generate sap target action.");
                }
                // SAP uses the generic target action property in two-phase mode and
                // LocalJCOTargetAction otherwise, dropping any custom handler choice. The base
                // makeSAPTargetAction throws, so type 7 needs a subclass override.
                className = Common.getProperty(Common._KEY_DFD_TARGET_ACTION);
                if (!isTwoPhaseCommit) {
                    className = LocalJCOTargetAction.class.getName();
                }
                fAction = makeSAPTargetAction(className, isTwoPhaseCommit);
            }
            else if (targetType == 9) {
                // The biz service names the class; makeTargetAction casts it to
                // MongoDBTargetProcessor and falls back to a default instance.
                className = service.getBizService().getHandlerClass();
                fAction = makeTargetAction(className, isTwoPhaseCommit);
                // biz 파라미터를 extra parameter 로 전달
                BizParam[] bizaction = service.getBizService().getBizParams();
                if (bizaction != null && bizaction.length > 0) {
                    for (int i = 0; i < bizaction.length; i++) {
                        String key = bizaction[i].getName();
                        String value = bizaction[i].getValue();
                        int val_type = bizaction[i].getType();
                        if (val_type == Constants.PARAMTYPE_CONSTANT || val_type == Constants.PARAMTYPE_FIELD
                                || val_type == Constants.PARAMTYPE_RULE) {
                        }
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("[{}] set biz parameter. {} = {}", this.integrationserviceId, key, value);
                        }
                        // Each biz parameter is put under bizparam.<name> whatever its parameter
                        // type, so name limit with value 10 becomes bizparam.limit = 10.
                        extraParams.put("bizparam." + key, value);
                    }
                }
            }

            String tgtTableName = null;
            // Index -1 means the source table is the target; other indexes use the table name of
            // that target. User-send requests use the init-class naming in both cases.
            if (targetType == 1) {
                if (aTargetIndex == -1) { // source target
                    if (userSend) {
                        tgtTableName = getSrcTableNameForUserSend(procDate);
                    } else {
                        tgtTableName = DeferredUtil.getSrcTableName(this.integrationserviceId, procDate);
                    }
                } else {
                    if (userSend) {
                        tgtTableName = DeferredUtil.getTgtTableNameForUserSend(this.integrationserviceId, aTargetIndex, procDate);
                    } else {
                        tgtTableName = DeferredUtil.getTgtTableName(this.integrationserviceId, aTargetIndex, procDate);
                    }
                }
                
                // Without a base name the template stays as it is and TGT_TABLE_NAME is not set.
                if(tgtTableName != null) {
                    trgTableName = trgTableName.replaceAll("#TABLE_NAME#", tgtTableName);
                
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {                
                        DefaultLogger.logV("["+this.integrationserviceId+"] converted table name through TableNameManager class is " + trgTableName);
                    }
                    extraParams.put("TGT_TABLE_NAME", trgTableName);
                    result.setExtraParams(extraParams);
                }
            }

			// init receives the split range as the primary range, no real range, and the base
			// table name rather than the filled template.
			fAction.init(this.integrationserviceId, aTargetIndex, projectName, aFileNames, serviceEntityIndex, routeIndex, splitedStartSequence, splitedEndSequence, null,
					null, extraParams, tgtTableName, procDate, ignoreOder);
			// The action may replace the extra parameters; the returned map is what the commit
			// table and the result see.
			TargetResult tResult = fAction.execute(0);
			extraParams = tResult.getExtraParams();

			// Both range pairs passed to the commit table are the split range; this happens right
			// after execute, whatever the target result contains.
			if (isManager) {
				ruleTargetAction = makeDBTargetAction2(className, isTwoPhaseCommit);
				ruleTargetAction.setInterfaceID(this.integrationserviceId);
				ruleTargetAction.init();
				this.updateCommitTable(ruleTargetAction, this.integrationserviceId, splitedStartSequence, splitedEndSequence, splitedStartSequence, splitedEndSequence, tResult.getTotalCount(), ignoreOder, procDate, extraParams);
			}
            // The log record from the caller is filled with the target counts and returned in the
            // result, for the caller to write.
            logRecord.setTotalCount(tResult.getTotalCount());
            logRecord.setSuccessCount(tResult.getSuccessCount());
            logRecord.setFailureCount(tResult.getFailCount());
            logRecord.setJobSuccessCount(tResult.getJobSuccessCount());
            logRecord.setJobFailureCount(tResult.getJobFailCount());
            logRecord.setJobSkipCount(tResult.getJobSkipCount());

			// Exceptions reported by the action are logged but do not make the result a failure
			// here, unlike in updateLocal and cupdate4File.
			Exception[] exceptions = tResult.getExceptions();
			for (int i = 0; exceptions != null && i < exceptions.length; i++) {
				logError(logErrorRecord, exceptions[i], splitedStartSequence);
			}
            result.setFileNames(fAction.getResultFiles());
            result.setSuccess(true);
            result.setSuccessCount(tResult.getSuccessCount());
            // 마지막 결과중 extraParams 설정
            result.setExtraParams(extraParams);
            result.setLogRecord(logRecord);
        } catch (Exception e) {
            DefaultLogger.logE(e, "Fail to update data");
            result.setSuccess(false);
            result.setException(e);
            result.setExtraParams(extraParams);
        } finally {
			// Without two-phase commit, success commits and failure rolls back the target action
			// when it is a DBTargetAction, and the commit-table action when this is a manager
			// call.
			if (!svc.isTwoPhaseCommit()) {
                if (result.isSucceeded()) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] update result is success. commit current transaction");
                    if (fAction != null & fAction instanceof DBTargetAction) {
                        ((DBTargetAction) fAction).commit();
                    }
                    if(isManager && ruleTargetAction != null) {
                        ruleTargetAction.commit();
                    }
                } else {
                    DefaultLogger.logW("["+this.integrationserviceId+"] update result is failure. rollback current transaction");
					if (fAction != null & fAction instanceof DBTargetAction) {
						((DBTargetAction) fAction).rollback();
                    }
                    if (isManager &&  ruleTargetAction != null) {
                        ruleTargetAction.rollback();
                    }
                }
            }
            
            // Both actions are closed when they are DB actions, after the transaction is settled.
            if(fAction instanceof DBTargetAction) {
                ((DBTargetAction)fAction).close();
            }
            if(ruleTargetAction instanceof DBTargetAction) {
                ruleTargetAction.close();
            }
        }

        clearJob(this.integrationserviceId);

        byte[] bs = Utility.getBytes(result);
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        	DefaultLogger.logV("[DeferredProcessor update] current runtime context size : " + RuntimeContextFactory.size());
        }
        RuntimeContextFactory.clearRuntimeContext();
        
        return bs;
    }

    /**
     * Records a finished range in commit_tbl through eAction: update by id, date and start
     * sequence, insert if no row matched, and take a duplicate-key insert as done. Templates that
     * are not concurrent skip the write entirely. Otherwise it first waits up to WAIT_TIMEOUT for
     * shouldGo, and on timeout the subclass rollback runs and nothing is written. When
     * ignoreOrder() holds, the post task chain of the deferred service runs with the range data in
     * the extra parameters.
     */
    public void updateCommitTable(DBTargetAction eAction, String interfaceID, String start_seq, String end_seq,
    		String rt_start_seq, String rt_end_seq, int record_count, boolean ignoreOder, String procDate, Hashtable extraParams)  throws Exception {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.updateCommitTable(DBTargetAction, String, String, String, String, String, int, boolean, String, Hashtable)");
        }
        Date dt = new Date();
        String procDateParam = null;

        // Parameter order follows the insert column list: id, date, start, end, count, last
        // updated, source table, target table, target file, real start, real end, completion flag.
        Object[] params = new Object[12];

        params[0] = interfaceID;
        // A null process date becomes today's date in yyyyMMdd form.
        if(procDate == null) {
            procDateParam = Utility.getFormattedDate("yyyyMMdd", dt);
        }else {
            procDateParam = procDate;
        }
        params[1] = procDateParam;
        params[2] = start_seq;
        params[3] = end_seq;
        params[4] = Integer.valueOf(record_count);
        // With no extra parameters both table names become empty strings; otherwise a missing key
        // gives null.
        params[6] = (extraParams != null) ? extraParams.get("SRC_TABLE_NAME"):"";
        params[7] = (extraParams != null) ? extraParams.get("TGT_TABLE_NAME"):"";
        // FILE_SIZE is accepted as a Long or as a numeric String; any other type leaves 0, and a
        // non-numeric String throws NumberFormatException.
        if(extraParams != null) {
            long fileSize = 0;
            if(extraParams.get("FILE_SIZE")!=null) {
                Object objFileSize = extraParams.get("FILE_SIZE");
                if(objFileSize!=null) {
                    if(objFileSize instanceof Long) {
                        fileSize = ((Long)objFileSize).longValue();
                    }else if(objFileSize instanceof String) {
                        fileSize = Long.valueOf((String)objFileSize).longValue();
                    }
                }
            }            
            // TGT_FILE_NAME out.dat with FILE_SIZE "2048" gives out.dat,2048; without FILE_SIZE it
            // gives out.dat,0, and without the file name the text null,0.
            params[8] = extraParams.get("TGT_FILE_NAME")+","+fileSize;
        }else {
            params[8] = "";
        }
                
        params[9] = rt_start_seq;
        params[10] = rt_end_seq;
        // The completion flag follows ignoreOrder(), which reads the per-interface checkpoint
        // property; the ignoreOder argument only reaches shouldGo.
        if (ignoreOrder()) {
            params[11] = "T";
        } else {
            params[11] = "F";
        }
        try {
            // Non-concurrent templates return before any wait or write; a failed rule lookup is
            // logged and handled like a concurrent template.
            IntegrationService svc = _manager.getIntegrationService(interfaceID);
            String tmpltId = svc.getServiceTempleteId();
            ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
            if (!svcTmplt.isConcurrent()) {
                return;
            }
        } catch (RuleInterfaceException e) {
            DefaultLogger.logE(e, "failed to get interfaceinfo for " + interfaceID);
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("["+this.integrationserviceId+"] multi sequential async type. check previous data committed ["+rt_start_seq+"]");
        }
        // Polls shouldGo every 50 ms with the start sequence until it returns true or WAIT_TIMEOUT
        // milliseconds have passed; the boolean argument becomes the withProcDate argument of
        // shouldGo.
        long _start = System.currentTimeMillis();
        long _timeout = _start + DeferredConstants.WAIT_TIMEOUT;
        DefaultLogger.logN("["+this.integrationserviceId+"] wait for " + DeferredConstants.WAIT_TIMEOUT + " ms");
        while (_start < _timeout) {
            if (shouldGo(interfaceID, procDate, start_seq, ignoreOder)) {
                break;
            }
            Thread.sleep(50);
            _start = System.currentTimeMillis();
        }

        // Reaching the deadline means earlier ranges were not committed in time; the subclass
        // decides what rolling back means, and the method then returns without writing unless
        // rollback itself throws.
        if (_start >= _timeout) {
            DeferredException rex = new DeferredException(ErrorCode.DFD_TGT_TIMEOUT_ERROR, "previous data is not committed until wait timeout.");
            rollback(rex);
            return;
        }

        String sql_insert = "insert into commit_tbl(serviceId, procdate, startsequence, endsequence, realcount, lastupdated, sourcetable, targettable, targetfile, rstartsequence, rendsequence,iscompleted) values(?,?,?,?,?,?,?,?,?,?,?,?)";
        // The last-updated time is taken after the wait, so it shows when the row is written.
        params[5] = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            for (int i = 0; i < params.length; i++) {
                DefaultLogger.logV("[" + this.integrationserviceId + "] update commit table param[" + i + "][" + params[i] + "]");
            }
        }
        try {
            String sql_update = "update commit_tbl set endsequence = ?, realcount = ?, lastupdated = ?, sourcetable = ?, targettable = ?, targetfile = ?, rstartsequence = ?, rendsequence = ?, iscompleted = ? where serviceId = ? and procdate = ? and startsequence = ?";

            Object[] params1 = new Object[3];
            System.arraycopy(params, 0, params1, 0, 3); // locate first 3 parameter
                                                        // where parameter start from 0

            Object[] params2 = new Object[12];
            // params2 becomes end, count, last updated, source, target, file, real start, real end
            // and flag, followed by id, date and start, matching the nine SET and three WHERE
            // placeholders of sql_update.
            System.arraycopy(params, 3, params2, 0, 9); // locate parameter 3~11 which
                                                        // update use.
            System.arraycopy(params1, 0, params2, 9, 3); // locate first 3 paramter
                                                         // which where use.

            try {
                // An update that touches no row means this range has no row yet, so the insert
                // follows with params in column order.
                int affectedCount = eAction.getResults(sql_update, params2);
                if (affectedCount <= 0) {
                    DefaultLogger.logN("["+this.integrationserviceId+"]update count is less than 1. assume no data exist in commit table and try to insert into commit table");
                    eAction.getResults(sql_insert, params);
                }
            } catch (Exception e) {
                // A duplicate-key SQLException, as found by Utility.findCause, means the row
                // already exists and is ignored; other errors are rethrown to the outer handlers.
                Throwable cause = Utility.findCause(e);
                if (cause instanceof SQLException) {
                    if (!Utility.isSQLDuplicated((SQLException) cause)) {
                        DefaultLogger.logE("[" + this.integrationserviceId + "]other exception during insert or update commit tbl " + e.getClass().getName() + ":" + e.getMessage());
                        throw e;
                    }
                } else {
                    throw e;
                }
            }

            // Unless the per-interface checkpoint is 0, the method ends here and no post task is
            // run from this class.
            if (!ignoreOrder()) {
                DefaultLogger.logN("post task should be performed in manager ");
                return;
            }

            String source_tbl_name = (String) params[6];
            String target_tbl_name = (String) params[7];
            String real_target_file_name = (String) params[8];

			// Missing real bounds fall back to the commit key range before they are handed to the
			// post tasks.
			if (rt_start_seq == null) {
				rt_start_seq = start_seq;
            }

			if(rt_end_seq == null) {
				rt_end_seq = end_seq;
            }
            String realCount = String.valueOf(record_count);

			// A null map is replaced, so the post tasks always get the table names, file, range
			// and count, with empty strings for missing names.
			if (extraParams == null) {
                extraParams = new Hashtable();
            }

            extraParams.put("SRC_TABLE_NAME", source_tbl_name == null ? "" : source_tbl_name);
            extraParams.put("TGT_TABLE_NAME", target_tbl_name == null ? "" : target_tbl_name);
			extraParams.put("TGT_FILE_NAME", real_target_file_name == null ? "" : real_target_file_name);

			extraParams.put("START_SEQ", rt_start_seq);
			extraParams.put("END_SEQ", rt_end_seq);
            extraParams.put("DATA_COUNT", realCount);
            extraParams.put("END_REACHED", new Boolean(false));
            IntegrationService svc = _manager.getIntegrationService(this.integrationserviceId);
            // Only services with a post task id run tasks; a failure in any task becomes a
            // DeferredException and goes to the handler below.
            String taskId = svc.getDeferredSvc().getPostTaskId();
            if (taskId != null) {
                Task task;
                try {
                    task = _manager.getTask(taskId);
                    processTask(task.getTasks(), extraParams);
                } catch (Exception e) {
                    DefaultLogger.logE(e, "failed to process task");
                    if (e instanceof DeferredException) {
                        throw ((DeferredException) e);
                    }
                    throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, "failed to process task " + e.getMessage(), e);
                }
            }
        } catch (DeferredException dex) {
            // A DeferredException caused by an SQLException is retried as an update when the cause
            // is a duplicate key and is otherwise swallowed; any other DeferredException is
            // rethrown.
            Throwable cause = dex.getCause();
            DefaultLogger.logW("[" + this.integrationserviceId + "]commit tbl failure cause : " + (cause == null ? null : cause.getClass().getName()));
            if (cause instanceof SQLException) {
                DefaultLogger.logE("[" + this.integrationserviceId + "]sql exception during insert commit tbl " + cause.getClass().getName() + ":" + cause.getMessage());
                existsThenUpdate(eAction, params, (SQLException) cause);
            } else {
                DefaultLogger.logE("[" + this.integrationserviceId + "]deferred exception during insert commit tbl " + dex.getClass().getName() + ":" + dex.getMessage());
                throw dex;
            }
        } catch (Exception e) {
            DefaultLogger.logE("[" + this.integrationserviceId + "]other exception during insert commit tbl " + e.getClass().getName() + ":" + e.getMessage());
            throw e;
        } finally {
            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("< DeferredProcessor.updateCommitTable(DBTargetAction, String, String, String, String, String, int, boolean, String, Hashtable)");
            }
        }
    }

    /**
     * Writes rows already read in this process to one target and returns the serialized
     * UpdateResult, which includes the log record. totalCountSameWithCurrent, true from cupdate,
     * enables the commit-table write at the checkpoint and the commit or rollback of the
     * commit-table action. ignoreOrder is passed on to the target action and to updateCommitTable.
     */
    public byte[] updateLocal(byte[] message, boolean totalCountSameWithCurrent, List rows, boolean ignoreOrder) throws Exception {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.updateLocal(byte[], boolean, List, boolean)");
        }
        UpdateResult result;

        // Layout: [0] id, [1] file names, [2] target index, [3] log record, [4] error record, [5]
        // process date, [7] and [8] the range read, optional [10] and [11] the split range,
        // optional [12] extra parameters and [13] total count. A shorter request leaves those
        // values null or 0.
        Request request = (Request) Utility.getObject(message);
        Object[] rParams = request.getParams();

        this.integrationserviceId = (String) rParams[0];
        String[] aFileNames = (String[]) rParams[1];
        int aTargetIndex = ((Integer) rParams[2]).intValue();
        LogDeferred_H logRecord = (LogDeferred_H) rParams[3];
        LogDeferredError_H logErrorRecord = (LogDeferredError_H) rParams[4];
        String procDate = (String) rParams[5];
        String splitedStartSequence = (String) rParams[7];
        String splitedEndSequence = (String) rParams[8];
        Hashtable extraParams = null;
        
        String realStartSequence = null;
        String realEndSequence = null;
        if(rParams.length > 10) {
            realStartSequence = (String) rParams[10];
            realEndSequence = (String) rParams[11];
        }
        if(rParams.length >= 13) {
            extraParams = (Hashtable) rParams[12];
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("["+this.integrationserviceId+"] extra parameters [" + extraParams + "]");
            }
        }
        
        int totalCount = 0;

        if(rParams.length >= 14) {
            totalCount = ((Integer) rParams[13]).intValue();
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("["+this.integrationserviceId+"] "+request.toString());
        }
        result = new UpdateResult();

        int serXmlId = aTargetIndex;

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["+this.integrationserviceId+"] current target index is " + serXmlId);
        }

        IntegrationService svc = _manager.getIntegrationService(this.integrationserviceId);

        String tmpltId = svc.getServiceTempleteId();
        ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
        ServiceEntity[] se = svcTmplt.getServices();

        // The target index selects the template entity; cupdate always sends 1.
        String serviceId = se[aTargetIndex].getServiceId();
        Service service = _manager.getService(serviceId);
        int targetType = service.getServiceType();

        AbstractTargetAction fAction = null;
        DBTargetAction ruleTargetAction = null;

        try {
            // The property class is kept apart for the commit-table action, while className may
            // still be replaced by JDBCTargetAction or a custom handler for the target action.
            String serviceHandlerClass = Common.getProperty(Common._KEY_DFD_TARGET_ACTION);
            // ism.xml file의 정보를 참조하여 TargetAction class를 지정한다.
            String className = Common.getProperty(Common._KEY_DFD_TARGET_ACTION);
            boolean isTwoPhaseCommit = svc.isTwoPhaseCommit();
            // 로컬 업데이트 서비스 여부에 따라 변경 처리
            if (!isTwoPhaseCommit) {
                className = JDBCTargetAction.class.getName();
            }
            try {
                String system_id = svc.getSystemIds()[aTargetIndex];
                String key = "deferred.custom." + system_id + ".handler";
                String customtransform = Common.getProperty(key);
                if (customtransform != null && customtransform.trim().length() > 0) {
                    DefaultLogger.logN("["+this.integrationserviceId+"]custom handler is set. use custom handler for update[" + customtransform + "]");
                    className = customtransform;
                }
            } catch (Exception e1) {
                DefaultLogger.logE(e1, "failed to get custom handler");
            }

            DefaultLogger.logN("["+this.integrationserviceId+"]"+"target service type is " + targetType);
            if (targetType == 1) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] generate DB target action " + className);
                }
                fAction = makeDBTargetAction(className, isTwoPhaseCommit);
            } else if (targetType == 2) {
                DefaultLogger.logN("["+this.integrationserviceId+"]" + "generate file target action. default is socket.");
                fAction = makeFileTargetAction(FileTargetAction.class.getName(), isTwoPhaseCommit);
            } else if (targetType == 0) {
                DefaultLogger.logN("["+this.integrationserviceId+"]" + "generate message target action. default is socket.");
                fAction = makeMessageTargetAction(className, isTwoPhaseCommit);
            } else if (targetType == 7) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] generate sap target action.");
                }
                // SAP reads its own property here, unlike update, which uses the generic target
                // action property.
                String tClassName = Common.getProperty(Common._KEY_DFD_SAP_TARGET_ACTION);
                if (!isTwoPhaseCommit) {
                	tClassName = LocalJCOTargetAction.class.getName();
                }
                fAction = makeSAPTargetAction(tClassName, isTwoPhaseCommit);
            }else if (targetType == 9) {
            	DefaultLogger.logN("["+this.integrationserviceId+"]" + "generate message target action. default is socket.");
            	fAction = makeTargetAction(service.getBizService().getHandlerClass(), isTwoPhaseCommit);
                // the biz parameters go on as extra parameters, as in update()
                BizParam[] bizaction = service.getBizService().getBizParams();
                for (int i = 0; bizaction != null && i < bizaction.length; i++) {
                    extraParams.put("bizparam." + bizaction[i].getName(), bizaction[i].getValue());
                }
            }

            // Unlike update, the table name is not filled into a template or added to the extra
            // parameters, and user-send naming is not used.
            String tgtTableName = null;
            if (targetType == 1) {
                if (aTargetIndex == -1) { // source target
                    tgtTableName = DeferredUtil.getSrcTableName(this.integrationserviceId, procDate);
                } else {
                    tgtTableName = DeferredUtil.getTgtTableName(this.integrationserviceId, aTargetIndex, procDate);
                }
            }
            // The range read goes in as the primary range and the split range as the real range.
            fAction.init(this.integrationserviceId, aTargetIndex, projectName, aFileNames, 0, 0, splitedStartSequence, splitedEndSequence, realStartSequence, realEndSequence,
						extraParams, tgtTableName, procDate, ignoreOrder);

            // Built from the property class, not from className, so a custom handler or the
            // JDBCTargetAction choice never changes the commit-table action.
            ruleTargetAction = makeDBTargetAction2(serviceHandlerClass, isTwoPhaseCommit);
            ruleTargetAction.setInterfaceID(this.integrationserviceId);
            ruleTargetAction.init();

            // The global property gives the checkpoint, default 3, and
            // deferred.multisequence.<id>.checkpoint replaces it when that property exists. Only 1
            // and 3 write the commit table below; with 0, ignoreOrder() holds as well.
            int topCheckPoint = Common.getPropertyInt("deferred.multisequence.checkpoint", 3);
            int checkPoint = topCheckPoint;
            if (Common.getProperty("deferred.multisequence." + this.integrationserviceId + ".checkpoint") != null) {
                checkPoint = Common.getPropertyInt("deferred.multisequence." + this.integrationserviceId + ".checkpoint");
            }
			// On the combined path a file target is forced to 3 whenever the global value is not
			// 3, even if a per-interface value was set.
			if (totalCountSameWithCurrent && targetType == 2 && topCheckPoint != 3) {
				checkPoint = 3;
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("["+this.integrationserviceId+"] file type service. change commit check point from " + topCheckPoint + " to "
                            + 3);
                }
            }

            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + this.integrationserviceId + "] async = " + totalCountSameWithCurrent + ", commit check point = " + checkPoint);
			}
			// Checkpoint 1 records the range before the target write, using the total count from
			// the request. From cupdate the requested split range becomes the key and the range
			// read goes into the real columns; when both real bounds are null, the split range
			// fills both pairs.
			if (totalCountSameWithCurrent && checkPoint == 1) {
				if (realStartSequence == null && realEndSequence == null) {
					this.updateCommitTable(ruleTargetAction, this.integrationserviceId, splitedStartSequence, splitedEndSequence, splitedStartSequence, splitedEndSequence,
							totalCount, ignoreOrder, procDate, extraParams);
				} else {
					this.updateCommitTable(ruleTargetAction, this.integrationserviceId, realStartSequence, realEndSequence, splitedStartSequence, splitedEndSequence,
							totalCount, ignoreOrder, procDate, extraParams);
				}
            }
            DefaultLogger.logN("["+this.integrationserviceId+"]"+"execute target action .");
            // The commit-table action is handed to the target action along with the real range.
            TargetResult tResult = fAction.execute(0, rows, ruleTargetAction, realStartSequence, realEndSequence);
			// Checkpoint 3 records after the write, using the job success count and the extra
			// parameters the action returned.
			if (totalCountSameWithCurrent && checkPoint == 3) {
				if (realStartSequence == null && realEndSequence == null) {
					this.updateCommitTable(ruleTargetAction, this.integrationserviceId, splitedStartSequence, splitedEndSequence, splitedStartSequence, splitedEndSequence,
							tResult.getJobSuccessCount(), ignoreOrder, procDate, tResult.getExtraParams());
				} else {
					this.updateCommitTable(ruleTargetAction, this.integrationserviceId, realStartSequence, realEndSequence, splitedStartSequence, splitedEndSequence,
							tResult.getJobSuccessCount(), ignoreOrder, procDate, tResult.getExtraParams());
				}
            }
            logRecord.setTotalCount(tResult.getTotalCount());
            logRecord.setSuccessCount(tResult.getSuccessCount());
            logRecord.setFailureCount(tResult.getFailCount());
            logRecord.setJobSuccessCount(tResult.getJobSuccessCount());
            logRecord.setJobFailureCount(tResult.getJobFailCount());
            logRecord.setJobSkipCount(tResult.getJobSkipCount());

            Exception[] exceptions = tResult.getExceptions();
            for (int i = 0; exceptions != null && i < exceptions.length; i++) {
                logError(logErrorRecord, exceptions[i], splitedStartSequence);
            }
            result.setFileNames(fAction.getResultFiles());
            // Any non-null exception array makes the result a failure with the first exception
            // attached, even when the commit table was already written.
            if (tResult.getExceptions() != null) {
                DefaultLogger.logW("["+this.integrationserviceId+"]update result is not success and contains exception");
                result.setSuccess(false);
                Exception[] eArr = tResult.getExceptions();
                if (eArr != null && eArr.length > 0) {
                    Exception exception = eArr[0];
                    result.setException(exception);
                }
            } else {
                result.setSuccess(true);
            }
		} catch (Exception e) {
			// On an exception every row counts as failed: for 40 rows the record shows 40 total, 0
			// success and 40 failures.
			DefaultLogger.logE(e, "[DeferredProcessor]Fail to update data");
			result.setSuccess(false);
			result.setException(e);

            logRecord.setTotalCount(rows.size());
            logRecord.setSuccessCount(0);
            logRecord.setFailureCount(rows.size());
            logRecord.setJobSuccessCount(0);
            logRecord.setJobFailureCount(rows.size());
            logRecord.setJobSkipCount(0);
		} finally {
            // The commit-table action is committed or rolled back only on the combined path, the
            // only path that writes through it.
            if (!svc.isTwoPhaseCommit()) {
                if (result.isSucceeded()) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] update result is success. commit current transaction");
                    // 원격 타겟 액션 이면 커밋을 수행하지 않는다
                    if (fAction != null & fAction instanceof DBTargetAction) {
						((DBTargetAction)fAction).commit();
					}
                    if(totalCountSameWithCurrent && ruleTargetAction != null) {
                        ruleTargetAction.commit();
                    }
                } else {
                    DefaultLogger.logW("["+this.integrationserviceId+"] update result is failure. rollback current transaction");
                    // 원격 타겟 액션 이면 롤백을 수행하지 않는다
					if (fAction != null & fAction instanceof DBTargetAction) {
						((DBTargetAction) fAction).rollback();
					}

                    if(totalCountSameWithCurrent && ruleTargetAction != null) {
                        ruleTargetAction.rollback();
                    }
                }
            }
			// Only JDBCTargetAction instances are closed here.
			if (fAction != null && fAction instanceof JDBCTargetAction) {
				((JDBCTargetAction) fAction).close();
			}

			if (ruleTargetAction != null && ruleTargetAction instanceof JDBCTargetAction) {
				((JDBCTargetAction) ruleTargetAction).close();
            }
            // Set in finally, so the caller gets the filled record on success and on failure.
            result.setLogRecord(logRecord);
        }

        byte[] bs = Utility.getBytes(result);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.updateLocal(byte[], boolean, List, boolean)");
        }

        return bs;
    }

    /**
     * Subclass hook for the DB action that writes type 1 target rows; isTrans carries the
     * two-phase flag.
     */
    protected abstract DBTargetAction makeDBTargetAction(String sActionClassName, boolean isTrans);

    /**
     * Subclass hook for the DB action that writes commit_tbl and is passed to the target action;
     * it is used through setInterfaceID, init, getResults, commit, rollback and close.
     */
    protected abstract DBTargetAction makeDBTargetAction2(String sActionClassName, boolean isTrans);

    /**
     * Instantiates the named class through its no-argument constructor; a missing class, a failed
     * construction or a class that is not a FileTargetAction is logged and replaced by a plain
     * FileTargetAction.
     */
    protected FileTargetAction makeFileTargetAction(String className, boolean isTrans) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.makeFileTargetAction(String, boolean)");
        }

        FileTargetAction fAction = null;
        try {
            fAction = (FileTargetAction) Class.forName(className).newInstance();
        } catch (Exception e) {// InstantaniateException, IllegalAccessException,
                                    // ClassNotFoundException
            DefaultLogger.logE(e, "failed to load TargetAction class[" + className + "]. Check ism.xml TargetAction property");
            fAction = new FileTargetAction();
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.makeFileTargetAction(String, boolean)");
        }
        return fAction;
    }

    /**
     * Subclass hook for service type 0 targets.
     */
    protected abstract MessageTargetAction makeMessageTargetAction(String sActionClassName, boolean isTrans);

    /**
     * Called by updateCommitTable when earlier ranges are not committed within WAIT_TIMEOUT; it
     * receives a DeferredException with DFD_TGT_TIMEOUT_ERROR.
     */
    protected abstract void rollback(Exception ex) throws Exception;

    /**
     * Throws by default, so type 7 targets fail unless a subclass overrides this; update and
     * updateLocal catch the exception and return a failure result.
     */
    protected SAPTargetAction makeSAPTargetAction(String sActionClassName, boolean isTrans) throws ISMException {
    	throw new NotImplementedException(ErrorCode.NOT_IMPLEMENTED, "sap target action is not implemented");
    }

    /**
     * Used for service type 9: instantiates the named class as a MongoDBTargetProcessor and falls
     * back to a default instance when loading, construction or the cast fails.
     */
    protected DBTargetAction makeTargetAction(String sActionClassName, boolean isTrans) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.makeFileTargetAction(String, boolean)");
        }

        MongoDBTargetProcessor fAction = null;
        try {
            fAction = (MongoDBTargetProcessor) Class.forName(sActionClassName).newInstance();
        } catch (Exception e) {// InstantaniateException, IllegalAccessException,
                                    // ClassNotFoundException
            DefaultLogger.logE(e, "failed to load TargetAction class[" + sActionClassName + "]. Check ism.xml TargetAction property");
            fAction = new MongoDBTargetProcessor();
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.makeFileTargetAction(String, boolean)");
        }
        return fAction;
    }

    /**
     * Derives the user-send source table name from the table name init class of template entity 0,
     * which has to be a DB service (type 1), otherwise DFD_TABLENAME_NOT_FOUND is thrown. It reads
     * integrationserviceId, so the caller must have set it.
     */
    public String getSrcTableNameForUserSend(String baseDate) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.getSrcTableNameForUserSend(String)");
        }
        String tableNameInitClass = null;
        try {
            IntegrationService ruleSvc = _manager.getIntegrationService(this.integrationserviceId);
            String tmpltId = ruleSvc.getServiceTempleteId();
            ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
            ServiceEntity[] se = svcTmplt.getServices();
            String serviceId = se[0].getServiceId();
            Service service = _manager.getService(serviceId);
            if (service.getServiceType() != 1) {
                throw new DeferredException(ErrorCode.DFD_TABLENAME_NOT_FOUND, "source service is not db type");
            }
            DBService dbService = service.getDbService();
			tableNameInitClass = dbService.getTableNameInitClass();
        } catch (RuleInterfaceException e) {
            throw new DeferredException(e.getErrorCode(), "failed to get rule information", e);
        }
        return DeferredUtil.getTableName(this.integrationserviceId, baseDate, tableNameInitClass, false);
    }

    /**
     * Fills task text with runtime values: every extra parameter first, then the fixed markers
     * SERVICE_ID, PROC_DT (today), PROC_START_TIME and PROC_END_TIME from the given times, and
     * JOB_ORDER, then any converter expressions. The marker syntax is defined by DbTaskUtil.
     */
    private String convert(Hashtable extraParams, String command, long sTime, long eTime) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.convert(TaskList, String, long, long)");
        }

        // Extra parameters are replaced first, so a key named like a fixed marker takes effect
        // over it; null values become empty strings, and every key has to be a String.
        Enumeration keys = extraParams.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object obj = extraParams.get(key);
            String value = "";
            if(obj != null) {
                value = obj.toString();
            }
            command = DbTaskUtil.replaceMarkers(command, key, value);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("["+this.integrationserviceId+"]" + "input message for convert[" + command + "]");
        }
        command = DbTaskUtil.replaceMarkers(command, "SERVICE_ID", this.integrationserviceId);
        command = DbTaskUtil.replaceMarkers(command, "PROC_DT", Utility.getFormattedDate("yyyyMMdd", new Date()));
        // processTask passes 0 for both times to the first task, which formats as the epoch in the
        // default time zone.
        command = DbTaskUtil.replaceMarkers(command, "PROC_START_TIME", Utility.getFormattedDate("yyyyMMddHHmmss", new Date(sTime)));
        command = DbTaskUtil.replaceMarkers(command, "PROC_END_TIME", Utility.getFormattedDate("yyyyMMddHHmmss", new Date(eTime)));
        // A missing JOB_ORDER becomes the text null.
        command = DbTaskUtil.replaceMarkers(command, "JOB_ORDER", (String) extraParams.get("JOB_ORDER") + "");

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("["+this.integrationserviceId+"]" + "process conversion methods..");
        }
        // Converters are expanded after all markers, so they work on the substituted values.
        command = DbTaskUtil.expandConverters(command);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.convert(TaskList, String, long, long)");
        }

        return command;
    }

    /**
     * Keeps at most 18 characters: a 20-character sequence value keeps its first 18, and null or
     * shorter values pass unchanged.
     */
    private String truncateSequenceValue(String interfaceId, String sequenceValue) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.truncateSequenceValue(String, String)");
        }
        if (sequenceValue != null) {
            if (sequenceValue.length() > 18) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"]" + " sequence value is longer than " + 18
                            + ". truncate sequence value [" + sequenceValue + "]");
                }
                sequenceValue = sequenceValue.substring(0, 18);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.truncateSequenceValue(String, String)");
        }
        return sequenceValue;
    }

    /**
     * Both arguments are ignored: a positive timeout already in the field is kept, otherwise the
     * deferred.transactiontimeout property or the default is used, and any error falls back to the
     * default.
     */
    protected void setTimeout(String interfaceId, int timeout) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.setTimeout(String, int)");
        }

        try {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("["+this.integrationserviceId+"]" + "timeout value in the rule [" + this._transaction_timeout + "]");
            }
            if (this._transaction_timeout <= 0) {
                this._transaction_timeout = Common.getPropertyInt("deferred.transactiontimeout", DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT);
            }

        } catch (Throwable e) {
            DefaultLogger.logE(e, "transaction timeout is not set. use default timeout value");
            this._transaction_timeout = DeferredConstants.DEFAULT_TRANSACTION_TIMEOUT;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.setTimeout(String, int)");
        }
    }

    /**
     * Sums the timeouts of all systems after the first, the source, so 10, 30 and 20 give 50; a
     * missing rule throws RULE_NOT_FOUND.
     */
    private int getServiceTaskTimeout(String serviceId) throws RuleInterfaceException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.getServiceTaskTimeout(String)");
        }

        IntegrationService ruleSvc = _manager.getIntegrationService(serviceId);
        SystemEntity[] systems = null;
        if (ruleSvc != null) {
            systems = ruleSvc.getSystems();
        } else {
            throw new RuleInterfaceException(ErrorCode.RULE_NOT_FOUND, "rule not found[" + serviceId + "]");
        }

        int timeouts = 0;
        for (int i = 1; i < systems.length; i++) { // from target system
            timeouts += systems[i].getTimeout();
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.getServiceTaskTimeout(String)");
        }
        return timeouts;
    }

    /**
     * Reads the same property that useCustomTransformer tests, for the current
     * integrationserviceId.
     */
    private String getCustomTransformer() {
        return Common.getProperty("deferred.custom." + this.integrationserviceId + ".transformer");
    }

    // 룰 또는 프로퍼티에 정의된 exclude value 를 query parameter 에 추가
    private String addExcludeValue(String interfaceId, String queryParam) throws RuleInterfaceException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.addExcludeValue(String, String)");
        }
        // The exclude value of the rule wins even when empty; only a null rule value falls back to
        // the deferred.exclude.value property. Any non-null value is appended, so X gives
        // &EXCLUDEVALUE=X and an empty value leaves &EXCLUDEVALUE= at the end.
        IntegrationService svc = _manager.getIntegrationService(interfaceId);
        String excludeValue = svc.getDeferredSvc().getExcludeValue();
        if (excludeValue == null) {
            excludeValue = Common.getProperty("deferred.exclude.value");
            if (excludeValue != null && excludeValue.length() > 0) {
                DefaultLogger.logN("["+this.integrationserviceId+"]exclude value in property file [" + excludeValue + "]");
            }
        } else if (excludeValue != null && excludeValue.length() > 0) {
            DefaultLogger.logN("["+this.integrationserviceId+"]exclude value is defined in rule [" + excludeValue + "]");
        }
        if (excludeValue != null) {
            queryParam = queryParam + "&EXCLUDEVALUE=" + excludeValue;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.addExcludeValue(String, String)");
        }
        return queryParam;
    }

    /**
     * Fills a shared error record with the start sequence, completion time, first message line
     * and, when found, the root cause class with its first line, then hands record and exception
     * to the error log. Callers reuse one record for several exceptions, so each call overwrites
     * the earlier values.
     */
    private void logError(LogDeferredError_H error, Exception e, String startSeq) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.logError(LogDeferredError_H, Exception, String)");
        }

        // Cuts the message at the first newline, or at the first carriage return when there is no
        // newline: "bad row\nat x" gives "bad row". A break at position 0 keeps the whole message.
        String newline = "\n";
        String tmpMsg = e.getMessage();
        int index;
        if (tmpMsg != null) {
            index = tmpMsg.indexOf(newline);
            if (index < 0) {
                newline = "\r";
                index = tmpMsg.indexOf(newline);
            }
            if (index > 0) {
                tmpMsg = tmpMsg.substring(0, index);
            }
        }

        DefaultLogger.logW("["+this.integrationserviceId+"] log deferred error " + startSeq + " " + e.getMessage());
        // Only a DeferredException carries an error code; other exceptions leave whatever code the
        // record already held.
        if (e instanceof DeferredException) {
            error.setErrorCode(((DeferredException) e).getErrorCode() + "");
        }

        error.setSerialNumber(startSeq);
        error.setCompleteMessageTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
        error.setErrorContents(tmpMsg);

        // The cause text is the class name plus the first line, for example
        // java.sql.SQLException[table missing].
        Throwable throwCause = Utility.findCause(e);
        if (throwCause != null) {
            newline = "\n";
            tmpMsg = throwCause.getMessage();
            if (tmpMsg != null) {
                index = tmpMsg.indexOf(newline);
                if (index < 0) {
                    newline = "\r";
                    index = tmpMsg.indexOf(newline);
                }
                if (index > 0) {
                    tmpMsg = tmpMsg.substring(0, index);
                }
            }
            error.setErrorDataContent(throwCause.getClass().getName() + "[" + tmpMsg + "]");
        }
        elog_hc.add(error, e);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.logError(LogDeferredError_H, Exception, String)");
        }
    }

    /**
     * Error record stamped with today's date, the given system id, the start time and version 1;
     * logError sets the remaining fields.
     */
    private LogDeferredError_H createErrorRecord(String interfaceId, String appId) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.createErrorRecord(String, String)");
        }

        LogDeferredError_H journal = new LogDeferredError_H();
        journal.setProcessDate(Utility.getFormattedDate("yyyyMMdd", new Date()));
        journal.setAppId(appId);
        journal.setStartMessageTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
        journal.setIntegrationServiceId(interfaceId);
        journal.setVersion(1);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.createErrorRecord(String, String)");
        }
        return journal;
    }

    /**
     * Step record with a new job id from IDGenerator, today's date, the start time and the given
     * step code; callers set the counts and sequence values.
     */
    private LogDeferred_H createLogRecord(String interfaceId, String appId, String stepCode) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.createLogRecord(String, String, String)");
        }

        LogDeferred_H journal = new LogDeferred_H();

        journal.setJobId(String.valueOf(IDGenerator.getNext()));
        journal.setProcessDate(Utility.getFormattedDate("yyyyMMdd", new Date()));
        journal.setAppId(appId);
        journal.setStartTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
		journal.setStepIndex(stepCode);
        journal.setIntegrationServiceId(interfaceId);
        journal.setVersion(1);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.createLogRecord(String, String, String)");
        }

        return journal;
    }

    /**
     * True only when deferred.multisequence.<id>.checkpoint is set to 0; an absent property reads
     * as -1, and every other value gives false.
     */
    private boolean ignoreOrder() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.ignoreOrder()");
        }
        boolean result = false;
        int checkpoint = Common.getPropertyInt("deferred.multisequence." + this.integrationserviceId + ".checkpoint", -1);
        if (checkpoint != -1 && checkpoint == 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("["+this.integrationserviceId+"]" + " rule commit check point is defined and not -1 [" + checkpoint
                        + "]. just commit without checking order");
            }
            result = true;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logN("< DeferredProcessor.ignoreOrder()");
        }
        return result;
    }

    /**
     * Job 동작 등록
     * 
     * @param jobId
     */
    private void registerJob(String jobId) {
        // Adds a fresh JobStatus when the id is not running; when it is, the existing status is
        // marked canceled and kept, and jobStartTime is not reset. Keys are integration service
        // ids, so two jobs of the same service share one entry.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.registerJob(String)");
        }
        Log4Jennifer.INFID(jobId);
        JobStatus status = (JobStatus) currentJobs.get(jobId);
        if (status != null) {
            DefaultLogger.logN("["+this.integrationserviceId+"]"+" already registered");
			// job이 이미 수행되고 있는경우, 기존의 job을 cancel처리한다.
            status.setCanceled(true);
        }
        if (status == null) {
            status = new JobStatus();
            status.setJobId(jobId);
            status.setCanceled(false);
            currentJobs.put(jobId, status);
            DefaultLogger.logN("["+this.integrationserviceId+"] register job " + jobId + " to local cache[" +xid+"]");
            jobStartTime = System.currentTimeMillis();
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.registerJob(String)");
        }
    }

    /**
     * Job 동작 등록 해제
     * 
     * @param jobId
     *            작업이 등록된 job 아이디
     */
    private void clearJob(String jobId) {
        // Removes the entry whatever its canceled flag; removing an id that is not present only
        // logs a warning.
        JobStatus status = (JobStatus) currentJobs.remove(jobId);
        if (status != null) {
            DefaultLogger.logN("["+this.integrationserviceId+"]"+" remove job " + jobId + " from local cache[" +xid+"][" + (System.currentTimeMillis() - jobStartTime) + "ms] "
                            + "currentJobSize : " + currentJobs.size());
        } else {
            DefaultLogger.logW("job " + jobId + " is not registered. currentJobSize : " + currentJobs.size());
        }
    }

    /**
     * Decides whether a range may be committed now: true when ignoreOrder() holds, when template
     * entity 1 is a file service, when the sequence handler reports the sequence as the first, or
     * when the commit table DAO counts more than zero rows for the id and sequence. Otherwise
     * updateCommitTable keeps polling.
     */
    private boolean shouldGo(String interfaceId, String procDate, String splitedEndSequence, boolean withProcDate) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.shouldGo(String, String, String, boolean)");
        }
        boolean result = false;
        if (ignoreOrder()) {
            result = true;
        } else {
            boolean ignoreOrder = false;
            try {
                IntegrationService svc = _manager.getIntegrationService(interfaceId);
                String tmpltId = svc.getServiceTempleteId();

                ServiceTemplete svcTmplt = _manager.getServiceTemplete(tmpltId);
                ServiceEntity[] se = svcTmplt.getServices();
                // A failed rule lookup is logged, and the check continues as for a target that is
                // not a file.
                String serviceId = se[1].getServiceId();
                Service service = _manager.getService(serviceId);
                int targetType = service.getServiceType();
                if (targetType == 2) {
                    ignoreOrder = true;
                }
            } catch (Exception e) {
                DefaultLogger.logE(e, "failed to check target service type");
            }
            if (ignoreOrder) {
                DefaultLogger.logN("["+this.integrationserviceId+"]"+"target service type is file. ignore order for transfer");
                result = true;
            } else {
                // The handler class comes from deferred.multisequence.handler and is loaded on
                // every call, so on every poll; a load failure falls back to
                // DefaultSequenceHandler.
                String handlerClass = Common.getProperty("deferred.multisequence.handler", "com.galtetia.deferred.process.DefaultSequenceHandler");
                MultiSequenceHandler handler = null;
                try {
                    DefaultLogger.logN("["+this.integrationserviceId+"]"+"load multi sequence handler class " + handlerClass);
                    handler = (MultiSequenceHandler) Class.forName(handlerClass).newInstance();
                } catch (Exception e) {
                    DefaultLogger.logE(e, "failed to load MultiSequenceHandler");
                    DefaultLogger.logW("use default handler");
                    handler = new DefaultSequenceHandler();
                }
                // String.valueOf turns a null sequence into the text null before it reaches the
                // handler.
                boolean check = handler.isFirst(String.valueOf(splitedEndSequence));
                if (check) {
                    result = true;
                } else {
                    COMMITTBL_H cTbl = new COMMITTBL_H();
                    if (withProcDate) {
                        cTbl.setProcDate(procDate);
                    }
                    cTbl.setServiceId(interfaceId);
                    cTbl.setEndSequence(splitedEndSequence);
                    CommitTableDao cDao = new CommitTableDao();
                    if (withProcDate) {
                        int count = cDao.countUnfinished(interfaceId, splitedEndSequence);
                        if (count > 0) {
                            DefaultLogger.logN("[" + this.integrationserviceId + "]previous unit is finished.[" + splitedEndSequence + "]");
                            result = true;
                        }
                    } else {
                        int count = cDao.countUnfinished(interfaceId, splitedEndSequence);
                        if (count > 0) {
                            DefaultLogger.logN("["+this.integrationserviceId+"]"+"previous unit is finished.["+ splitedEndSequence +"]");
                            result = true;
                        }
                    }
                }
            }
        }
        if (!result && DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["+this.integrationserviceId+"]"+ " previous unit was not processed until now.["+splitedEndSequence+"]");
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.shouldGo(String, String, String, boolean) - " + result);
        }
        return result;
    }

    /**
     * Looks up the commit table row for the current id, date and range; any row found counts as
     * already processed.
     */
    private boolean alreadyProcessed(String procDate, String startSequence, String endSequence) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.alreadyProcessed(String, String, String)");
        }
        boolean result = false;
        CommitTableDao commitTbl = new CommitTableDao();
        COMMITTBL_H param = new COMMITTBL_H();
        param.setProcDate(procDate);
        param.setStartSequence(startSequence);
        param.setServiceId(this.integrationserviceId);
        param.setEndSequence(endSequence);

        COMMITTBL_H finded = commitTbl.findIncomplete(param);
        if (finded != null) {
            DefaultLogger.logN("["+this.integrationserviceId+"]current unit is already processed. skip current unit - " + startSequence + "-" + endSequence);
            result = true;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.alreadyProcessed(String, String, String)");
        }
        return result;
    }

    private int getFetchSize(String sStartSequence, String sEndSequence) {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.getFetchSize(String, String)");
        }

        int result = -1;
        if (sEndSequence == null) 
            return result;
        try {
            long startSequence = Long.parseLong(sStartSequence);
            long endSequence = Long.parseLong(sEndSequence);
            // The long difference is cast to int, so a difference beyond the int range wraps.
            result = (int) (endSequence - startSequence);
        } catch(Exception e) {
            DefaultLogger.logE("["+this.integrationserviceId+"] failed to get fetch size from start["+ sStartSequence +"]["+sEndSequence+"] value");
            result = -1;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.ignoreOrder()");
        }
        return result;
    }

    /**
     * Runs a post task list in order with the shared extra parameters. Type 0 runs SQL, 1 a stored
     * procedure, 2 writes and sends a file, 3 sends a message to a socket service on this host, 4
     * runs a telnet command and 5 calls a custom handler; unknown types are logged and skipped.
     * The first exception stops the list and is rethrown as a DeferredException.
     */
    private void processTask(TaskList[] tlist, Hashtable extraParams) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.processTask(TaskList[], Hashtable)");
        }

        try {
            String jobId = this.integrationserviceId;
            
            System.currentTimeMillis();
            long eTask = 0;
            long sTime = 0;
            long eTime = 0;
            for (int i = 0; i < tlist.length; i++) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] process task[" + tlist[i].getName() + "]");
                }
                long sTask = System.currentTimeMillis();
                switch (tlist[i].getTaskType()) {
                case 0:
                case 1: {
                    processTableTask(jobId, tlist[i], extraParams, sTime, eTime);
                    break;
                }
                case 2: {
                    processFileTask(jobId, tlist[i], extraParams, sTime, eTime);
                    break;
                }
                case 3: {
                    processServiceTask(jobId, tlist[i], extraParams, sTime, eTime);
                    break;
                }
                case 4: {
                    processTelnetTask(jobId, tlist[i], extraParams, sTime, eTime);
                    break;
                }
                case 5: {
                    processCustomTask(jobId, tlist[i], extraParams, sTime, eTime);
                    break;
                }
                default:
                    DefaultLogger.logE("task type is unknown[" + tlist[i].getTaskType() + "]");
                }
                // Each task gets the start and end time of the task before it; the first task gets
                // 0 for both.
                sTime = sTask;
                eTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to execute task");
            if (e instanceof DeferredException) {
                throw ((DeferredException) e);
            }
            throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, "failed to process task " + e.getMessage(), e);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.processTask(TaskList[], Hashtable)");
        }
    }

    /**
     * A handler, when named, rewrites the raw task text before any marker is replaced; type 1 then
     * runs as a stored procedure and type 0 as plain SQL on the system of the task.
     */
    private void processTableTask(String interfaceId, TaskList task, Hashtable param, long sTime, long eTime) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.processTableTask(String, TaskList, Hashtable, long, long)");
        }
        String tempSql = task.getData();
        MessageHandler handler = null;
        try {
            if (task.getHandlerName() != null && task.getHandlerName().trim().length() > 0) {
                handler = (MessageHandler) ISMClassLoader.newInstance(task.getHandlerName());
                handler.setParameters(param);
                handler.setJobId(this.integrationserviceId);
                handler.setData(tempSql.getBytes());
                tempSql = new String(handler.getMessage());
            }
        } catch (Exception e) {
            throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_FAIL,
                    task.getName(), task.getSequence() + "", task.getTaskType() + ""), e);
        }

        // convert works on the handler output, so markers produced by the handler are replaced
        // too.
        String sql = convert(param, tempSql, sTime, eTime);
        DefaultLogger.logN("["+this.integrationserviceId+"] converted[" + tempSql + " -> " + sql + "]");

        TaskInfo info = new TaskInfo(task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
        info.setSQL(sql);
        if (task.getTaskType() == 1) {
            SPTaskAction action = new SPTaskAction();
            action.init(interfaceId, projectName, task.getSystemId());
            action.execute(sql);
        } else {
            DBTaskAction action = new DBTaskAction();
            action.init(interfaceId, projectName, task.getSystemId());
            action.execute(sql);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.processTableTask(String, TaskList, Hashtable, long, long)");
        }
    }
    /**
     * Writes the converted task text plus a newline to a temporary file in a new directory under
     * the fetch path and sends it to the target file of the task through FileTaskAction. Markers
     * are replaced before the handler runs here, the reverse of the table task.
     */
    private void processFileTask(String interfaceId, TaskList task, Hashtable param, long sTime, long eTime) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.processFileTask(String, TaskList, Hashtable, long, long)");
        }

        String tempSql = convert(param, task.getData(), sTime, eTime);
        tempSql = tempSql + "\n";
        MessageHandler handler = null;
        String timeStamp = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
        // The directory is built from the fetch path, a timestamp and the service id, so each call
        // gets its own directory.
        String localfilePath = PathUtil.makeSaveDirectory(Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH)), timeStamp, this.integrationserviceId);

        // For service IF01 and task sequence 2 the file is IF01.task.2; FileTaskAction receives
        // this bare name, not the full path.
        String taskFileName = this.integrationserviceId + ".task." + task.getSequence();
        DefaultLogger.logN("["+this.integrationserviceId+"]" + "create Temp File Task[" + task.getName() + "] - " + localfilePath + "/" + taskFileName);

        String tempFileName = localfilePath + "/" + taskFileName;
        BufferedOutputStream fos = null;
        try {
            if (task.getHandlerName() != null) {
                handler = (MessageHandler) ISMClassLoader.newInstance(task.getHandlerName());
                handler.setParameters(param);
                handler.setJobId(this.integrationserviceId);
                handler.setData(tempSql.getBytes());
                tempSql = new String(handler.getMessage());
            }
            fos = new BufferedOutputStream(new FileOutputStream(tempFileName));
            fos.write(tempSql.getBytes());
            fos.flush();
        } catch (Exception e) {
            throw new DeferredException(ErrorCode.BAT_TASK_CREATE_TEMP_FILE_FAIL, ErrorMessage.getMessage(ErrorCode.BAT_TASK_CREATE_TEMP_FILE_FAIL,
                    task.getName(), tempFileName), e);
        } finally {
            // A failure to close is ignored, since the write has already succeeded or thrown.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }

        TaskInfo info = new TaskInfo(task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
        info.setLocalFilename(taskFileName);
        info.setTargetFilename(task.getFileName());

        FileTaskAction action = new FileTaskAction();
        action.setSystemId(task.getSystemId());
        action.setProjectName(projectName);
        action.setInterfaceID(interfaceId);
        action.execute(taskFileName, task.getFileName(), interfaceId, interfaceId);

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.processFileTask(String, TaskList, Hashtable, long, long)");
        }
    }
    /**
     * Sends converted task text, optionally rewritten by a handler, to a task service on this host
     * and lets the handler judge the reply. Port, parser and timeout come from per-rule properties
     * when the handler names a rule id; otherwise port 33006 or its property, no parser and
     * timeout 60 are used.
     */
    private void processServiceTask(String interfaceId, TaskList task, Hashtable param, long sTime, long eTime) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.processServiceTask(String, TaskList, Hashtable, long, long)");
        }

        MessageHandler handler = null;
        try {
            String sql = convert(param, task.getData(), sTime, eTime);
            if (sql != null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("["+this.integrationserviceId+"]"+"converted data before handler : [" + sql.getBytes().length + "][" + sql + "]");
            }
            // making content at here
            DefaultLogger.logN("["+this.integrationserviceId+"]" + "create MessageHandler :" + task.getHandlerName());
            byte[] content = null;
            if (task.getHandlerName() != null) {
                handler = (MessageHandler) ISMClassLoader.newInstance(task.getHandlerName());
                handler.setParameters(param);
                handler.setJobId(interfaceId);
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("["+this.integrationserviceId+"] data length before handler : [" + sql.getBytes().length + "]");
                }
                handler.setData(sql.getBytes());
                content = handler.getMessage();
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("["+this.integrationserviceId+"] data length after handler : [" + content.length + "]");
                }
            } else {
                content = sql.getBytes();
            }
            TaskInfo info = new TaskInfo(task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
            info.setMessage(content);

            // The target host is always the local host name.
            String serverIP = InetAddress.getLocalHost().getHostName();
            String serviceId = handler != null ? handler.getRuleId() : null;
            DefaultLogger.logN("["+this.integrationserviceId+"]task online service id [" + serviceId + "]");

            // deferred.custom.taskonline.port sets the default port; a per-rule
            // deferred.custom.taskonline.<ruleId>.port replaces it, and a non-numeric per-rule
            // value falls back to 33006 rather than to the default property.
            int servicePort = Integer.parseInt(Common.getProperty("deferred.custom.taskonline.port", "33006"));
            DefaultLogger.logN("["+this.integrationserviceId+"]default service port is set to " + servicePort);

            String parserClass = null;
            int timeout = 60;
            // Only a handler can name a rule id, so without one none of the per-rule properties
            // are read.
            if (serviceId != null) {
                // Service Port를 각각의 서비스ID에 대해 지정한다고 가정함
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("["+this.integrationserviceId+"] check property : " + "deferred.custom.taskonline." + serviceId
                            + ".port");
                }
                String tmpPort = Common.getProperty("deferred.custom.taskonline." + serviceId + ".port");
                if (tmpPort != null) {
                    try {
                        servicePort = Integer.parseInt(tmpPort);
                    } catch (NumberFormatException e) {
                        DefaultLogger.logW("["+this.integrationserviceId+"]" + "Fail to parse port Number. use default port " + 33006);
                        servicePort = 33006;
                    }
                } else {
                    DefaultLogger.logN("["+this.integrationserviceId+"] port is not specified for the rule id " + serviceId + ". use default port " + servicePort);
                }
                DefaultLogger.logN("["+this.integrationserviceId+"] service port for " + serviceId + " is set to " + servicePort);
                parserClass = Common.getProperty("deferred.custom.taskonline." + serviceId + ".parser");
                // The timeout is the sum of the target system timeouts of the rule, or 60 when
                // that sum is zero or negative.
                timeout = getServiceTaskTimeout(serviceId);
                if (timeout <= 0) {
                    timeout = 60;
                    DefaultLogger.logN("["+this.integrationserviceId+"]timeout is not set. set timeout value to default " + 60 + " seconds");
                }
            }

            DefaultLogger.logN("["+this.integrationserviceId+"] send service request to [" + serverIP + ":" + servicePort + "] with timeout " + timeout);
            // The client is closed even when connect or the request fails.
            TaskSocketClient client = new TaskSocketClient(serverIP, servicePort, timeout);
            client.initParser(parserClass);
            byte[] result;
            try {
                client.connect();
                result = client.request(content);
            } finally {
                client.close();
            }
            DefaultLogger.logN("["+this.integrationserviceId+"] received return [" + new String(result) + "]");
            // Without a handler any reply is accepted; with one, a failure becomes a
            // DeferredException with the error code of the handler.
            if (handler != null) {
                // 수신 메시지를 handler 로 처리
				handler.setMessage(result);
                if (!handler.isSuccess()) {
                    int errorCode = handler.getErrorCode();
                    throw new DeferredException(errorCode);
                }
            }
        } catch (DeferredException dex) {
            // A DeferredException passes unchanged, another ISMException keeps its code, and
            // anything else becomes JOB_PROC_TASK_SERVICE_FAIL.
            throw dex;
        } catch (ISMException ex) {
            throw new DeferredException(ex.getErrorCode(), ex.toString(), ex);
        } catch (Exception e) {
            throw new DeferredException(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL,
                    task.getName(), task.getSequence() + "", task.getTaskType() + ""), e);
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.processServiceTask(String, TaskList, Hashtable, long, long)");
        }
    }
    /**
     * Builds a telnet command from the converted task text, optionally rewritten by a handler,
     * parses it with the system id of the task and executes it.
     */
    private void processTelnetTask(String interfaceId, TaskList task, Hashtable param, long sTime, long eTime) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.processTelnetTask(String, TaskList, Hashtable, long, long)");
        }

        String sql = convert(param, task.getData(), sTime, eTime);
        String command = sql;
        MessageHandler handler = null;
        try {
            DefaultLogger.logN("["+this.integrationserviceId+"]" + "create MessageHandler :" + task.getHandlerName());

            if (task.getHandlerName() != null) {
                handler = (MessageHandler) ISMClassLoader.newInstance(task.getHandlerName());
                handler.setParameters(param);
                handler.setJobId(interfaceId);
                handler.setData(command.getBytes());
                command = new String(handler.getMessage());
            }
        } catch (DeferredException dex) {
            throw dex;
        } catch (ISMException ex) {
            throw new DeferredException(ex.getErrorCode(), ex.toString(), ex);
        } catch (Exception e) {
            throw new DeferredException(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_SERVICE_FAIL,
                    task.getName(), task.getSequence() + "", task.getTaskType() + ""), e);
        }
        TaskInfo info = new TaskInfo(task.getName(), task.getTaskType(), task.getSequence(), task.getSystemId());
        info.setMessage(command.getBytes());
        byte[] buff = info.getMessage();
        if (buff == null) {
            throw new DeferredException(ErrorCode.BAT_TASK_COMMON, "no definition for telnet");
        }

        TelnetResultInfo resultInfo = null;
        try {
            TelnetTaskInfo telInfo = TelnetTaskInfo.parseData(buff, task.getSystemId());
            TelnetHandler telnet = new TelnetHandler(this.integrationserviceId, this.integrationserviceId);
            resultInfo = telnet.execute(telInfo);
            // A nonzero exit code alone is not a failure; only a nonzero exit together with an
            // exception fails the task.
            if (resultInfo.exitCode != 0 && resultInfo.exception != null) {
                String msg = resultInfo.exception.getMessage();
                throw new DeferredException(ErrorCode.BAT_TASK_COMMON, msg, resultInfo.exception);
            }
        } catch (Exception e1) {
            if (e1 instanceof DeferredException) {
                throw (DeferredException) e1;
            }
            throw new DeferredException(ErrorCode.BAT_TASK_COMMON, "failed to process telnet task", e1);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.processTelnetTask(String, TaskList, Hashtable, long, long)");
        }
    }

    /**
     * Runs a required custom handler on the raw task text; unlike the other task types no marker
     * is replaced, and the handler gets the extra parameters instead.
     */
    private void processCustomTask(String interfaceId, TaskList task, Hashtable param, long sTime, long eTime) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.processCustomTask(String, TaskList, Hashtable, long, long)");
        }

        String sql = task.getData();

        CustomTaskHandler handler = null;

        try {
            if (task.getHandlerName() == null) {
                throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL, "Custom handler not specified");
            }

            handler = (CustomTaskHandler) ISMClassLoader.newInstance(task.getHandlerName());
            handler.setParameters(param);
            handler.setJobId(this.integrationserviceId);
            handler.setSystemId(task.getSystemId());
            handler.setData(sql);

            handler.process();

            if (!handler.isSuccess()) {
                throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL, "Custom handler returned as failure");
            }

        } catch (Exception e) {
            // Every failure, including the two DeferredExceptions above, is wrapped into
            // JOB_PROC_TASK_FAIL with the task name, sequence and type.
            throw new DeferredException(ErrorCode.JOB_PROC_TASK_FAIL, ErrorMessage.getMessage(ErrorCode.JOB_PROC_TASK_FAIL,
                    task.getName(), task.getSequence() + "", task.getTaskType() + ""), e);
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.processCustomTask(String, TaskList, Hashtable, long, long)");
        }
    }

    /**
     * Runs the commit_tbl update with the same reordering as updateCommitTable, but only when the
     * exception is a duplicate key; otherwise it does nothing.
     */
    private void existsThenUpdate(DBTargetAction impl, Object[] params, SQLException sex) throws Exception {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.existsThenUpdate(DBTargetAction, Object[], SQLException)");
        }
        if (Utility.isSQLDuplicated(sex)) {
            String sql = "update commit_tbl set endsequence = ?, realcount = ?, lastupdated = ?, sourcetable = ?, targettable = ?, targetfile = ?, rstartsequence = ?, rendsequence = ?, iscompleted = ? where serviceId = ? and procdate = ? and startsequence = ?";

            Object[] params1 = new Object[3];
            System.arraycopy(params, 0, params1, 0, 3);
            Object[] params2 = new Object[12];
            System.arraycopy(params, 3, params2, 0, 9);
            System.arraycopy(params1, 0, params2, 9, 3);
            impl.getResults(sql, params2);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.existsThenUpdate(DBTargetAction, Object[], SQLException)");
        }
    }

    /**
     * True when deferred.custom.<id>.transformer is set to a non-blank value for the current
     * integrationserviceId.
     */
    private boolean useCustomTransformer() {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> DeferredProcessor.useCustomTransformer()");
        }

        String trans = Common.getProperty("deferred.custom." + this.integrationserviceId + ".transformer");
        boolean result = false;
        if (trans != null && trans.trim().length() > 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("Custom transformer is defined for this interface " + trans);
            }
            result = true;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferredProcessor.useCustomTransformer()");
        }
        return result;
    }

    /**
     * Deletes each listed file that exists; a null array and missing files are skipped, and the
     * result of delete is not checked.
     */
    private void removeTempFiles(String[] tempFiles) {

        for (int i = 0; tempFiles != null && i < tempFiles.length; i++) {
            File file = new File(tempFiles[i]);
            if (file.exists()) {
                DefaultLogger.logN("["+this.integrationserviceId+"]" + " delete temporary file - " + tempFiles[i]);
                file.delete();
            }
        }
    }
}
