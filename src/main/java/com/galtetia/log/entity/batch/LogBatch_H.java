/*
 * Represents one batch run's summary as a mutable bean. It holds identifiers; start, end and retry
 * times as Strings; Long counts; file names and paths for receiving and sending; and a sequence,
 * type, message, finish flag and version. Each method just reads or writes one field, so nothing
 * here parses times, sums counts or derives the finish flag from them. Callers must keep these
 * values consistent with one another.
 */
package com.galtetia.log.entity.batch;

import java.io.Serializable;

public class LogBatch_H implements Serializable {

	/**
	 * All fields are String, int or Long, so default serialization writes each one. The value
	 * stays 1 so that compatible field changes keep old serialized data readable.
	 */
	private static final long serialVersionUID = 1L;

	/** 배치 ID */
	private String batchId;
	/** 통합서비스 코드 */
	private String integrationServiceId;
	/** 어플리케이션 ID */
	private String appId;
	/** 처리일자 */
	private String processDate;
	/** 처리시작시간 */
	private String startTime;
	/** 처리종료시간 */
	private String endTime;
	/** 재처리시작시간 */
	private String retryStartTime;
	/** 재처리종료시간 */
	private String retryEndTime;
	/** 처리건수 */
	private Long totalCount;
	/** 성공건수 */
	private Long successCount;
	/** 실패건수 */
	private Long failureCount;
	/** 서버이름 */
	private String serverName;
	/** 수신파일명 */
	private String recvFileName;
	/** 수신파일경로 */
	private String recvFilePath;
	/** 송신파일명 */
	private String sendFileName;
	/** 송신파일경로 */
	private String sendFilePath;
	/** 처리차수 */
	private int processSequence;
	/** 배치유형 */
	private String batchType;
	/** 처리메시지 */
	private String processContents;
	/** 작업완료여부 */
	private String isJobFinished;
	/** 버전 */
	private int version;

	public String getAppId() {
		return appId;
	}

	public String getBatchId() {
		return batchId;
	}

	public String getBatchType() {
		return batchType;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * The counts are Long wrappers and are null until set, so unboxing any of them before its
	 * setter is called throws NullPointerException. The total is not checked against success plus
	 * failure.
	 */
	public Long getFailureCount() {
		return failureCount;
	}

	public String getIntegrationServiceId() {
		return integrationServiceId;
	}

	/**
	 * The finish flag is a String, so bean introspection names this property isJobFinished, and
	 * callers decide its values.
	 */
	public String getIsJobFinished() {
		return isJobFinished;
	}

	public String getProcessContents() {
		return processContents;
	}

	public String getProcessDate() {
		return processDate;
	}

	/**
	 * Primitive int, so it reads 0 until set and is never null.
	 */
	public int getProcessSequence() {
		return processSequence;
	}

	public String getRecvFileName() {
		return recvFileName;
	}

	public String getRecvFilePath() {
		return recvFilePath;
	}

	public String getRetryEndTime() {
		return retryEndTime;
	}

	/**
	 * The retry start and end times are kept apart from the start and end times, so recording a
	 * retry leaves the first run's times untouched unless a caller overwrites them.
	 */
	public String getRetryStartTime() {
		return retryStartTime;
	}

	public String getSendFileName() {
		return sendFileName;
	}

	public String getSendFilePath() {
		return sendFilePath;
	}

	public String getServerName() {
		return serverName;
	}

	public String getStartTime() {
		return startTime;
	}

	public Long getSuccessCount() {
		return successCount;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	/**
	 * Starts at 0, and no method here raises it.
	 */
	public int getVersion() {
		return version;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setBatchType(String batchType) {
		this.batchType = batchType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Passing null is accepted and returns the count to its unset state.
	 */
	public void setFailureCount(Long failureCount) {
		this.failureCount = failureCount;
	}

	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}

	public void setIsJobFinished(String isJobFinished) {
		this.isJobFinished = isJobFinished;
	}

	public void setProcessContents(String processContents) {
		this.processContents = processContents;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	public void setProcessSequence(int processSequence) {
		this.processSequence = processSequence;
	}

	public void setRecvFileName(String recvFileName) {
		this.recvFileName = recvFileName;
	}

	public void setRecvFilePath(String recvFilePath) {
		this.recvFilePath = recvFilePath;
	}

	public void setRetryEndTime(String retryEndTime) {
		this.retryEndTime = retryEndTime;
	}

	public void setRetryStartTime(String retryStartTime) {
		this.retryStartTime = retryStartTime;
	}

	public void setSendFileName(String sendFileName) {
		this.sendFileName = sendFileName;
	}

	public void setSendFilePath(String sendFilePath) {
		this.sendFilePath = sendFilePath;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setSuccessCount(Long successCount) {
		this.successCount = successCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
