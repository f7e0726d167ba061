/*
 * Holds one row's worth of commit-tracking values as a serializable bean: paired sequence markers,
 * table and file names, a count, and a status code. Two static helpers translate between a failure
 * flag and the one-letter status codes. The instance also keeps a separate boolean completion flag
 * that no method derives from jobStatus.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

/**
 * Entity for the COMMITTBL table.
 */

public class COMMITTBL_H implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String endSequence; 
	private boolean isCompleted; 
	private String jobStatus; 
	private String lastUpdated; 
	private String procDate; 
	private int realCount; 
	private String rendSequence;
	private String rstartSequence;
	private String serviceId;
	private String sourceTableName;
	private String startSequence;
	private String targetFileName;
	private String targetTableName;
	
	/**
	 * Maps true to "F" and false to "S"; of these, only "S" reads as not completed in the static
	 * check below.
	 */
	public static String getStatusString(boolean failed) 
	{
		return (failed ? "F" : "S");
	}
	
	/**
	 * Returns true for every status except exactly "S", so "F", "T", an empty string and null all
	 * give true. For example, isCompleted(getStatusString(false)) is false and
	 * isCompleted(getStatusString(true)) is true.
	 */
	public static boolean isCompleted(String jobStatus) 
	{
		return !"S".equals(jobStatus);  
	}
	
	public String getEndSequence() 
	{
		return endSequence;
	}
	
	public String getJobStatus() 
	{
		return jobStatus;
	}
	public String getLastUpdated() 
	{
		return lastUpdated;
	}
	public String getProcDate() 
	{
		return procDate;
	}
	public int getRealCount() 
	{
		return realCount;
	}
	public String getRendSequence() 
	{
		return rendSequence;
	}
	public String getRstartSequence() 
	{
		return rstartSequence;
	}
	public String getServiceId() 
	{
		return serviceId;
	}
	public String getSourceTableName() 
	{
		return sourceTableName;
	}
	public String getStartSequence() 
	{
		return startSequence;
	}
	public String getTargetFileName() 
	{
		return targetFileName;
	}
	public String getTargetTableName() 
	{
		return targetTableName;
	}
	
	/**
	 * Returns the boolean set through setIsCompleted, independent of jobStatus and of the static
	 * isCompleted(String).
	 */
	public boolean isCompleted() {
		return isCompleted;
	}
	
	/**
	 * True only when jobStatus is exactly "T"; putting the literal on the left keeps a null status
	 * from throwing.
	 */
	public boolean isTaskCompleted() {
		return "T".equals(jobStatus);
	}
	
	public void setEndSequence(String endSequence) {
		this.endSequence = endSequence;
	}
	
	public void setIsCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}
	
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setProcDate(String procDate) {
		this.procDate = procDate;
	}

	public void setRealCount(int realCount) {
		this.realCount = realCount;
	}

	public void setRendSequence(String rendSequence) {
		this.rendSequence = rendSequence;
	}
	
	public void setRstartSequence(String rstartSequence) {
		this.rstartSequence = rstartSequence;
	}
	
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}
	
	public void setStartSequence(String startSequence) {
		this.startSequence = startSequence;
	}
	
	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}
	
	public void setTargetTableName(String targetTableName) {
		this.targetTableName = targetTableName;
	}
}
