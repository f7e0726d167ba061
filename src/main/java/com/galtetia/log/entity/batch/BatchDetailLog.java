package com.galtetia.log.entity.batch;

import java.io.Serializable;

/**
 * One batch detail log event, written by LogAction and inserted by BatchLogger as a
 * LogBatchDetail_H row.
 */
public class BatchDetailLog implements Serializable {

	private static final long serialVersionUID = 1L;

	public String batchId;
	public String integrationServiceId;
	public String appId;
	public String processDate;
	public int batchRprocNumber;
	public int lastSequence;
	public String modelComponentName;
	public String modelProcessContent;
	public String finalStep;
	public String processMessageTime;
	public String resultCode;
	public String errorCode;
	public String errorContents;

	public String toString() {
		return "BatchDetailLog[" + batchId + "][" + modelProcessContent + "][" + resultCode + "][" + errorCode + "]";
	}
}
