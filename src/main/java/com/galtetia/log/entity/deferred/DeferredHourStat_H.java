/*
 * Carries one hourly statistics record for a batch service: sender and receiver ids, date and
 * hour, a completion marker, and success, failure and total counts and data sizes. It has no
 * behaviour beyond getters and setters. Unlike several sibling beans it implements no ordering, so
 * sorting it needs an explicit Comparator.
 */
package com.galtetia.log.entity.deferred;

import java.io.Serializable;

public class DeferredHourStat_H implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as text rather than a number, so no arithmetic is done on it here and its format is
	 * whatever the caller stores.
	 */
	private String averagetime;
	private String batchtype;
	/**
	 * The class keeps no relation between the counts: totalcount is not computed from successcount
	 * and failurecount, and the data sizes are likewise independent, so each must be set on its
	 * own.
	 */
	private long failurecount;
	private long failuredatasize;
	private String integrationserviceid;
	/**
	 * A String flag, not a boolean, so its getter is getIscompleted and any value, including null,
	 * is accepted.
	 */
	private String iscompleted;
	private String processdate;
	private String processhour;
	private String recvappid;
	private String senderappid;
	private String serialnumber;
	/**
	 * The accessors repeat this field's spelling as getSuccesdatasize and setSuccesdatasize, so a
	 * caller matching property names must use that exact form.
	 */
	private long succesdatasize;
	private long successcount;
	private long totalcount;
	private long totaldatasize;	
	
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
