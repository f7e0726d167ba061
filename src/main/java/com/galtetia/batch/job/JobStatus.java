/*
 * Serializable holder of a job's id, paused and canceled flags and last-updated time, with
 * equality by value over all four fields.
 */
package com.galtetia.batch.job;

import java.io.Serializable;

public class JobStatus implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private boolean paused;
	private boolean canceled;
	private long lastupdated;	
	private String jobId;
	
	/**
	 * Two statuses for the same jobId differ when any flag or lastupdated differs; two null jobIds
	 * count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JobStatus other = (JobStatus) obj;
		if (canceled != other.canceled)
			return false;
		if (jobId == null) {
			if (other.jobId != null)
				return false;
		} else if (!jobId.equals(other.jobId))
			return false;
		if (lastupdated != other.lastupdated)
			return false;
		if (paused != other.paused)
			return false;
		return true;
	}
	public String getJobId() {
		return jobId;
	}
	public long getLastupdated() {
		return lastupdated;
	}
	/**
	 * Hashes the same four fields as equals, so equal statuses share a hash. 1231 and 1237 are the
	 * values Boolean.hashCode gives for true and false, and the long is folded into an int by XOR
	 * of its high and low halves.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (canceled ? 1231 : 1237);
		result = prime * result + ((jobId == null) ? 0 : jobId.hashCode());
		result = prime * result + (int) (lastupdated ^ (lastupdated >>> 32));
		result = prime * result + (paused ? 1231 : 1237);
		return result;
	}
	public boolean isCanceled() {
		return canceled;
	}
	public boolean isPaused() {
		return paused;
	}
	/**
	 * Every setter changes a field used by equals and hashCode, so an instance held as a key in a
	 * hash-based map or set can no longer be found after one is called.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public void setLastupdated(long lastupdated) {
		this.lastupdated = lastupdated;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JobStatus [paused=");
		builder.append(paused);
		builder.append(", canceled=");
		builder.append(canceled);
		builder.append(", lastupdated=");
		builder.append(lastupdated);
		builder.append(", jobId=");
		builder.append(jobId);
		builder.append("]");
		return builder.toString();
	}
    
}
