/*
 * Copies files straight from a source system to one target service's system in one pass: a source
 * file handler retrieves each named file and writes it through a target handler, instead of a
 * separate retrieve and send. The target service is picked by index into the service template, and
 * its file service supplies the path, name, permission, overwrite and temp-name settings. After
 * each successful transfer, result files may be written on the target and, for the last service,
 * on the source. Names, paths and systems are gathered into JobResult properties, and handlers go
 * back to FileHandlerManager in the finally block whether or not the transfer failed.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchSourceException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.log.batch.db.BatchJobIdManageCache;
import com.galtetia.log.entity.batch.BatchJobIdManage_H;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.service.FileService;

/**
 * Source메시지를 직접 전송한다. 실제로는 retrieve 와 send가 일어난다.
 */
public class FileSourceDirectAction extends FileSourceAction {

	public FileSourceDirectAction(ActionContext ctx) {
		super(ctx);
		// This value is copied into the returned JobResult by setType at the end of execute.
		actionType = 2;
	}

	/**
	 * targetServiceIndex must be valid for both the interface's system arrays and the template's
	 * service array, because index 0 of the system arrays is always used as the source. Every
	 * failure leaves this method as a BatchSourceException, and a normal return always reports
	 * success.
	 */
	public JobResult execute(int targetServiceIndex) throws BatchException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FileSourceAction.executeDirect(String, String[], int)");
		}
		String[] filenames = _ctx.getFilenames();
		// These arrays run parallel to filenames, so slot i holds the source info, target info and
		// target handler for filenames[i].
		FileInfo[] sourceFiles = new FileInfo[filenames.length];
		FileHandler sourceHandler = null;
		FileInfo[] targetFiles = new FileInfo[filenames.length];
		FileHandler[] targetHandlers = new FileHandler[filenames.length];

		JobResult result = new JobResult();
		result.setProperties(_ctx.getContextProperties());

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("start direct file transfer for " + _ctx.getJobID());
		}

		// Set only in the catch block, so the finally block disconnects handlers only after a
		// failure.
		boolean error = false;

		try {
			// The source handler always uses system index 0 with that system's timeout and the
			// batch service wait timeout.
			sourceHandler = FileHandlerManager.getInstance().getFileHandler(
					this._intf.getSystemIds()[0], 1, 
					_intf.getSystems()[0].getTimeout(), _intf.getBatchSvc().getWaitTimeout());
			if( (_ctx != null) && (_ctx.getJobID() != null) ){
				sourceHandler.setProperty("job.id", _ctx.getJobID());
			}
			if(_intf != null){
				sourceHandler.setProperty("rule.id", _intf.getId());
				sourceHandler.setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
			}
			// The converter comes from the action's own service, while each target handler loads
			// the target service's converter.
			sourceHandler.loadConverter(_service.getFileNameManagerClass());	

			ServiceTemplete st = _rMgr.getServiceTemplete(_intf.getServiceTempleteId());
			// fs is the file service of the chosen target service and drives the target path, name
			// and result-file settings.
			Service service = _rMgr.getService(st.getServices()[targetServiceIndex].getServiceId());
			FileService fs = service.getFileService();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("Target Service " + service.toString());

			// target file 처리
			String targetFilename = fs.getFileName();
			BatchJobIdManageCache jobIdManager = BatchJobIdManageCache.getInstance();
			// A non-blank name cached for this job id overrides the configured one; for example,
			// configured "A.dat" and cached "B.dat" give "B.dat", while a whitespace-only cached
			// name keeps "A.dat".
			BatchJobIdManage_H jobId = jobIdManager.getTargetFileName(_ctx.getJobID());				
			String targetFileName = jobId.getTargetFileName();
			if(targetFileName != null && targetFileName.trim().length() > 0){
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("user assigned target file. use this file name as a target file name[" + 
						targetFilename + "][" + targetFileName + "]");
				targetFilename = targetFileName;
			}
			// These settings are read once and applied to every file in the loop.
			int tmpFilePermission = fs.getFilePermission();
			int tmpOverwrite = fs.isOverwrite();
			boolean tmpUseSendFileName = fs.isUseSendFileName();
			boolean tmpUseTempFileName = fs.isUseTempFileName();
			String tmpSourceFile = "", tmpTargetFile = "";
			String tmpFullname = "";
			for (int i  = 0; i < filenames.length; i++) {				
				try{
					// A separate handler is taken for each file, even though all files go to the
					// same target system, and each slot is freed in the finally block.
					String tmpSystemId = this._intf.getSystemIds()[targetServiceIndex];
					targetHandlers[i] = FileHandlerManager.getInstance().getFileHandler(
							tmpSystemId, 1,
							_intf.getSystems()[targetServiceIndex].getTimeout(), _intf.getBatchSvc().getWaitTimeout());
					service = _rMgr.getService(st.getServices()[targetServiceIndex].getServiceId());
					FileService tfs = service.getFileService();
					if( (_ctx != null) && (_ctx.getJobID() != null) ){
						targetHandlers[i].setProperty("job.id", _ctx.getJobID());
					}
					if(_intf != null){
						targetHandlers[i].setProperty("rule.id", _intf.getId());
						targetHandlers[i].setProperty("file.mode", new Boolean(_intf.getBatchSvc().isBinaryMode()));
					}
					targetHandlers[i].loadConverter(tfs.getFileNameManagerClass());	
				}catch(ISMException ie){
					// Only failures while getting or setting up the handler carry the target
					// system index; errors later in the loop reach the outer catch without it.
					BatchSourceException e = new BatchSourceException(ie.getErrorCode(), ie.getMessage(), ie);
					// 받는 시스템 index를 설정한다.
					e.setTargetSystemIndex(targetServiceIndex);
					throw e;	
				}

				FileInfo ft = targetHandlers[i].createRemoteFilename(tmpUseSendFileName, filenames[i], fs.getFilePath(), targetFilename);
				// The FileInfo returned by checkFTPPath replaces the first one, and its _name and
				// _path are what the rest of the loop records.
				ft = targetHandlers[i].checkFTPPath(ft._name, ft._path);	
				targetFiles[i] = ft;
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("target file name is " + ft.getFullname());
				}
				long s = System.currentTimeMillis();
				// The target handler and full target name are passed so the file is written to the
				// target during retrieval. A null return skips recording and all result files for
				// this file.
				sourceFiles[i] = sourceHandler.retrieveRemote(filenames[i], targetHandlers[i], ft.getFullname(),tmpOverwrite, tmpUseTempFileName, tmpFilePermission);
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("file transfer elapsed time " + (System.currentTimeMillis() - s) + "ms");
					if (sourceFiles[i] != null) {
						DefaultLogger.logV(sourceFiles[i]._name + ", " + sourceFiles[i]._path + ", "
								+ sourceFiles[i]._originalSize + ", " + sourceFiles[i]._transferredSize);
					}
				}
				if (sourceFiles[i] != null) {
					// Paths are taken from file index 0 only, and later names are appended with
					// ';', so a.txt then b.txt give "a.txt;b.txt".
					if (i == 0) {
						tmpFullname = sourceFiles[0]._name;
						result.addProperty("JobContext.SOURCE_PATH", sourceFiles[0]._path);
						result.addProperty("JobContext.TARGET_PATH." + targetServiceIndex, ft._path);
						tmpSourceFile = sourceFiles[0]._name;
						tmpTargetFile = ft._name;
					} else {
						tmpSourceFile += ";" + sourceFiles[i]._name;
						tmpTargetFile += ";" + ft._name;
					}
					// 결과 파일 처리
					String fullname = getTargetResultFileName(ft._name, fs.getResultPath(), fs.getResultName(), fs.getFileNameManagerClass());
					if (fullname != null) {
						// RULEID, JOBID and FILENAME are matched ignoring case. An absent or empty
						// property, or SIZE, gives the transferred size, so 1024 bytes gives
						// "1024". Any other value leaves contentValue null.
						String contentProperty = Common.getProperty("batch.file.resultfile.content");
						String contentValue = null;
						if (contentProperty != null && contentProperty.length() != 0
								&& !contentProperty.equalsIgnoreCase("SIZE")) {
							if (contentProperty.equalsIgnoreCase("RULEID")) {
								contentValue = _ctx.getRuleID();
							} else if (contentProperty.equalsIgnoreCase("JOBID")) {
								contentValue = _ctx.getJobID();
							} else if (contentProperty.equalsIgnoreCase("FILENAME")) {
								contentValue = ft._name;
							}
						} else {
							// default로 file size를 사용한다.
							contentValue = String.valueOf(sourceFiles[i]._transferredSize);
						}
						String tmp = makeResultFile(contentValue);
						// The result content is written to the target system with the same
						// permission as the transferred file.
						targetHandlers[i].directPut(tmp, fullname, tmpFilePermission);
					}
					// 마지막 서비스이면 첫 서비스의 결과 파일을 소스 시스템에 전송한다.
					if(targetServiceIndex == st.getServices().length-1){
						Service service0 = _rMgr.getService(st.getServices()[0].getServiceId());
						FileService fs0 = service0.getFileService();
						String fullname0 = getTargetResultFileName(sourceFiles[i]._name, fs0.getResultPath(), fs0.getResultName(), fs0.getFileNameManagerClass());
						if(fullname0 != null){
							String contentProperty = Common.getProperty("batch.file.resultfile.content");
							String contentValue = null;
							if (contentProperty != null && contentProperty.length() != 0
									&& !contentProperty.equalsIgnoreCase("SIZE")) {
								if (contentProperty.equalsIgnoreCase("RULEID")) {
									contentValue = _ctx.getRuleID();
								} else if (contentProperty.equalsIgnoreCase("JOBID")) {
									contentValue = _ctx.getJobID();
								} else if (contentProperty.equalsIgnoreCase("FILENAME")) {
									contentValue = sourceFiles[i]._name;
								}
							} else {
								// default로 file size를 사용한다.
								contentValue = String.valueOf(sourceFiles[i]._transferredSize);
							}
							String tmp = makeResultFile(contentValue);
							sourceHandler.directPut(tmp, fullname0, fs0.getFilePermission());
						}
					}
				}
			}
			// Target keys carry the service index, for example TARGET_FILE.2, so results for
			// different targets do not overwrite each other.
			result.addProperty("JobContext.SOURCE_FILE", tmpSourceFile);
			result.addProperty("JobContext.TARGET_FILE." + targetServiceIndex, tmpTargetFile);			
			result.addProperty("JobContext.SOURCE_SYSTEM", this._intf.getSystemIds()[0]);
			result.addProperty("JobContext.TARGET_SYSTEM." + targetServiceIndex, this._intf.getSystemIds()[targetServiceIndex]);

		} catch (Exception e) {
			error = true;
			if (e instanceof BatchSourceException) {
				throw (BatchSourceException) e;
			} else if (e instanceof ISMException) {
				throw new BatchSourceException(((ISMException) e).getErrorCode(), e.getMessage(), e);
			} else {
				throw new BatchSourceException(ErrorCode.BAT_SOURCE_COMMON, ErrorMessage.getMessage(ErrorCode.BAT_SOURCE_COMMON, e
						.getMessage()), e);
			}
		} finally {
			// After a successful run, handlers are not disconnected; they are only returned to the
			// manager below.
			if (error) {
				if (sourceHandler != null) {
					sourceHandler.disconnect();
				}
				for (int i = 0; i < targetHandlers.length; i++) {
					if (targetHandlers[i] != null) targetHandlers[i].disconnect();
				}
			}
			FileHandlerManager.getInstance().freeFileHandler(sourceHandler);
			for (int i = 0; i < targetHandlers.length; i++) {
				FileHandlerManager.getInstance().freeFileHandler(targetHandlers[i]);
			}
		}
		// This point is reached only without an exception. The file names and original file names
		// are both built from sourceFiles.
		result.setType(actionType);
		result.setSuccess(true);
		result.setFiles(sourceFiles);
		result.setFilenames(getFileNames(sourceFiles));
		result.setOriginalFilenames(getFileNames(sourceFiles));
		result.setTargetFilenames(getFileNames(targetFiles));
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("set source files to return result files - " + sourceFiles.toString());
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< FileSourceAction.executeDirect(String, String[], int)");
		}
		return result;

	}

}
