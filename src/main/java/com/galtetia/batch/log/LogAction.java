/*
 * Records one batch job run as BatchJobLog and BatchDetailLog records handed to
 * BatchLogger.logToDB, and appends exception stack traces to a file per job. A static block runs
 * once per class load: it resolves the host name and loads localized message strings that every
 * instance shares. An instance is bound to one job ID, integration service and project. Callers
 * report start, total count, completion, close and per-thread details, and each of these calls
 * builds a fresh record keyed by the service id and job ID. The two-argument logStart resolves the
 * target system through the project's rule cache and may replace the held integration service with
 * a refreshed one, which later calls then use.
 */
package com.galtetia.batch.log;

import com.galtetia.agent.batch.lang.Log;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.log.entity.batch.BatchDetailLog;
import com.galtetia.log.entity.batch.BatchJobLog;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 배치 수행을 위한 Logger 이다. 처리된 데이터 정보를 DB에 저장한다.
 *
 */
public class LogAction {
	
	// 각 언어별 프로퍼티
	public static String DATA_UPDATE_STRING;
	/**
	 * Public mutable statics filled by loadResource when the class is initialized; they hold the
	 * bundle texts for the chosen language.
	 */
	public static String DATA_UPDATE_REQUEST_STRING;
	public static String DATA_COLLECT_STRING;
	public static String DATA_COLLECT_REQUEST_STRING;
	public static String DATA_COUNT_STRING;
	public static String DATA_COUNT_REQUEST_STRING;
	public static String RULE_CHECK_STRING;
	public static String JOB_REQUEST_STRING;
	public static String JOB_START_STRING;
	public static String PRE_START_STRING;
	public static String POST_START_STRING;
	public static String PRE_FINISH_STRING;
	public static String POST_FINISH_STRING;
	public static String JOB_FINISH_STRING;
	
	public static String DATA_DIRECT_STRING;
	public static String SENT_FILE_JOB_STRING;

	/**
	 * Resolved once in the static block and stamped as serverName on every start record.
	 */
	private static String hostname;
	
	/**
	 * 생성자.
	 * @param jobID　Job ID
	 * @param _is インテグレーションサービス
	 * @param projectName　プロジェクト名
	 */
	public LogAction(String jobID, IntegrationService _is, String projectName) {
		// Field initializers, including the shared BatchLogger lookup, run before these
		// assignments; ruleCacheManager stays null until the two-argument logStart needs it.
		_jobID = jobID;
		integrationService = _is;
		_projectName = projectName;
	}
	
	static {
		// hostname is set before loadResource runs, and neither is repeated, so the message
		// strings stay fixed for the life of the class.
		hostname = Utility.getHostName();
		loadResource();
	}
	
	private static void loadResource() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.loadResource()");
		}

		// The property must be present, because equalsIgnoreCase below is called on it; a null
		// value throws during class initialization.
		String language = Common.getProperty("common.language");
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(" language = " + language);
		}

		Locale locale;
		// Only "ko" selects Korean; "en" and every other value fall back to English.
		if (language.equalsIgnoreCase("ko")) {
			locale = Locale.KOREAN;
		} else if (language.equalsIgnoreCase("en")) {
			locale = Locale.ENGLISH;
		} else {
			locale = Locale.ENGLISH;
		}
		
		// The bundle base name is the Log class name; a key missing from the bundle makes
		// getString throw MissingResourceException and class initialization fails.
		ResourceBundle rb = ResourceBundle.getBundle(Log.class.getName(), locale);
		
		PRE_START_STRING 			= rb.getString("pre_start");
		POST_START_STRING 			= rb.getString("post_start");
		PRE_FINISH_STRING 			= rb.getString("pre_finish");
		POST_FINISH_STRING 			= rb.getString("post_finish");
		JOB_START_STRING 			= rb.getString("job_start");
		JOB_REQUEST_STRING 			= rb.getString("job_request");
		RULE_CHECK_STRING 			= rb.getString("rule_check");
		DATA_COUNT_REQUEST_STRING	= rb.getString("data_count_request");
		DATA_COUNT_STRING 			= rb.getString("data_count");
		DATA_COLLECT_REQUEST_STRING	= rb.getString("data_collect_request");
		DATA_COLLECT_STRING 		= rb.getString("data_collect");
		DATA_UPDATE_REQUEST_STRING	= rb.getString("data_update_request");
		DATA_UPDATE_STRING 			= rb.getString("data_update");
		JOB_FINISH_STRING		 	= rb.getString("job_finish");
		
		DATA_DIRECT_STRING			= rb.getString("data_direct");
		SENT_FILE_JOB_STRING		= rb.getString("sentfile_job");

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.loadResource()");
		}
	}
	
	// サービス定義情報
	private IntegrationService integrationService = null;
	// ジョブID
	private String _jobID = null;
	// プロジェクト名
	private String _projectName;
	private RuleCacheManager ruleCacheManager = null;
	
	/**
	 * Singleton from getInstance; every record this class builds is passed to its logToDB.
	 */
	private BatchLogger logger = BatchLogger.getInstance();

	/**
	 * バッチを起動するためのロギングを開始する。
	 * ・インテグレーションサービスごとのデータ：SN_BATCH_JOB_LOG
	 */
	public void logStart()
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.logStart()");
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("log job start");
		}
		
		// log data
		BatchJobLog logData = new BatchJobLog();
		Date date = new Date();
		// eventType numbers the record kind: 0 start, 1 retry start, 2 total count, 3/4 finish (4 retry),
		// 5/6 close; BatchLogger inserts on 0 and updates the row of the same batchId otherwise.
		logData.eventType = 0;
		logData.processDate = Utility.getFormattedDate("yyyyMMdd", date);
		logData.integrationServiceId = integrationService.getId(); // is_id
		logData.batchId = this._jobID;
		// No template lookup happens here, so processSequence -1, appId "unknown" and batchType
		// "U" mark a start whose target system and service type were not resolved, unlike the
		// overload below, which sets "D" or "F".
		logData.processSequence = -1;
		logData.appId = "unknown";
		logData.startTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date); // start_time
		logData.serverName = hostname;
		logData.batchType = "U";
		logger.logToDB(logData);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.logStart()");
		}
	}
	
	/**
	 * バッチを起動するためのロギングを開始する。
	 * ・インテグレーションサービスごとのデータ：SN_BATCH_JOB_LOG
	 * @param isSub 終了ログか否か。
	 * @param serviceType サービスタイプ
	 */
	public void logStart(boolean isSub, int serviceType)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.logStart(boolean, int)");
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("log job start");
		}

		// gets target system id
		String target_system_id = null;
		String serviceTempleteId = integrationService.getServiceTempleteId();
		// get source system id
		int trackidx = -1;
		ServiceTemplete st;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("service template id for job " + integrationService.getId() + " is " + serviceTempleteId);
		}
		try {
			if (ruleCacheManager == null) {
				// Created lazily and kept for later calls on this instance.
				ruleCacheManager = RuleCacheManager.getInstance(_projectName);
			}
			// A null or whitespace-only template id triggers a rule refresh, and the refreshed
			// IntegrationService replaces the field, so every later call on this instance uses it.
			if ((serviceTempleteId == null) || (serviceTempleteId.trim().length() <= 0)) {
				// SERVICE_TEMPLETE_ID 값이 없다면 규칙을 reload 한다.
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("service template id for job " + integrationService.getId() + " is null. refresh rule ");
				}
				integrationService = (IntegrationService) ruleCacheManager.refreshIntegrationService(integrationService.getId());
				serviceTempleteId = integrationService.getServiceTempleteId();
			}
			// A RuleInterfaceException from the refresh or from this lookup is caught below and
			// leaves st null.
			st = ruleCacheManager.getServiceTemplete(serviceTempleteId);
		} catch (RuleInterfaceException rie) {
			DefaultLogger.logE(rie, "failed to find service template[" + serviceTempleteId + "]");
			st = null;
		}
		if (st != null) {
				ServiceEntity sme[] = null;
				ServiceRoute sr[] = null;
				if (st.getServices() != null) {
					sme = st.getServices();
				}
				if (sme != null) {
					// Only the first service and its first route are examined; later entries never
					// affect the target index.
					if (sme[0]!=null) {
						sr = sme[0].getServiceRoutes();
					} else {
						sr = null;
					}
				}
				if (sr != null) {
					if (sr[0]!=null) {
						// The target index both selects the system id and is stored as
						// processSequence; for example, index 1 gives appId = getSystemIds()[1]
						// and processSequence 1.
						trackidx = sr[0].getTargetServiceIndex();
					}
				}
		}
		// trackidx stays -1 when the template, its first service or its first route is missing or
		// lookup failed, so the target system is then recorded as "unknown".
		target_system_id = (trackidx < 0) ? "unknown" : integrationService.getSystemIds()[trackidx];
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("source system id for job " + integrationService.getId() + " is " + target_system_id);
		}
		
		// log job start or finish
		Date date = new Date();
		BatchJobLog logData = new BatchJobLog();

		// The retry record carries only eventType 1, retryStartTime and the keys, but the template
		// lookup above still runs first and can throw before it is written.
		if (isSub) { // is retry start log
			logData.eventType = 1;
			logData.retryStartTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date);
			logData.integrationServiceId = integrationService.getId(); // is_id
			logData.batchId = this._jobID;
		} else { // is start log
			logData.eventType = 0;
			logData.processDate = Utility.getFormattedDate("yyyyMMdd", date);
			logData.integrationServiceId = integrationService.getId(); // is_id
			logData.batchId = this._jobID;
			logData.processSequence = trackidx;
			logData.appId = target_system_id;
			logData.startTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date); // start_time
			logData.serverName = hostname;
			// serviceType 1 yields "D"; any other value, such as 0 or 2, yields "F".
			logData.batchType = getServiceType(serviceType);
		}
		logger.logToDB(logData);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.logStart(boolean, int)");
		}
	}

	/**
	 * バッチのトータル件数をロギングする。
	 * ・インテグレーションサービスごとデータ: SN_BATCH_JOB_LOG
	 * @param l トータル件数。
	 */
	public void logTotalCount(long l)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.logTotalCount(long)");
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("log total count - " + l);
		}
		
		// log data
		BatchJobLog logData = new BatchJobLog();
		// Only the count and the two keys are set; the row that gets updated must already exist
		// from a start record with the same batchId.
		logData.eventType = 2;
		logData.count = l;
		logData.integrationServiceId = integrationService.getId(); // is_id
		logData.batchId = this._jobID;
		logger.logToDB(logData);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.logTotalCount(long)");
		}
	}

	/**
	 * バッチ処理の結果をロギングする。
	 * ・インテグレーションサービスごとデータ: SN_BATCH_JOB_LOG
	 * @param end 成功か否か。
	 * @param success 成功件数。
	 * @param fail 失敗件数。
	 * @param sequence 最終シーケンス。
	 * @param moreInfo 詳細情報。
	 * @param errorCode エラーコード。
	 * @param errorDetail 失敗の理由、及びジョブで集めたデータのレイアウト。
	 * @param errorShortMessage エラーの簡略説明。
	 * @param exitCode ジョブでの動作状態。
	 */
	public void logComplete(boolean end,
			long success,
			long fail,
			String sequence,
			String moreInfo,
			String errorCode,
			String errorDetail,
			String errorShortMessage,
			int exitCode)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.logComplete(boolean, long, long, String, String, String, String, String, int)");
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("log complete");
		}
		
		int len = 300;
		// remove the last comma in error codes
		if (errorCode.endsWith(",")) {
			errorCode = errorCode.substring(0, errorCode.length() - 1);
		}
		// log data
		Date date = new Date();
		BatchJobLog logData = new BatchJobLog();
		// A retry finish writes event 4 and retryEndTime; a normal finish writes event 3 and
		// endTime.
		if (end) { // is retry finish log
			logData.eventType = 4;
			logData.retryEndTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date);
		} else {
			logData.eventType = 3;
			logData.endTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date);
		}
		logData.successCount = success;
		logData.failureCount = fail;
		logData.lastSequence = sequence; // last_sequence
		// The four text arguments are stored in the file name and path columns: moreInfo,
		// errorCode, errorDetail and errorShortMessage go to sendFileName, recvFileName,
		// sendFilePath and recvFilePath. Each is passed through Utility.makeFit with the 300
		// limit.
		logData.sendFileName = Utility.makeFit(moreInfo, len);
		logData.recvFileName = Utility.makeFit(errorCode, len);
		logData.sendFilePath = Utility.makeFit(errorDetail, len);
		logData.recvFilePath = Utility.makeFit(errorShortMessage, len);
		// Only exitCode -1 is recorded as "Y"; any other value, for example 0 or 1, gives "E".
		logData.isJobFinished = (exitCode == -1?"Y":"E");
		logData.integrationServiceId = integrationService.getId(); // is_id
		logData.batchId = this._jobID;
		logger.logToDB(logData);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.logComplete(boolean, long, long, String, String, String, String, String, int)");
		}
	}

	/**
	 * ログ処理を終了する。
	 * ・インテグレーションサービスごとデータ: SN_BATCH_JOB_LOG
	 * @param end 終了か否か。
	 * @param errorMessage エラーメッセージ。
	 * @param errorCode エラーコード。
	 */
	public void logClose(boolean end,
			String errorMessage,
			String errorCode)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.logClose(boolean, String, String)");
		}
		
		// log data
		Date date = new Date();
		String date_format = "yyyyMMddHHmmssSSS";
		BatchJobLog logData = new BatchJobLog();
		if (end) {
			// A retry close writes event 6 and retryEndTime; a job close writes event 5 and
			// endTime.
			logData.eventType = 6;
			logData.retryEndTime = Utility.getFormattedDate(date_format, date);
		} else { // job finish
			logData.eventType = 5;
			logData.endTime = Utility.getFormattedDate(date_format, date);
		}
		// Unlike logComplete, the outcome here comes from the error code string: null, "" or "-1"
		// give "Y", and any other text, e.g. "E01", gives "E".
		logData.isJobFinished = ((errorCode == null || errorCode.equals("") || errorCode.equals("-1"))?"Y":"E");
		logData.integrationServiceId = integrationService.getId(); // is_id
		logData.batchId = this._jobID;
		// Logged at NORMAL level so a job's completion and error code show up without verbose
		// logging.
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("Batch LogAction : completed. [{}][{}] error code [{}]",
					integrationService.getId(), _jobID, errorCode);
		}
		
		logger.logToDB(logData);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.logClose(boolean, String, String)");
		}
	}
	
	/**
	 * スレッドごと実行関連のデータをロギングする。
	 * ・スレッドごと実行関連のデータ：SN_BATCH_DETAIL_LOG
	 * @param thread  　DataActorの名前、またはdataCollectorの名前。
	 * @param parent 　今実行しているクラス名。
	 * @param tkey key value for tracking data.
	 * @param seq 最終シーケンス。
	 * @param success 成功件数。
	 * @param errorCode エラーコード。
	 * @param errorMessage エラーメッセージ。
	 * @param isData データ収集時に0を超える時 true
	 */
	public void logDetail(String thread,
			String parent,
			String tkey,
			int seq,
			int success,
			int errorCode,
			String errorMessage,
			boolean isData)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> LogAction.logDetail(String, String, String, int, int, int, String, boolean)");
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("log detail");
		}
		
		Date date = new Date();
		BatchDetailLog logData = new BatchDetailLog();
		// Each call builds an independent detail record stamped with the current day and
		// millisecond time.
		logData.processDate = Utility.getFormattedDate("yyyyMMdd",date);
		logData.integrationServiceId = integrationService.getId(); // is_id
		logData.batchId = _jobID;
		// lastSequence is always written as 0 here.
		logData.lastSequence = 0; // last_sequence
		logData.modelComponentName = tkey;
		logData.batchRprocNumber = success;
		logData.appId = thread;
		logData.modelProcessContent = parent;
		logData.processMessageTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date);
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("log detail error code = [" + errorCode + "]");
		}
		// Only positive codes count as errors: 5 gives "E", while 0 and negatives such as -1 give
		// "S"; the numeric code is also stored as text.
		logData.resultCode = ((errorCode > 0)?"E":"S");
		logData.errorCode = String.valueOf(errorCode); // error_code
		logData.errorContents = errorMessage;
		// finalStep is "F" when isData is true and an empty string otherwise.
		logData.finalStep = (isData?"F":"");
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("get batch loggerinstance");
		}
		logger.logToDB(logData);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< LogAction.logDetail(String, String, String, int, int, int, String, boolean)");
		}
	}
	
	/**
	 * 例外のスタックトレースをジョブごとのファイルに出力する。
	 * @param where where information of exception occurred
	 * @param t throwable
	 */
	public void printStackTrace(String where, Throwable t)
	{
		// The feature is off unless the property is true; the warning is logged on every call
		// while it stays off.
		if (!Common.getPropertyBoolean("batch.log.stackTrace.use")) {
			DefaultLogger.logW("batch.log.stackTrace.use false.");
			return;
		}
		if (t == null) {
			DefaultLogger.logW("LogAction.printStackTrace : Throwable is null.");
			return;
		}
		OutputStream os = null;
		String line_separator = Utility.getLineSeparator();
		try {
			// Traces go to a per-day subdirectory "TB" plus yyyyMMdd under the configured
			// location, which defaults to "$ISM_LOG" expanded by Common.replaceEnv, in a file
			// named after the job ID.
			String stackTrace_location = Common.replaceEnv(Common.getProperty("batch.log.stackTrace.path", "$ISM_LOG"));
			String date = Utility.getFormattedDate("yyyyMMdd", new Date());
			File f = new File(stackTrace_location, "TB" + date);
			// mkdirs creates missing parents; if creation fails, or the path exists but is a file,
			// the method returns without writing.
			if(!f.exists() && !f.mkdirs()) {
				DefaultLogger.logE("failed create stack trace directory : " + stackTrace_location);
				return;
			}
			if (!f.isDirectory()) {
				DefaultLogger.logE("stack trace path[{}] is not directory.", f.getAbsolutePath());
				return;
			}
			int maxCount; // for "....."
			// The default -1, or any value of 0 or less, means every frame is written. With
			// maxCount 3, frames at count 0 to 3 (four frames) are written, and "....." replaces
			// the fifth and later frames.
			maxCount = Common.getPropertyInt("batch.log.stackTrace.maxCount", -1);

			// Opened in append mode, so every trace for the same job on the same day accumulates
			// in one file.
			os = new BufferedOutputStream(new FileOutputStream(new File(f, _jobID), true));
			StringBuilder sb = new StringBuilder();
			sb.append(Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
			sb.append(" ----------------------------------------------------").append(line_separator);
			// Without a location, the class name and message share one line; with one, the
			// location follows the class name and the message gets its own line.
			if (where == null) {
				sb.append(t.getClass().getName()).append(" : ").append(t.getMessage()).append(line_separator);
			} else {
				sb.append(t.getClass().getName()).append(" : ").append(where).append(line_separator);
				sb.append(t.getMessage()).append(line_separator);
			}
			StackTraceElement[] ste = t.getStackTrace();
			int count = 0;
			for (StackTraceElement ele : ste) {
				if ((maxCount > 0) && (count > maxCount)) {
					sb.append("  .....").append(line_separator);
					break;
				}
				sb.append("  ").append(ele.toString()).append(line_separator);
				count++;
			}
			// write
			String encode = Common.getProperty("batch.log.stackTrace.encoding");
			byte[] b;
			// A blank encoding property uses the platform default charset; an unknown charset name
			// throws UnsupportedEncodingException, which the catch below logs.
			if (encode == null || encode.length() == 0) {
				b = sb.toString().getBytes();
			} else {
				b = sb.toString().getBytes(encode);
			}
			
			os.write(b);
			os.flush();
			// Clearing the builder lets each cause block below be encoded and written on its own.
			sb.setLength(0);
			
			// Caused by
			Throwable ex = t.getCause();
			// Walks the cause chain to its end; each cause gets a "Caused by" header and the same
			// frame limit as the top throwable.
			while (ex != null) {
				sb.append("Caused by ").append(ex.getClass().getName()).append(" : ").append(ex.getMessage()).append(line_separator);
				ste = ex.getStackTrace();
				count = 0;
				for (StackTraceElement ele : ste) {
					if ((maxCount > 0) && (count > maxCount)) {
						sb.append("  .....").append(line_separator);
						break;
					}
					sb.append("  ").append(ele.toString()).append(line_separator);
					count++;
				}
				
				// write
				if (encode == null || encode.length() == 0) {
					b = sb.toString().getBytes();
				} else {
					b = sb.toString().getBytes(encode);
				}
				os.write(b);
				os.flush();
				sb.setLength(0);
				
				// next
				ex = ex.getCause();
			}
		} catch(Exception e) {
			// Any failure is logged and not rethrown, so blocks written before it stay in the
			// file.
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			// Flush and close errors are ignored so cleanup never throws out of this method.
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch(Exception ignore) { }
			}
		}
	}
	
	/**
	 * Maps the numeric service type to the one-letter batchType: 1 becomes "D" and every other
	 * value becomes "F".
	 */
	private String getServiceType(int serviceType)
	{
		String st = null;
		switch(serviceType) {
		case 1:
			st = "D";
			break;
		default:
			st = "F";
			break;
		}
		return st;
	}
}
