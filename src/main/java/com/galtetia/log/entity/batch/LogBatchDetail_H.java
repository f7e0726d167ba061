/*
 * Describes one unit-of-work record inside a batch run as a mutable bean. It is keyed by batch,
 * service, application and date strings, and carries sequence numbers, result and error fields,
 * and a version. Getters and setters only copy references or primitives. No method derives one
 * field from another or checks that codes and messages agree, so callers own every value and its
 * format.
 */
package com.galtetia.log.entity.batch;

import java.io.Serializable;

public class LogBatchDetail_H implements Serializable {

	/**
	 * All fields are String, int or Long, so default serialization covers each one. The fixed
	 * value 1 keeps serialized data readable across compatible field changes.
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
	/** 배치 일련번호 */
	private Long batchSerialNumber;
	/** 배치 단위작업 순번 */
	private String batchUnitJobSequence;
	/** 단위작업 처리 순번 */
	private int serviceSequenceNumber;
	/** 단위작업 ID */
	private String batchModelProcessSeq;
	/** 컴포넌트 이름 */
	private String modelComponentName;
	/** 단위작업 수행 내용 */
	private String modelProcessContent;
	/** 단위작업 최종단계 */
	private String finalStep;
	/** 단위작업 처리 메시지 발생 시간 */
	private String processMessageTime;
	/** 단위작업 처리 결과 코드 */
	private String resultCode;
	/** 에러 코드 */
	private String errorCode;
	/** 에러 내용 */
	private String errorContents;
	/** 배치 재처리번호 */
	private int batchRprocNumber;
	/** 버전 */
	private int version;

	public String getAppId() {
		return appId;
	}

	public String getBatchId() {
		return batchId;
	}

	public String getBatchModelProcessSeq() {
		return batchModelProcessSeq;
	}

	/**
	 * Primitive int, so it reads 0 until set and can never be null, unlike the Long serial number.
	 */
	public int getBatchRprocNumber() {
		return batchRprocNumber;
	}

	/**
	 * Returns the Long wrapper, which is null until set. Unboxing it into a long, as in arithmetic
	 * or when passing it as a long parameter, throws NullPointerException.
	 */
	public Long getBatchSerialNumber() {
		return batchSerialNumber;
	}

	/**
	 * The unit job sequence is a String, so if it is compared as text, "10" sorts before "9".
	 */
	public String getBatchUnitJobSequence() {
		return batchUnitJobSequence;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorContents() {
		return errorContents;
	}

	public String getFinalStep() {
		return finalStep;
	}

	public String getIntegrationServiceId() {
		return integrationServiceId;
	}

	public String getModelComponentName() {
		return modelComponentName;
	}

	public String getModelProcessContent() {
		return modelProcessContent;
	}

	public String getProcessDate() {
		return processDate;
	}

	public String getProcessMessageTime() {
		return processMessageTime;
	}

	public String getResultCode() {
		return resultCode;
	}

	public int getServiceSequenceNumber() {
		return serviceSequenceNumber;
	}

	/**
	 * Defaults to 0, and nothing here increments it, so any version change must be set by the
	 * caller.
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

	public void setBatchModelProcessSeq(String batchModelProcessSeq) {
		this.batchModelProcessSeq = batchModelProcessSeq;
	}

	public void setBatchRprocNumber(int batchRprocNumber) {
		this.batchRprocNumber = batchRprocNumber;
	}

	/**
	 * Accepts null, which returns the serial number to its unset state; the int fields have no
	 * such empty state.
	 */
	public void setBatchSerialNumber(Long batchSerialNumber) {
		this.batchSerialNumber = batchSerialNumber;
	}

	public void setBatchUnitJobSequence(String batchUnitJobSequence) {
		this.batchUnitJobSequence = batchUnitJobSequence;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorContents(String errorContents) {
		this.errorContents = errorContents;
	}

	public void setFinalStep(String finalStep) {
		this.finalStep = finalStep;
	}

	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}

	public void setModelComponentName(String modelComponentName) {
		this.modelComponentName = modelComponentName;
	}

	public void setModelProcessContent(String modelProcessContent) {
		this.modelProcessContent = modelProcessContent;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	public void setProcessMessageTime(String processMessageTime) {
		this.processMessageTime = processMessageTime;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setServiceSequenceNumber(int serviceSequenceNumber) {
		this.serviceSequenceNumber = serviceSequenceNumber;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
