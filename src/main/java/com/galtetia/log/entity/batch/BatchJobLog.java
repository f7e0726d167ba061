package com.galtetia.log.entity.batch;

import java.io.Serializable;

/**
 * One batch job log event, written by LogAction and applied by BatchLogger to the LogBatch_H row
 * of the same batchId. eventType: 0 start, 1 retry start, 2 total count, 3 finish, 4 retry
 * finish, 5 abnormal finish, 6 retry abnormal finish.
 */
public class BatchJobLog implements Serializable {

	private static final long serialVersionUID = 1L;

	public String batchId;
	public String integrationServiceId;
	public int eventType;
	public String processDate;
	public int processSequence;
	public String appId;
	public String startTime;
	public String serverName;
	public String batchType;
	public String retryStartTime;
	public String retryEndTime;
	public long count;
	public String endTime;
	public long successCount;
	public long failureCount;
	public String processContents;
	public String sendFileName;
	public String sendFilePath;
	public String recvFileName;
	public String recvFilePath;
	public String isJobFinished;
	public String lastSequence;

	public String toString() {
		return "BatchJobLog[" + batchId + "][" + integrationServiceId + "][" + eventType + "][" + isJobFinished + "]";
	}
}
