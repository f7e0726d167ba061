/*
 * Runs one telnet task as a batch action. execute parses the task's definition bytes with the
 * inherited system id and hands them to a TelnetHandler for this job and rule. It then maps the
 * handler's exit code, output and exception onto a JobResult. init stores the action info and
 * rejects a setup with no application entries.
 */
package com.galtetia.batch.action.telnet;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.handler.TelnetHandler;
import com.galtetia.common.handler.TelnetResultInfo;
import com.galtetia.common.handler.TelnetTaskInfo;
import com.galtetia.rule.entity.IntegrationService;

public class TelnetTaskAction extends AbstractAction {

	public TelnetTaskAction(ActionContext context) {
		super(context);
		// Type 4 is stamped onto each JobResult through setType.
		actionType = 4;
	}

	public JobResult execute() throws Exception {

		JobResult result;
		TelnetResultInfo telnetResult;
		TelnetTaskInfo telnetTaskInfo;
		byte[] def;

		// Missing definition bytes fail fast with the common task error code.
		if ((def = _ctx.getTaskInfo().getMessage()) == null) {
			throw new BatchException(ErrorCode.BAT_TASK_COMMON,
					"no definition for telnet");
		}
		try {
			telnetTaskInfo = TelnetTaskInfo.parseData(def, systemId);
			// create instance and call execute
			telnetResult = new TelnetHandler(_ctx.getJobID(), _ctx.getRuleID())
					.execute(telnetTaskInfo);

		} catch (Exception e) {
			// Failures from parsing or from the handler propagate unchanged, and no JobResult is
			// built.
			throw e;
		}
		result = new JobResult();
		// Only exit code 0 is success; otherwise the message and wrapped cause are set only if the
		// handler kept an exception.
		if (telnetResult.exitCode == 0) {
			result.setSuccess(true);
		} else {
			result.setSuccess(false);
			if (telnetResult.exception != null) {
				String msg = telnetResult.exception.getMessage();
				result.setErrorMessage(msg);
				result.setException(new BatchJobException(
						ErrorCode.BAT_TASK_COMMON, msg,
						telnetResult.exception));
			}
		}

		result.setResultMessage(telnetResult.result);
		result.setExitCode(telnetResult.exitCode);
		result.setType(actionType);
		return result;
	}

	/**
	 * アクションの初期化
	 * 
	 * @param projectName
	 * @param intf
	 * @param appSystemId
	 * @param index
	 */
	public void init(String projectName, IntegrationService intf, String appSystemId,
			int index) throws BatchException {

		setActionInfo(projectName, intf, appSystemId, index);
		if ((_appInfos == null) || (_appInfos.length == 0)) {
			throw new BatchException(ErrorCode.FTP_NO_SERVER_INFO,
					ErrorMessage.getMessage(ErrorCode.FTP_NO_SERVER_INFO));
		}
	}
}
