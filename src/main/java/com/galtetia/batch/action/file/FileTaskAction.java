/*
 * Runs a standalone file transfer task for one system and reports the transferred file as a job
 * result. init records the action info and rejects a setup with no application system entries;
 * execute builds the connection properties, resolves an optional handler class from configuration,
 * and passes everything to DirectFileTransfer.
 */
package com.galtetia.batch.action.file;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTaskException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.filetransfer.DirectFileTransfer;
import com.galtetia.rule.entity.IntegrationService;

import java.util.Hashtable;

public class FileTaskAction extends AbstractAction {
	
	
	public FileTaskAction(ActionContext ctx){
		super(ctx);
		this.actionType = 2;
	}

	/**
	 * execute FTP task.
	 */
	public JobResult execute() throws BatchTaskException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> FileTaskAction.execute()");
		}
		Hashtable systemInfo = new Hashtable();
		// The handler class is optional; it is null when no "batch.custom.<systemId>.handler"
		// property exists, and it is passed on as null in that case.
		String handler = Common.getProperty(
				"batch.custom."+systemId+".handler");
		String jobID = _ctx.getJobID();
		String dir = Common.replaceEnv("$ISM_DATA/batch/fetch/");
		// The local file lives under the fetch directory for this job and rule, named by the
		// task's local filename.
		dir = PathUtil.makeSaveDirectory(dir, jobID, _ctx.getRuleID());
		String localPath = dir + "/" + _ctx.getTaskInfo().getLocalFilename();
		FileInfo info = null;
		try {
			// "job.id" is added only when the context has a job id, and "system.id" and "rule.id"
			// always go in.
			systemInfo.put("system.id", systemId);
			if(_ctx.getJobID() != null) {
				systemInfo.put("job.id", _ctx.getJobID());
			}
			systemInfo.put("rule.id", _intf.getId());
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
				DefaultLogger.logT("FTP conntion info ["+systemInfo.toString()+"]");
			}

			String filename = _ctx.getTaskInfo().getTargetFilename();
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL && handler != null) {
				DefaultLogger.logN("use handler class for system["+systemId+"]["+handler+"]");
			}
			
			new DirectFileTransfer();
			info = DirectFileTransfer.transferFile(systemInfo, handler, filename, localPath, jobID);
			
			JobResult result = new JobResult();
			result.setSuccess(true);
			result.setFile(info);
			result.setType(this.actionType);
			
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("success : "+info._name
						+"["+info._originalSize+" > "+info._transferredSize+"]");
			}
			
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
				DefaultLogger.logT("< FileTaskAction.execute()");
			}
			
			return result;
		}
		catch(FTPException e) {
			// Transfer errors keep their own error code; every other failure is reported as
			// JOB_PROC_TASK_FAIL.
			throw new BatchTaskException(e.getErrorCode(), e.toString(), e);
		}
		catch(Exception e) {
			throw new BatchTaskException(ErrorCode.JOB_PROC_TASK_FAIL, e.toString(), e);
		}
	}

	public void init(String projectName, IntegrationService svc,
			String appSystemId, int index) throws BatchException {
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("> FileTaskAction.setTaskActionInfo(String, IntegrationService, ApplicationInfo[], int)");
		}
		
		super.setActionInfo(projectName, svc, appSystemId, index);
		// An empty or null application list after setActionInfo means there is no server to talk
		// to, so setup fails here instead of in execute.
		if(this._appInfos == null || this._appInfos.length == 0) {
			throw new BatchException(ErrorCode.FTP_NO_SERVER_INFO, 
					ErrorMessage.getMessage(ErrorCode.FTP_NO_SERVER_INFO));
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("< FileTaskAction.setTaskActionInfo(String, IntegrationService, ApplicationInfo[], int)");
		}		
	}
}
