/*
 * Holds a serializable snapshot of one job's state: a job id, a last-updated time kept as a long,
 * and canceled and paused flags. Setters exist for the id, the time and canceled, while paused is
 * only read.
 */
package com.galtetia.job;

import java.io.Serializable;

public class JobStatus implements Serializable {
    private static final long serialVersionUID = 1L;
	
    private long lastupdated;
    private boolean canceled;
    private boolean paused;
    public boolean isPaused() {
		return paused;
	}

	private String jobId;

    public long getLastUpdated() {
        return lastupdated;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getJobId() {
        return jobId;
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
}
