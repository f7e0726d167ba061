/*
 * Holds one deferred-processing error record, with the owning service, message times, error code
 * and text, and two serial numbers. Setters store values as given, while the two serial-number
 * getters cut long values to 18 characters on the way out; toString prints the raw fields. Natural
 * ordering follows the error serial number.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class LogDeferredError_H implements Serializable, Comparable<LogDeferredError_H>
{
	private static final long serialVersionUID = 1L;
	
	private String appId;
	private String completeMessageTime;
	private String errorCode;
	private String errorContents;
	private String errorDataContent;
	private String errorSerialNumber;
	private String errorUpdateContents;
	private String integrationServiceId;
	private String processDate;
	private String serialNumber;
	private String startMessageTime;
	private int version;
	
	/**
	 * Throws NullPointerException when this record's errorSerialNumber is null, or when the other
	 * record's getter returns null.
	 */
	public int compareTo(LogDeferredError_H logDeferredError)
	{
		return errorSerialNumber.compareTo(logDeferredError.getErrorSerialNumber());
	}
	
	public String getAppId() {
		return appId;
	}
	
	public String getCompleteMessageTime() {
		return completeMessageTime;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getErrorContents() {
		return errorContents;
	}
	
	public String getErrorDataContent() {
		return errorDataContent;
	}
	
	public String getErrorSerialNumber() 
	{
		// truncated to the first 18 characters
		if (errorSerialNumber != null && errorSerialNumber.trim().length() > 0) 
		{
			// Length is counted in UTF-16 chars, so a 20-character value such as
			// "ABCDEFGHIJKLMNOPQRST" comes back as "ABCDEFGHIJKLMNOPQR", while a value of exactly
			// 18 is returned whole.
			if (errorSerialNumber.toCharArray().length > 18)
				return new String(errorSerialNumber.toCharArray(), 0, 18);
			else
				return errorSerialNumber;
		}
		// Reached for null and for blank values, which are returned unchanged, even when a
		// whitespace-only value is longer than 18.
		return errorSerialNumber;
	}
	
	public String getErrorUpdateContents() {
		return errorUpdateContents;
	}
	
	public String getIntegrationServiceId() {
		return integrationServiceId;
	}
	
	public String getProcessDate() {
		return processDate;
	}
	
	public String getSerialNumber() 
	{
		// truncated to the first 18 characters
		if (serialNumber != null && serialNumber.trim().length() > 0) 
		{
			// Same 18-character cut as getErrorSerialNumber; setSerialNumber keeps the full value,
			// so only reads are shortened.
			if (serialNumber.toCharArray().length > 18)
				return new String(serialNumber.toCharArray(), 0, 18);
			else
				return serialNumber;
		}
		return serialNumber;
	}
	
	public String getStartMessageTime() {
		return startMessageTime;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setCompleteMessageTime(String completeMessageTime) {
		this.completeMessageTime = completeMessageTime;
	}
	
	public void setErrorCode(String errorCode) 
	{
		this.errorCode = errorCode;
	}
	
	public void setErrorContents(String errorContents) {
		this.errorContents = errorContents;
	}
	
	public void setErrorDataContent(String errorDataContent) {
		this.errorDataContent = errorDataContent;
	}
	
	/**
	 * Stores the full value; truncation happens only in the getter.
	 */
	public void setErrorSerialNumber(String errorSerialNumber) {
		this.errorSerialNumber = errorSerialNumber;
	}
	
	public void setErrorUpdateContents(String errorUpdateContents) {
		this.errorUpdateContents = errorUpdateContents;
	}
	
	public void setIntegrationServiceId(String integrationServiceId) {
		this.integrationServiceId = integrationServiceId;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
		
	public void setStartMessageTime(String startMessageTime) {
		this.startMessageTime = startMessageTime;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Reads the fields directly, so both serial numbers appear untruncated here even where their
	 * getters would shorten them.
	 */
	@Override
	public String toString() 
	{
		return "LogDeferredError_H [errorSerialNumber=" + errorSerialNumber
				+ ", serialNumber=" + serialNumber + ", processDate="
				+ processDate + ", startMessageTime=" + startMessageTime
				+ ", completeMessageTime=" + completeMessageTime
				+ ", integrationServiceId=" + integrationServiceId
				+ ", version=" + version + ", appId=" + appId
				+ ", errorDataContent=" + errorDataContent + ", errorCode="
				+ errorCode + ", errorContents=" + errorContents
				+ ", errorUpdateContents=" + errorUpdateContents + "]";
	}
}
