/*
 * Holds one deferred job log record: service and job ids, step, start and end times and values, a
 * retry count, and two sets of counters, one for items and one for job outcomes. Records order by
 * their numeric serial number, so a sorted list follows serial order. Every other member is a
 * plain getter or setter.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class LogDeferred_H implements Serializable, Comparable<LogDeferred_H>
{
	private static final long serialVersionUID = 1L;
	
	private String appId;
	private String endTime;
	private String endValue;
	/**
	 * No code here ties failureCount, successCount and totalCount together, so each must be set
	 * explicitly.
	 */
	private int failureCount;
	private String integrationServiceId;
	/**
	 * The job counters are separate from the item counters above; nothing derives one set from the
	 * other.
	 */
	private int jobFailureCount;
	private String jobId;
	private int jobSkipCount;
	private int jobSuccessCount;
	private String processContents;
	private String processDate;
	private int retryCount;
	/**
	 * A primitive long, so it is never null and is 0 on a fresh instance; compareTo relies on it
	 * alone.
	 */
	private long serialNumber;
	private String startTime;
	private String startValue;
	/**
	 * Held as a String, so no numeric range is checked on it here.
	 */
	private String stepIndex;
	private int successCount;
	private int totalCount;
	private int version;
	
	/**
	 * Long.compare gives ascending order without the overflow that subtracting two longs could
	 * cause. For serials 5 and 9 it returns a negative value, so 5 sorts first. Records with equal
	 * serials compare as 0 even if other fields differ.
	 */
	public int compareTo(LogDeferred_H logDeferred)
	{
		return Long.compare(serialNumber, logDeferred.getSerialNumber());
	}
	
	public String getAppId() {
		return appId;
	}
	
	public String getEndTime() {
		return endTime;
	}
	
	public String getEndValue() {
		return endValue;
	}
	
	public int getFailureCount() {
		return failureCount;
	}
	
	public String getIntegrationServiceId() {
		return integrationServiceId;
	}
	
	public int getJobFailureCount() {
		return jobFailureCount;
	}
	
	public String getJobId() {
		return jobId;
	}
	
	public int getJobSkipCount() {
		return jobSkipCount;
	}
	
	public int getJobSuccessCount() {
		return jobSuccessCount;
	}
	
	public String getProcessContents() {
		return processContents;
	}
	
	public String getProcessDate() {
		return processDate;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public long getSerialNumber() {
		return serialNumber;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public String getStartValue() {
		return startValue;
	}
	
	public String getStepIndex() {
		return stepIndex;
	}
	
	public int getSuccessCount() {
		return successCount;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public void setEndValue(String endValue) {
		this.endValue = endValue;
	}
	
	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}
	
	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}
	
	public void setJobFailureCount(int jobFailureCount) {
		this.jobFailureCount = jobFailureCount;
	}
	
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	public void setJobSkipCount(int jobSkipCount) {
		this.jobSkipCount = jobSkipCount;
	}
	
	public void setJobSuccessCount(int jobSuccessCount) {
		this.jobSuccessCount = jobSuccessCount;
	}
	
	public void setProcessContents(String processContents) {
		this.processContents = processContents;
	}
	
	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public void setSerialNumber(long serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public void setStartValue(String startValue) {
		this.startValue = startValue;
	}
	
	public void setStepIndex(String stepIndex) {
		this.stepIndex = stepIndex;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
