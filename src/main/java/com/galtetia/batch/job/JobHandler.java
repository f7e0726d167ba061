/*
 * Takes batch-agent requests, either already decoded or cut out of a byte frame, and sends each
 * one by its method code to a handler. The handlers create or reuse job IDs, start jobs, report
 * status, cancel jobs and record results. Job state is kept in three places: the job-ID management
 * record read and written through BatchLogger, the running-job and result caches in JobManager,
 * and the LogBatch rows. Rule definitions come from a RuleCacheManager that is fetched on first
 * use and kept in mgr. Callers normally go CreateID, then ProcessJob, then SetResult or GetResult.
 * Any exception thrown while dispatching becomes an error code and message on the same request
 * object, and makeReturn frames that object as the reply.
 */
package com.galtetia.batch.job;

import com.galtetia.agent.batch.BatchRequest;
import com.galtetia.agent.batch.FTPInfo;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.log.BatchLogger;
import com.galtetia.batch.log.LogAction;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.log.batch.db.LogBatchDao;
import com.galtetia.log.batch.db.LogBatchDetailDao;
import com.galtetia.log.entity.batch.JobParameterRecord;
import com.galtetia.log.entity.batch.LogBatchDetail_H;
import com.galtetia.log.entity.batch.LogBatch_H;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class JobHandler {

	/**
	 * 요청한 프로젝트 정보
	 */
	private String _projectName = null;
	/**
	 * Size of the reply trailer. It must equal TRAILER_MARKER.length (2), because makeReturn sizes
	 * the buffer with this constant but writes the marker by its own length.
	 */
	final private int ENDCODE_LENGTH = 2;
	/**
	 * Number of leading bytes that getRequest skips in an incoming frame before the serialized
	 * request body starts.
	 */
	final private int HEADER_LENGTH = 320;
	/**
	 * Width in bytes of the length header at the front of each reply built by makeReturn.
	 */
	final private int LENGTH = 8;
	/**
	 * Looked up on first need by getFTPInfo, getFTPInfos, isDirect or handle_ProcessJob, then
	 * reused for the rest of this instance's life.
	 */
	private RuleCacheManager mgr = null;

	/**
	 * Two-byte end marker that makeReturn writes after the serialized body.
	 */
	private final static byte[] TRAILER_MARKER = "ZZ".getBytes();

	/**
	 * Shared by all instances. It counts CreateID calls that pass the run-mode checks, so memory
	 * use can be printed on every hundredth such call.
	 */
	private static AtomicLong createIdCount = new AtomicLong(0);

	/**
	 * 생성자(Default Constructor)
	 */
	public JobHandler() {
	}

	/**
	 * 생성자(Constructor)
	 * @param projectName	Project Name
	 */
	public JobHandler(String projectName) {
		// Stays null when the default constructor is used. handle_ProcessJob passes it to
		// LogAction as the project name.
		_projectName = projectName;
	}

	/**
	 * 요청 정보 실행
	 * @param request		BatchRequest object
	 * @return				BatchRequest object
	 */
	public BatchRequest execute(BatchRequest request) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.execute(byte[])");
		}

		BatchRequest result = null;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("request info remote ip " + request.getRemoteIP() + ", local ip " + request.getLocalIP());
		}

		try {

			int method = request.getMethod();

			switch (method) {

			// Interface Method : CreateID
			case 1:
				result = handle_CreateID(request);
				break;
			// Interface Method : ProcessJob
			case 2:
				result = handle_ProcessJob(request);
				break;
			// Interface Method : GetResult
			case 3:
				result = handle_getResult(request);
				break;
			// Interface Method : Cancel
			case 4:
				result = handle_cancel(request);
				break;
			// Interface Method : SetResult
			case 7:
				result = handle_setResult(request);
				break;
			// Codes 5, 6 and any other unlisted value land here. The exception thrown is caught
			// just below and turned into an error reply, like every other failure.
			default:
				throw new BatchException(ErrorCode.JOB_REQ_UNKNOWN_METHOD, ErrorMessage
						.getMessage(3018, "" + request.getMethod()));
			}
		} catch (Exception ex) {
			// Any failure inside a handler ends here. handleException writes an error code and
			// message into the request instead of letting the exception escape, so the caller
			// always gets a reply object back.
			DefaultLogger.logE(ex, ex.getMessage());
			result = handleException(ex, request);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.execute(byte[])");
		}

		// Every handler returns the request it was given after changing it, so result is always
		// the same object that was passed in.
		return result;

	}

	/**
	 * 요청 정보 실행
	 * @param in	Request byte[]
	 * @return		Request object
	 */
	public BatchRequest execute(byte in[]) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.execute(byte[])");
		}

		// Errors from cutting or decoding the frame happen before the try block in the other
		// execute overload, so they reach this method's caller as exceptions, not as an error
		// reply.
		BatchRequest batchRequest = getRequest(in);

		return execute(batchRequest);
	}

	public BatchRequest handle_getResult(BatchRequest request) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.handle_getResult(BatchRequest)");
		}

		// Both GetResult and SetResult refuse a null or empty job ID with error 3021.
		String jobID = request.getBatchJobID();
		if (jobID == null || jobID.length() == 0) {
			throw new BatchException(ErrorCode.JOB_REQ_NO_JOB_ID, ErrorMessage
					.getMessage(3021));
		}

		BatchLogger logger = BatchLogger.getInstance();
		long start = System.currentTimeMillis();
		JobParameterRecord record = null;

		// A job still running in JobManager is reported as status 1 right away. No error code or
		// message is set, and no record is looked up.
		boolean isRunning = JobManager.checkJobRunning(jobID);
		if (isRunning) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("check [" + jobID + "] status in cache.");
			}

			request.setProcessStatus(1);

		} else {

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("check [" + jobID + "] status in database");
			}

			// first, check cache
			record = JobManager.getJobResultCache(jobID);

			// second, if job is not in cache get job information from database
			if (record == null) {

				// Database fallback, used only when the result cache has no record for the job.
				// The elapsed time is measured from start, which is taken before the running
				// check.
				record = logger.getBTCH_JOB_ID_MNG(jobID);

				long end = System.currentTimeMillis();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("job result check time[" + (end - start) + "]");
				}

				if (record == null) {
					// get job result is called with invalid job id
					throw new BatchException(ErrorCode.JOB_REQ_NO_JOB_INFO, ErrorMessage
							.getMessage(3022, jobID));
				}
			}

			// Turns the record's one-letter status into a process status code. See
			// setJobResultStatus.
			setJobResultStatus(request, jobID, record);

			// The error code is stored as text. Null becomes -1, and "11" becomes 11. Text that is
			// not a number makes parseInt throw, and execute turns that into an error reply with
			// code 3017.
			request.setErrorCode(record.errorCode == null ? -1 : Integer.parseInt(record.errorCode));
			request.setMessage(record.message);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.handle_getResult(BatchRequest)");
		}

		return request;
	}

	/**
	 * 결과 처리
	 * @param request	Batch Request
	 * @return			Result byte[]
	 */
	public byte[] makeReturn(BatchRequest request) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.makeReturn(BatchRequest)");
		}

		// Reply layout: an 8-byte length, then the body, then "ZZ". For a 100-byte body the buffer
		// is 100 + 8 + 2 = 110 bytes.
		byte body[] = Utility.getBytes(request);

		byte ret[] = new byte[body.length + LENGTH + ENDCODE_LENGTH];

		// The length written here counts the whole frame, header included: 100 + 2 + 8 = 110 in
		// the example above.
		byte header[] = Utility.createLengthAsByte(body.length + TRAILER_MARKER.length + LENGTH, LENGTH);
		System.arraycopy(header, 0, ret, 0, LENGTH);

		// Body를 Byte[]에 복사
		System.arraycopy(body, 0, ret, LENGTH, body.length);
		// The marker fills the last two bytes, starting at offset LENGTH + body.length.
		System.arraycopy(TRAILER_MARKER, 0, ret, LENGTH + body.length, TRAILER_MARKER.length);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.makeReturn(BatchRequest)");
		}

		return ret;
	}

	/* private methods */

	/**
	 * Batch 작업 정보 존재 여부 확인
	 * @param request	Batch Request
	 * @return			Batch Job Information
	 * @throws BatchException
	 */
	private JobParameterRecord checkJobInfo(BatchRequest request) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.checkJobInfo(BatchRequest)");
		}

		BatchLogger logger = BatchLogger.getInstance();
		JobParameterRecord record = null;
		// An existing record is searched for only when the caller sent a job ID. Without one, the
		// code below always registers a new job.
		if (request.getBatchJobID() != null) { // 이전 호출 정보 여부 확인 SELECT // BTCH_JOB_ID_MNG
			record = logger.findBTCH_JOB_ID_MNG(request.getBatchJobID());
		}

		// This branch covers both a request with no job ID and a job ID that has no stored record.
		// In the second case the caller's ID is kept as it is.
		if (record == null) { // 작업 정보 없는 경우 작업자 ID 생성 // I/B
			long start = System.currentTimeMillis();

			// eventType is 1 when a job is registered or refreshed. The retry branch below uses 4,
			// and handle_setResult uses 3.
			int action = 1;

			String jobId = null;
			if (request.getBatchJobID() == null) {
				// A new ID is the rule ID, then a 17-digit timestamp down to milliseconds, then
				// the sequence from JobIDController.
				String sequence = JobIDController.getJobSequence();
				String datetime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date());
				jobId = request.getRuleID() + datetime + sequence;
			} else {
				jobId = request.getBatchJobID();
			}

			record = new JobParameterRecord();

			record.eventType = action;
			record.batchAgentId = request.getBatchAgentID();
			record.batchId = jobId;
			// Stored with the same pattern that handle_ProcessJob later parses to work out how old
			// the job is.
			record.batchIdMakeTime = Utility.getFormattedDate("yyyyMMddHHmmssSS", new Date(), 16);
			record.integrationServiceId = request.getRuleID();
			record.sourceFileName = request.getSourceFilename();
			// If the target ends in '/', the file-name part of the source is appended. See
			// compensateTargetFileName.
			record.targetFileName = compensateTargetFileName(request.getSourceFilename(), request.getTargetFilename());
			record.sqlParameter = request.getSQLParameters();
			record.preTaskParameter = request.getPre();
			record.postTaskParameter = request.getPost();

			// On registration the sender IP is filled only from a non-blank local IP. Both update
			// branches below overwrite it unconditionally.
			if (request.getLocalIP() != null && request.getLocalIP().trim().length() > 0) {
				record.senderIp = request.getLocalIP();
			}

			// The creation time is taken from before registration started. handle_ProcessJob later
			// resets it to the current time.
			request.setBatchJobIDCreateDate(start);

			// From here on the request carries the job ID in force, so the caller and later
			// handlers see the generated ID.
			request.setBatchJobID(record.batchId);

			logger.registNewJob(record);

			long end = System.currentTimeMillis();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("register new job elapsed time [" + jobId + "]" + (end - start) + "ms");
			}

		} else { // 작업 정보가 있는 경우 // U/B
			// A job already recorded as successful ("S") cannot be started again. The exception
			// carries JOB_REQ_ALREADY_DONE.
			if ("S".equals(record.isSuccess)) {
				// already finished job
				throw new BatchException(ErrorCode.JOB_REQ_ALREADY_DONE, ErrorMessage.getMessage(
						ErrorCode.JOB_REQ_ALREADY_DONE, request.getBatchJobID()));

			} else if (record.isSuccess == null || record.isSuccess.trim().length() <= 0) {

				// A blank status means the job was registered but never finished. Its parameters
				// are refreshed, and the retry count is left unchanged.
				record.eventType = 1;
				record.sourceFileName = request.getSourceFilename();
				record.targetFileName = compensateTargetFileName(request.getSourceFilename(), request.getTargetFilename());
				record.sqlParameter = request.getSQLParameters();
				record.preTaskParameter = request.getPre();
				record.postTaskParameter = request.getPost();

				record.senderIp = request.getLocalIP();

				logger.logToDB(record);

			} else {

				// Any other status (E, L, C, U and so on) counts as a retry. The status "O" set
				// here is non-blank, so handle_ProcessJob's new-job block is skipped for these
				// records.
				record.retryCount++;
				record.eventType = 4;
				record.sourceFileName = request.getSourceFilename();
				record.targetFileName = request.getTargetFilename();
				record.sqlParameter = request.getSQLParameters();
				record.preTaskParameter = request.getPre();
				record.postTaskParameter = request.getPost();
				record.isSuccess = "O";
				record.senderIp = request.getLocalIP();

				logger.logToDB(record);
			}

		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.checkJobInfo(BatchRequest)");
		}

		// The result is never null: each path either returns a found record, returns a newly built
		// one, or throws.
		return record;

	}

	private String compensateTargetFileName(String sourceFileName, String targetFileName) {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.compensateTargetFileName(String, String)");
		}

		// A null or blank target is returned unchanged. Example: source "/in/a.dat" and target
		// "/out/" give "/out/a.dat". A target without a trailing '/' is kept as sent.
		if (targetFileName != null && targetFileName.trim().length() > 0) {
			String trimmed = targetFileName.trim();
			if (trimmed.endsWith("/")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("target file name ends with directory indicator. add source file name to target file name");
				}

				// If the source has no usable file-name part, the target is left ending in '/'.
				String sourceFileNameOnly = getFileNameOnly(sourceFileName);
				if (sourceFileNameOnly != null && sourceFileNameOnly.trim().length() > 0) {
					targetFileName = targetFileName + sourceFileNameOnly;
				}
			}
		}
			
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.compensateTargetFileName(String, String):" + targetFileName);
		}

		return targetFileName;
	}
	
	private String getDirectoryNameOnly(String target) {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getDirectoryNameOnly(String)");
		}
		
		// Returns the part of the path up to and including its last '/', or "" when the path is
		// null, blank or has no '/'. Example: "/data/out/a.dat" gives "/data/out/", as long as
		// trimPath leaves it unchanged.
		String directory = "";
		
		if (target != null && target.trim().length() > 0) {
			target = Utility.trimPath(target);

			int seperator = target.lastIndexOf('/');

			if (seperator != -1) {
				directory = target.substring(0, seperator + 1);
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getDirectoryNameOnly(String):" + directory);
		}
		
		return directory;
		
	}
	
	private String getFileNameOnly(String target) {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getFileNameOnly(String):" + target);
		}
		
		// Returns the text after the last '/' of the trimmed path. If there is no '/', the input
		// is returned as it was given, not trimmed. A null or blank input gives "".
		String filename = "";
		
		if (target != null && target.trim().length() > 0) {
			String trimmedPath = Utility.trimPath(target);

			int seperator = trimmedPath.lastIndexOf('/');

			if (seperator != -1) {
				filename = trimmedPath.substring(seperator + 1);
			} else {
				filename = target;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getFileNameOnly(String):" + filename);
		}
		
		return filename;
	}

	/**
	 * FTP 정보 조회
	 * @param systemID	System ID
	 * @param service	Service
	 * @param source	Source File
	 * @param target	Target File
	 * @param asSource	As Source Indicate
	 * @param ruleID	Rule ID
	 * @return			FTPInfo
	 * @throws BatchException
	 */
	private FTPInfo getFTPInfo(String systemID, Service service, String source, String target, boolean asSource,
			String ruleID) throws BatchException {

		// Builds one transfer descriptor: the system's applications, the servers resolved to IP
		// addresses, the service's file name, the full path and the permission. asSource decides
		// whether the source or the target name is used.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getFTPInfo(String, service, String, String, boolean, String)");
		}

		FTPInfo info = new FTPInfo();

		try {

			if (mgr == null) {
				mgr = RuleCacheManager.getInstance("");
			}

			// System 정보를 가져옴
			AppSystem system = mgr.getAppSystem(systemID);

			// system 내에 있는 application과 server를 가져옴
			ApplicationInfo applicationInfo[] = system.getAppInfos();
			// These arrays run parallel to applicationInfo: index i of each refers to the same
			// entry.
			Application applications[] = new Application[applicationInfo.length];
			Server servers[] = new Server[applicationInfo.length];

			info.setAppInfos(applicationInfo);
			info.setService(service);

			// System이 여러개의 Application을 가지므로 Application List를 만들고 Server도 가져옴
			// Server는 FTPInfo를 구성할 때 필요함.
			// applicationInfo는 ApplicationID를 가지고 있음으로 Application정보를 가져옴.
			for (int i = 0; i < applicationInfo.length; i++) {
				String appID = applicationInfo[i].getAppId();
				applications[i] = mgr.getApplicatgion(appID);
				String svrId = applicationInfo[i].getSvrId();
				Server server = mgr.getServer(svrId);
				// The server's address field may hold a host name. It is resolved to an IP, and
				// the raw text is kept if resolution fails. A new Server object is built rather
				// than changing the one returned by mgr.
				String hostName = server.getIpAddress();
				String ipaddress = null;
				try {
					InetAddress inetAddress = InetAddress.getByName(hostName);
					if (inetAddress != null) {
						ipaddress = inetAddress.getHostAddress();
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to get host address from host name");
					ipaddress = hostName;
				}
				Server newServer = new Server(server.getId(), server.getName(), ipaddress);
				servers[i] = newServer;
			}

			info.setApps(applications);
			info.setServers(servers);

		} catch (RuleInterfaceException ex) {
			// Rule-lookup failures are wrapped again with their own error code, so the reply
			// reports the rule error itself.
			throw new BatchException(ex.getErrorCode(), ex.getMessage(), ex);
		}

		FileService fileService = service.getFileService();
		// Only services with a file configuration can take part. Anything else fails with
		// RULE_SVCTYPE_UNMATCH.
		if (fileService == null) {
			throw new BatchException(ErrorCode.RULE_SVCTYPE_UNMATCH, ErrorMessage.getMessage(
					ErrorCode.RULE_SVCTYPE_UNMATCH, "source service [" + service.getId()
							+ "] is not file type"));
		}

		String fileName = fileService.getFileName();

		// On the source side, a missing request name falls back to the rule's file name. If both
		// are missing the call fails with error 3005.
		if (asSource) {
			if (source == null) {
				if (fileName != null) {
					source = fileName;
				} else {
					throw new BatchException(ErrorCode.BAT_SOURCE_NO_FILE, ErrorMessage
							.getMessage(3005));
				}

			}

			info.setFname(source);
			
		} else {

			// The target name is chosen in this order: the request's target, then the rule's file
			// name, then the file-name part of the source. Example: with the first two null and
			// source "/in/a.dat", the target becomes "a.dat".
			if (target == null || target.trim().length() <= 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(ruleID + " " + service.getId() +
						" target file name is null. set rule defined target file name");
				}
				target = fileName;
			} 
			
			if (target == null || target.trim().length() <= 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(ruleID + " " + service.getId()
							+ " target file name is null. set source file name");
				}
				target = Utility.getFileNameOnly(source);
			}
			
			info.setFname(target);
		}

		String directory = fileService.getFilePath();

		int permission = fileService.getFilePermission();

		// A name starting with '/' is used as a full path only when batch.file.path.absolute is
		// true. Otherwise the directory is put in front: "/data" and "/x/a.dat" give
		// "/data/x/a.dat". A relative name is joined with exactly one '/': "/data" or "/data/"
		// with "a.dat" both give "/data/a.dat".
		if (asSource) {
			if (source.startsWith("/")) {
				boolean isSpecifiedPath = Common.getPropertyBoolean("batch.file.path.absolute");
				if (isSpecifiedPath) { // full path
					info.setPath(source);
				} else { // relative
					info.setPath(directory + source);
				}
			} else {
				if (directory != null && directory.endsWith("/")) {
					info.setPath(directory + source);
				} else {
					info.setPath(directory + "/" + source);
				}
			}
		} else {
			if (target.startsWith("/")) {
				boolean isSpecifiedPath = Common.getPropertyBoolean("batch.file.path.absolute");
				if (isSpecifiedPath) { // full path
					info.setPath(target);
				} else { // relative
					info.setPath(directory + target);
				}
			} else {
				if (directory.endsWith("/")) {
					info.setPath(directory + target);
				} else {
					info.setPath(directory + "/" + target);
				}
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(ruleID + " " + service.getId() + " ftp file path = " + info.getPath());
		}

		// The permission comes straight from the rule's file service, whichever side is being
		// built.
		info.setPermission(permission);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getFTPInfo(String, service, String, String, boolean, String)");
		}

		return info;
	}

	private FTPInfo[] getFTPInfos(String ruleID, String source, String target) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getFTPInfos(String, String, String)");
		}

		// Builds the source descriptor at index 0 and one target descriptor for each further
		// service in the rule's template. System IDs are matched to services by position, so the
		// rule needs at least as many system IDs as services, and at least one service.
		FTPInfo ftpInfo[] = null;

		try {

			if (mgr == null) {
				mgr = RuleCacheManager.getInstance("");
			}
			
			// SYS_ID 조회
			IntegrationService integrationService = mgr.getIntegrationService(ruleID);
			String systemIDs[] = integrationService.getSystemIds();

			// ServiceID 조회
			String templeteID = integrationService.getServiceTempleteId();
			ServiceTemplete templete = mgr.getServiceTemplete(templeteID);
			ServiceEntity entities[] = templete.getServices();

			ftpInfo = new FTPInfo[entities.length];

			String serviceID = entities[0].getServiceId();
			Service service = mgr.getService(serviceID);
			// Type 2 is the only type accepted as a file service, both here and in the loop below.
			if (service.getServiceType() != 2) {
				throw new BatchException(
						ErrorCode.RULE_SVCTYPE_UNMATCH, 
						ErrorMessage.getMessage(
								ErrorCode.RULE_SVCTYPE_UNMATCH, 
								"source service [" + serviceID + "] is not file type"));
			}
			// With asSource true the target argument is ignored, which is why source is simply
			// passed twice.
			ftpInfo[0] = getFTPInfo(systemIDs[0], service, source, source, true, ruleID);

			// The rule's binary-mode flag is copied onto every descriptor, source and targets
			// alike.
			ftpInfo[0].setBinary(integrationService.getBatchSvc().isBinaryMode());

			for (int i = 1; i < entities.length; i++) {
				serviceID = entities[i].getServiceId();
				service = mgr.getService(serviceID);
				if (service.getServiceType() != 2) {
					throw new BatchException(
							ErrorCode.RULE_SVCTYPE_UNMATCH, 
							ErrorMessage.getMessage(
									ErrorCode.RULE_SVCTYPE_UNMATCH, 
									"[" + i + "]th service is not file type"));
				}
				
				// If the request named no source, each target falls back on the source file name
				// resolved at index 0.
				if (source != null && source.trim().length() > 0) {
					ftpInfo[i] = getFTPInfo(systemIDs[i], service, source, target, false, ruleID);
				} else {
					ftpInfo[i] = getFTPInfo(systemIDs[i], service, ftpInfo[0].getFname(), target, false, ruleID);
				}
				
				ftpInfo[i].setBinary(integrationService.getBatchSvc().isBinaryMode());
			}

		} catch (RuleInterfaceException ex) {
			throw new BatchException(ex.getErrorCode(), ex.getMessage(), ex);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getFTPInfos(String, String, String)");
		}

		return ftpInfo;
	}

	private String getHost() {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getHost()");
		}

		// If the local host name cannot be found, "localhost" is returned.
		String hostName = "localhost";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		} catch (Exception ex) {
			DefaultLogger.logE(ex, "failed to get host name. use localhost");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getHost()");
		}

		return hostName;
	}

	/**
	 * byte[]로부터 요청 정보 생성
	 * @param in	Request byte[]
	 * @return		Request Object
	 */
	private BatchRequest getRequest(byte[] in) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getRequest(byte[])");
		}

		// The body length is the frame length minus the 2-byte trailer and the 320-byte header. A
		// 1000-byte frame gives a 678-byte body copied from offset 320. A frame shorter than 322
		// bytes gives a negative length, and the array allocation fails.
		int length = in.length - 2 - HEADER_LENGTH;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("input request length = " + length);
		}

		byte body[] = new byte[length];

		/** 실제 데이타 부분을 복사 */
		System.arraycopy(in, HEADER_LENGTH, body, 0, body.length);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getRequest(byte[])");
		}

		// Turns the body bytes back into the request object. The cast fails if the bytes hold any
		// other type.
		return (BatchRequest) Utility.getObject(body);
	}

	private String getServiceType(int type) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.getServiceType(int)");
		}

		// 1 maps to "D" and every other value to "F". logStart always passes 2, so batch log rows
		// get "F".
		String serviceType = "F";
		if (type == 1) {
			serviceType = "D";
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.getServiceType(int):" + serviceType);
		}

		return serviceType;

	}

	private BatchRequest handle_cancel(BatchRequest request) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.handle_cancel(BatchRequest)");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("set job canceled " + request.getBatchJobID());
		}

		// The job is marked cancelled in JobManager and status 0 is returned. This method does not
		// check that the job ID exists.
		JobManager.cancelJob(request.getBatchJobID());

		request.setProcessStatus(0);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.handle_cancel(BatchRequest)");
		}

		return request;
	}

	/**
	 * Batch 작업 정보 생성
	 * @param request		Batch Request
	 * @return				Batch Request
	 * @throws BatchException
	 */
	private BatchRequest handle_CreateID(BatchRequest request) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.handle_CreateID(BatchRequest)");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("handling - CreateID");
		}

		boolean canceled = false;

		// The global switch batch.run=false, matched without regard to case, makes CreateID refuse
		// work with status 17 before anything is registered.
		String isRun = Common.getProperty("batch.run");
		if (isRun != null && isRun.toLowerCase().equals("false")) {
			DefaultLogger.logW("batch run mode : false. return PROCESS_FORWARD");
			canceled = true;
		}

		// The per-node switch is read only if the global switch allows running. Its key is built
		// from the ism.node system property: node "n1" reads "batch.n1.run".
		String node = System.getProperty("ism.node");
		if (!canceled && node != null && node.trim().length() > 0) {
			String flag = Common.getProperty("batch.".concat(node).concat(".run"));
			if (flag != null && flag.toLowerCase().equals("false")) {
				DefaultLogger
						.logW("current node[{}] batch run mode : false. return PROCESS_FORWARD", node);
				canceled = true;
			}
		}

		if (canceled) {
			request.setProcessStatus(17);
			// The early return skips the trace exit log. The reply carries status 17 and no job
			// ID.
			return request;
		} else {
			int count = JobManager.getRunningJobCount();

			long number = createIdCount.getAndIncrement();
			// The counter starts at 0, so the very first accepted call prints memory too, then
			// calls 100, 200 and so on.
			if (number % 100 == 0) {
				Utility.printMemory(" count[" + number + "] job[" + count + "]");
			}

			int threshold = Common.getPropertyInt("batch.job.threshold", 50);

			// The limit is exceeded only by a strictly larger count. With the default of 50, 50
			// running jobs are still accepted and 51 are refused with status 17.
			if (count > threshold) {
				DefaultLogger.logE("current running job count is more than " + threshold + ". - " + count);

				JobManager.printJobs();

				request.setProcessStatus(17);

			} else {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("create id job info from request rule id=[" + request.getRuleID() + "]["
							+ request.getBatchAgentID() + "]job id=[" + request.getBatchJobID() + "]["
							+ request.getLocalIP() + "][" + request.getLocalPort() + "]");
				}

				// Job 정보 가져옴
				JobParameterRecord record = checkJobInfo(request);

				// checkJobInfo has already put the job ID in force on the request, so this branch
				// copies it as the agent ID whenever it is non-blank. The generated ID has the
				// form BTCM<remoteIP>.<remotePort>:<localIP>.<localPort>_<sequence>.
				if (request.getBatchJobID() != null && request.getBatchJobID().trim().length() > 0) {
					request.setBatchAgentID(request.getBatchJobID());
				} else {

					StringBuffer agentID = new StringBuffer();
					agentID.append("BTCM");
					agentID.append(request.getRemoteIP() + ".");
					agentID.append(request.getRemotePort() + ":");
					agentID.append(request.getLocalIP() + ".");
					agentID.append(request.getLocalPort() + "_");
					agentID.append(JobIDController.getAgentSequence());

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("Batch Agent ID [" + agentID.toString() + "]");
					}

					request.setBatchAgentID(agentID.toString());
				}

				// add jobID in Batch Request
				if (record != null) {
					request.setBatchJobID(record.batchId);
				}
				request.setProcessStatus(0);
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.handle_CreateID(BatchRequest)");
		}

		return request;
	}

	private BatchRequest handle_ProcessJob(BatchRequest request) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.handle_ProcessJob(BatchRequest)");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("handling - Process Job");
			DefaultLogger.logN("Job ID from request [" + request.getRuleID() + "][" + request.getBatchAgentID() + "]["
					+ request.getBatchJobID() + "][" + request.getLocalIP() + "][" + request.getLocalPort() + "]");
		}

		// Job 정보 가져옴
		JobParameterRecord record = checkJobInfo(request);

		// Only records with a blank status run this block. Retries, which checkJobInfo set to "O",
		// skip it, and so skip the age check and the request log.
		if (record.isSuccess == null || record.isSuccess.trim().length() <= 0) {
			
			// Parsed with the same pattern checkJobInfo used to write the make time.
			Date start = Utility.getDate("yyyyMMddHHmmssSS", record.batchIdMakeTime);
			long end = System.currentTimeMillis();
			
			// 3 hours
			if (end - start.getTime() > 10800000L) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("assume job is not finished correctly.");
				}
				registerRetryJob(request);
			}

			// 연동 시스템 정보 가져옴
			IntegrationService integrationService = null;
			try {

				if (mgr == null) {
					mgr = RuleCacheManager.getInstance("");
				}

				integrationService = mgr.getIntegrationService(request.getRuleID());
				// 연동 유형 정보 확인
				int integrationType = integrationService.getIntegrationType();
				if (integrationType != Constants.BATCH_INF) {
					// Status 15 is set before the throw. handleException keeps any status of 10 or
					// more, so the reply shows 15, not 9.
					request.setProcessStatus(15);
					throw new BatchException(ErrorCode.RULE_TYPE_UNMATCH, ErrorMessage.getMessage(
							ErrorCode.RULE_TYPE_UNMATCH, "[" + request.getRuleID() + "] is not batch service"));
				}
			} catch (RuleInterfaceException ex) {
				request.setProcessStatus(15);
				throw new BatchException(ex.getErrorCode(), ex.getMessage(), ex);
			}

			LogAction action = new LogAction(request.getBatchJobID(), integrationService, _projectName);

			// The request-received detail entry is written only for jobs entering this block.
			action.logDetail(_projectName, LogAction.JOB_REQUEST_STRING, "JOB_HANDLER", 0, 0, -1, "", false);

		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("Job ID [" + record.batchId + "]");
		}

		request.setBatchJobID(record.batchId);

		request.setProcessStatus(0);

		// A direct flag of 2 means this server works out the transfer descriptors and opens the
		// batch log row itself. Any other value leaves the job to JobManager's pre-registration
		// below.
		if (isDirect(request.getRuleID()) == 2) {

			// The LogBatch row inserted here is the one that logClose later loads by job ID and
			// updates.
			logStart(request.getRuleID(), request.getBatchJobID());

			try {
				String targetFilename = compensateTargetFileName(
						request.getSourceFilename(), request.getTargetFilename());
				String sourceFilename = request.getSourceFilename();
				FTPInfo targetFTPInfo[] = getFTPInfos(request.getRuleID(), sourceFilename, targetFilename);

				// Index 0 is the source and the rest are targets. A template with one service
				// gives an empty targets array.
				request.setSource(targetFTPInfo[0]);
				FTPInfo targets[] = new FTPInfo[targetFTPInfo.length - 1];
				System.arraycopy(targetFTPInfo, 1, targets, 0, targetFTPInfo.length - 1);
				request.setTargets(targets);

			} catch (BatchException ex) {
				// A descriptor failure turns status 0 into 9, and the failure is recorded and the
				// log row closed at once. The request is still marked direct below. If
				// handle_setResult itself throws, the exception goes on to execute.
				request = handleException(ex, request);
				DefaultLogger.logE(ex, "error message :[" + request.getMessage() + "]");
				handle_setResult(request);

			}

			request.setDirect(true);
		}

		// Overwrites the time set in checkJobInfo, so the creation time is when processing was
		// accepted.
		request.setBatchJobIDCreateDate(System.currentTimeMillis());

		if (!request.isDirect()) {
			// Only jobs that are not direct are handed to JobManager to be tracked as running.
			JobManager.preRegisterJob(request.getRuleID(), request.getBatchJobID());
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.handle_ProcessJob(BatchRequest)");
		}

		return request;
	}

	/**
	 * 수행 결과를 처리
	 * @param request	Batch Request
	 * @return			Batch Request
	 * @throws BatchException
	 */
	private BatchRequest handle_setResult(BatchRequest request) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.handle_setResult(BatchRequest)");
		}

		String jobID = request.getBatchJobID();
		if (jobID == null || jobID.length() == 0) {
			throw new BatchException(ErrorCode.JOB_REQ_NO_JOB_ID, ErrorMessage
					.getMessage(3021));
		}

		BatchLogger logger = BatchLogger.getInstance();
		// The job record must already exist. A result for an unknown job ID fails with 3022.
		JobParameterRecord record = logger.getBTCH_JOB_ID_MNG(jobID);

		if (record == null) {
			throw new BatchException(ErrorCode.JOB_REQ_NO_JOB_INFO, ErrorMessage
					.getMessage(3022, jobID));
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("received job result [" + jobID + "][" + record.isSuccess + "]");
		}

		int errorCode = request.getErrorCode();

		// Error codes map to status letters that setJobResultStatus later turns back into status
		// codes. Example: 11 becomes "L", which reads back as 11. Any unlisted code such as 5
		// becomes "E", which reads back as 9.
		if (errorCode == 0) {
			record.isSuccess = "S";
		} else if (errorCode == 11) {
			record.isSuccess = "L";
		} else if (errorCode == 10) {
			record.isSuccess = "C";
		} else if (errorCode == 12) {
			record.isSuccess = "U";
		} else {
			record.isSuccess = "E";
		}

		record.message = request.getMessage();
		// The file size is copied only when the request carries a source descriptor.
		if (request.getSource() != null) {
			record.fileSize = request.getSource().getFileSize();
		}

		// save local IP
		record.senderIp = request.getLocalIP();

		// eventType 3 marks a result update. Registration uses 1 and retry uses 4.
		record.eventType = 3;

		logger.logToDB(record);

		// Batch 상세 정보 기록
		LogBatchDetailDao detailDao = LogBatchDetailDao.getInstance();
		LogBatchDetail_H detail = new LogBatchDetail_H();
		detail.setProcessDate(Utility.getFormattedDate("yyyyMMdd", new Date()));
		detail.setIntegrationServiceId(request.getRuleID());
		detail.setAppId("BatchAgent");
		detail.setBatchId(request.getBatchJobID());
		detail.setServiceSequenceNumber(-1);
		detail.setBatchRprocNumber(0);
		detail.setModelComponentName("BatchAgent");
		detail.setModelProcessContent(LogAction.DATA_DIRECT_STRING);
		detail.setProcessMessageTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date(),
				16));
		// Every error code at or below zero is reported as "S" in the detail row.
		detail.setResultCode(errorCode <= 0 ? "S" : "E");
		detail.setErrorCode(Integer.toString(request.getErrorCode()));
		detail.setErrorContents(request.getMessage());
		// The current time in milliseconds is used as this detail row's serial number.
		detail.setBatchSerialNumber(new Long(System.currentTimeMillis()));
		detail.setFinalStep("F");

		detailDao.insert(detail);

		long fileSize = 0L;
		FTPInfo source = request.getSource();
		if(source != null) {
			fileSize = source.getFileSize();
		}
		
		// logClose updates the LogBatch row that logStart inserted for this job ID during direct
		// processing.
		logClose(request.getRuleID(), request.getBatchJobID(), errorCode, fileSize, request.getSource(), request.getTargets());

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.setJobResultStatus(BatchRequest, String, BTCH_JOB_ID_MNG)");
		}

		return request;
	}

	/**
	 * Exception 처리
	 * @param ex		Exception
	 * @param request	BatchRequest
	 * @return			BatchRequest
	 */
	private BatchRequest handleException(Exception ex, BatchRequest request) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.handleException(Exception, BatchRequest)");
		}

		// Exceptions that are not ISMException get the general code 3017.
		int errorCode = 3017;
		if (ex instanceof ISMException) {
			errorCode = ((ISMException) ex).getErrorCode();
		}

		// Statuses below 10 are replaced by 9, the general error status. Statuses of 10 or more,
		// such as 15 for a rule mismatch, are kept so their more specific meaning reaches the
		// caller.
		if (request.getProcessStatus() < 10) {
			request.setProcessStatus(9);
		}
		request.setErrorCode(errorCode);
		request.setMessage(ex.getMessage());

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.handleException(Exception, BatchRequest)");
		}

		return request;
	}

	/**
	 * Direct 연동 여부 확인
	 * @param ruleID	Rule ID
	 * @return			Direct Indicate
	 * @throws BatchException
	 */
	private int isDirect(String ruleID) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.isDirect(String)");
		}

		// The -1 start value is never returned. Either the rule's direct flag is read, or an
		// exception is thrown.
		int direct = -1;

		try {

			if (mgr == null) {
				mgr = RuleCacheManager.getInstance("");
			}

			IntegrationService integrationService = mgr.getIntegrationService(ruleID);
			// 연동 유형 정보 확인
			int integrationType = integrationService.getIntegrationType();
			// This repeats handle_ProcessJob's batch-type check. Here it throws without setting
			// status 15, so handleException turns the status into 9.
			if (integrationType != Constants.BATCH_INF) {
				throw new BatchException(ErrorCode.RULE_TYPE_UNMATCH, ErrorMessage.getMessage(
						ErrorCode.RULE_TYPE_UNMATCH, "[" + ruleID + "] is not batch service"));
			}

			direct = integrationService.getBatchSvc().isDirect();

		} catch (RuleInterfaceException ex) {
			throw new BatchException(ex.getErrorCode(), ex.getMessage(), ex);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.isDirect(String):" + direct);
		}

		return direct;
	}

	/**
	 * Log Close
	 * @param systemID		System ID
	 * @param jobID			BatchJob ID
	 * @param errorCode		Error Code
	 * @param fileSize		File Size
	 * @param sourceInfo	ftp source infomation
	 * @param targetInfo	ftp target information
	 */
	private void logClose(String systemID, String jobID, int errorCode, long fileSize, FTPInfo sourceInfo,
			FTPInfo targetInfo[]) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.logClose(String, String, int, long, FTPInfo, FTPInfo[])");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("log close");
		}

		// The empty object built here is replaced by the row loaded for the job ID. Only the
		// fields set below change before the update. The systemID parameter receives the rule ID
		// from its callers.
		LogBatch_H batchResult = new LogBatch_H();
		LogBatchDao logDao = LogBatchDao.getInstance();

		batchResult = logDao.findByBatchId(jobID);

		Date date = new Date();
		String endTime = Utility.getFormattedDate("yyyyMMddHHmmssSSS", date);

		// The file size is recorded as the total and then as either the success count or the
		// failure count, depending on whether errorCode is 0.
		batchResult.setTotalCount(new Long(fileSize));
		batchResult.setIsJobFinished(errorCode == 0 ? "Y" : "E");

		batchResult.setBatchId(jobID);
		batchResult.setIntegrationServiceId(systemID);
		batchResult.setEndTime(endTime);
		if (errorCode == 0) {
			batchResult.setSuccessCount(new Long(fileSize));
		} else {
			batchResult.setFailureCount(new Long(fileSize));
		}

		// Without a source descriptor, the send name and path keep whatever the loaded row held.
		if (sourceInfo != null) {
			batchResult.setSendFileName(getFileNameOnly(sourceInfo.getFname()));
			batchResult.setSendFilePath(getDirectoryNameOnly(sourceInfo.getPath()));
		}
		
		String targetFileName = "";
		String targetFilePath = "";
		// Targets are joined by commas in array order. "/o1/a.dat" and "/o2/b.dat" give names
		// "a.dat,b.dat" and paths "/o1/,/o2/". A null or empty array gives "".
		if (targetInfo != null) {
			for (int i = 0; (targetInfo != null && i < targetInfo.length); i++) {
				targetFileName += getFileNameOnly(targetInfo[i].getFname());
				targetFilePath += getDirectoryNameOnly(targetInfo[i].getPath());
				if (i < targetInfo.length - 1) {
					targetFileName += ",";
					targetFilePath += ",";
				}
			}
		}
		
		batchResult.setRecvFileName(targetFileName);
		batchResult.setRecvFilePath(targetFilePath);

		batchResult.setIsJobFinished(errorCode == 0 ? "Y" : "E");

		logDao.update(batchResult);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.logClose(String, String, int, long, FTPInfo, FTPInfo[])");
		}
		
	}

	/**
	 * Start Log
	 * @param systemID	System ID
	 * @param jobID		BatchJob ID
	 */
	private void logStart(String systemID, String jobID) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.logStart(String, String)");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("log start");
		}

		// The one Date is used for both the process date and the start time, so the two always
		// agree.
		Date date = new Date();
		LogBatch_H batchResult = new LogBatch_H();
		batchResult.setBatchId(jobID);
		batchResult.setIntegrationServiceId(systemID);
		batchResult.setProcessDate(Utility.getFormattedDate("yyyyMMdd", date));
		batchResult.setAppId("BatchAgent");
		// The server name is this host's name, or "localhost" if it cannot be found.
		batchResult.setServerName(getHost());
		batchResult.setProcessSequence(-1);
		batchResult.setBatchType(getServiceType(2));
		batchResult.setStartTime(Utility.getFormattedDate("yyyyMMddHHmmssSSS", date));

		LogBatchDao logDao = LogBatchDao.getInstance();

		logDao.insert(batchResult);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.logStart(String, String)");
		}
	}

	/**
	 * 재수행 작업 등록
	 * @param request	BatchRequest
	 * @return			Job Parameter
	 * @throws BatchException
	 */
	private JobParameterRecord registerRetryJob(BatchRequest request) throws BatchException {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.registerRetryJob(BatchRequest)");
		}

		BatchLogger logger = BatchLogger.getInstance();
		// The record is read again by job ID, and only its retry count is raised before it is
		// written back. Other fields keep their stored values.
		JobParameterRecord record = logger.findBTCH_JOB_ID_MNG(request.getBatchJobID());

		record.retryCount++;
		logger.logToDB(record);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.registerRetryJob(BatchRequest)");
		}

		return record;

	}

	/**
	 * 수행 작업 결과 지정
	 * @param request	BatchRequest
	 * @param jobID		BatchJob ID
	 * @param record	Job Parameter
	 */
	private void setJobResultStatus(BatchRequest request, String jobID, JobParameterRecord record) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JobHandler.setJobResultStatus(BatchRequest, String, BTCH_JOB_ID_MNG):[" + jobID
					+ "][" + record.isSuccess + "]");
		}

		// Status letters map to process codes: S=0, E=9, L=11, C=10, U=12, B=13, A=14, R=15, I=16.
		// Anything else, including null, blank and the retry mark "O", gives 1, the same status
		// GetResult reports for a running job.
		if ("S".equals(record.isSuccess)) {
			request.setProcessStatus(0);
		} else if ("E".equals(record.isSuccess)) {
			request.setProcessStatus(9);
		} else if ("L".equals(record.isSuccess)) {
			request.setProcessStatus(11);
		} else if ("C".equals(record.isSuccess)) {
			request.setProcessStatus(10);
		} else if ("U".equals(record.isSuccess)) {
			request.setProcessStatus(12);
		} else if ("B".equals(record.isSuccess)) {
			request.setProcessStatus(13);
		} else if ("A".equals(record.isSuccess)) {
			request.setProcessStatus(14);
		} else if ("R".equals(record.isSuccess)) {
			request.setProcessStatus(15);
		} else if ("I".equals(record.isSuccess)) {
			request.setProcessStatus(16);
		} else {
			request.setProcessStatus(1);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JobHandler.setJobResultStatus(BatchRequest, String, BTCH_JOB_ID_MNG)");
		}

	}

}
