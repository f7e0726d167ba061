package com.galtetia.log.entity.batch;

import java.io.Serializable;

/**
 * Job parameters and result of one batch job, carried between JobHandler, JobManager and
 * BatchLogger. The persistent fields are those of BatchJobIdManage_H; eventType selects what
 * BatchLogger.logToDB(JobParameterRecord) writes (1 wait, 2 start, 3 finish, 4 retry).
 */
public class JobParameterRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String batchId;
	public String batchAgentId;
	public String batchIdMakeTime;
	public String integrationServiceId;
	public String sourceFileName;
	public String targetFileName;
	public String sqlParameter;
	public String preTaskParameter;
	public String postTaskParameter;
	public String senderIp;
	public String isSuccess;
	public String errorMessage;
	public String successMessage;
	public int retryCount;
	public int targetIndex;
	public long totalCount;

	public int eventType;
	public String errorCode;
	public String message;
	public long fileSize;

	public String toString() {
		return "JobParameterRecord[" + batchId + "][" + integrationServiceId + "][" + eventType + "][" + isSuccess + "]";
	}
}
