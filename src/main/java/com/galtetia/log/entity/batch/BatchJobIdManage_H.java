/*
 * Carries the identity and outcome of one batch job run as a mutable bean. It holds String
 * identifiers, file names, parameters and messages, plus an int retry counter, an int target index
 * and a long total count. Every method is a plain getter or setter, so callers decide the values
 * and the order in which they are set.
 */
package com.galtetia.log.entity.batch;

import java.io.Serializable;

public class BatchJobIdManage_H implements Serializable {

	/**
	 * All fields are String, int or long, so default serialization writes each one. The fixed
	 * value 1 keeps the stream identity stable when fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String batchId;
	private String integrationServiceId;

	private String xid;
	private String batchAgentId;
	private String sourceFileName;
	private String targetFileName;
	/**
	 * The outcome is a String, not a boolean, so getIsSuccess and setIsSuccess form a bean
	 * property named isSuccess. Callers decide its allowed values, since nothing here checks them.
	 */
	private String isSuccess;
	private String senderIp;
	private String batchIdMakeTime;
	private String sqlParameter;
	/**
	 * Starts at 0 and changes only through the setter. A caller that retries must read the count,
	 * add one and set it back itself.
	 */
	private int retryCount;
	private String preTaskParameter;
	private String postTaskParameter;
	/**
	 * An int that defaults to 0, so an unset index reads the same as an explicitly set 0.
	 */
	private int targetIndex;
	private String errorMessage;
	private String successMessage; // 다건 성공 메시지 저장시 사용
	private long totalCount;

	public String getBatchAgentId() {
		return batchAgentId;
	}

	public String getBatchId() {
		return batchId;
	}

	public String getBatchIdMakeTime() {
		return batchIdMakeTime;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getIntegrationServiceId() {
		return integrationServiceId;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public String getPostTaskParameter() {
		return postTaskParameter;
	}

	public String getPreTaskParameter() {
		return preTaskParameter;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getSenderIp() {
		return senderIp;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public String getSqlParameter() {
		return sqlParameter;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public String getXid() {
		return xid;
	}

	public void setBatchAgentId(String batchAgentId) {
		this.batchAgentId = batchAgentId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setBatchIdMakeTime(String batchIdMakeTime) {
		this.batchIdMakeTime = batchIdMakeTime;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setPostTaskParameter(String postTaskParameter) {
		this.postTaskParameter = postTaskParameter;
	}

	public void setPreTaskParameter(String preTaskParameter) {
		this.preTaskParameter = preTaskParameter;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setSenderIp(String senderIp) {
		this.senderIp = senderIp;
	}

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public void setSqlParameter(String sqlParameter) {
		this.sqlParameter = sqlParameter;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

}
