/*
 * Holds one row of per-hour batch statistics as a plain mutable bean: seven String keys and
 * labels, six long counters and sizes, and an average time kept as text. Callers fill it through
 * setters and read it back through getters. No method computes, validates or links fields, so
 * totals, success figures and failure figures are stored exactly as given.
 */
package com.galtetia.log.entity.batch;

import java.io.Serializable;

public class BatchHourStat_H implements Serializable {

	/**
	 * Every field is a String or a long, so default serialization covers each one. Keeping this
	 * value at 1 through compatible field changes lets older serialized instances still load, with
	 * any new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String integrationserviceid;
	private String processdate;
	private String processhour;
	private String serialnumber;
	private String recvappid;
	private String senderappid;
	private String batchtype;
	private String iscompleted;
	/**
	 * The long counters start at 0 rather than null, so an unset count cannot be told apart from a
	 * real zero.
	 */
	private long totalcount;
	private long successcount;
	private long failurecount;
	private long totaldatasize;
	/**
	 * Bean introspection derives the property name succesdatasize from this field's getter and
	 * setter, so any binding by property name must use that spelling.
	 */
	private long succesdatasize;
	private long failuredatasize;
	/**
	 * Kept as a String, so nothing here computes or parses an average; whatever text the caller
	 * sets is returned unchanged.
	 */
	private String averagetime;

	
	public String getAveragetime() {
		return averagetime;
	}

	public String getBatchtype() {
		return batchtype;
	}

	public long getFailurecount() {
		return failurecount;
	}

	public long getFailuredatasize() {
		return failuredatasize;
	}

	public String getIntegrationserviceid() {
		return integrationserviceid;
	}

	public String getIscompleted() {
		return iscompleted;
	}

	public String getProcessdate() {
		return processdate;
	}

	public String getProcesshour() {
		return processhour;
	}

	public String getRecvappid() {
		return recvappid;
	}

	public String getSenderappid() {
		return senderappid;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public long getSuccesdatasize() {
		return succesdatasize;
	}

	public long getSuccesscount() {
		return successcount;
	}

	public long getTotalcount() {
		return totalcount;
	}

	public long getTotaldatasize() {
		return totaldatasize;
	}

	public void setAveragetime(String averagetime) {
		this.averagetime = averagetime;
	}

	public void setBatchtype(String batchtype) {
		this.batchtype = batchtype;
	}

	public void setFailurecount(long failurecount) {
		this.failurecount = failurecount;
	}

	public void setFailuredatasize(long failuredatasize) {
		this.failuredatasize = failuredatasize;
	}

	public void setIntegrationserviceid(String integrationserviceid) {
		this.integrationserviceid = integrationserviceid;
	}

	public void setIscompleted(String iscompleted) {
		this.iscompleted = iscompleted;
	}

	public void setProcessdate(String processdate) {
		this.processdate = processdate;
	}

	public void setProcesshour(String processhour) {
		this.processhour = processhour;
	}

	public void setRecvappid(String recvappid) {
		this.recvappid = recvappid;
	}

	public void setSenderappid(String senderappid) {
		this.senderappid = senderappid;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public void setSuccesdatasize(long succesdatasize) {
		this.succesdatasize = succesdatasize;
	}

	public void setSuccesscount(long successcount) {
		this.successcount = successcount;
	}

	public void setTotalcount(long totalcount) {
		this.totalcount = totalcount;
	}

	public void setTotaldatasize(long totaldatasize) {
		this.totaldatasize = totaldatasize;
	}

	
}
