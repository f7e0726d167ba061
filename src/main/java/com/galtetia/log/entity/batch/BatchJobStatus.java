/*
 * Tracks progress through a job's pre, main and post phases as three pairs of current step and
 * step count, all int and starting at 0. The class only stores values. Callers must advance each
 * current step and keep it within its count, since nothing here compares the two.
 */
package com.galtetia.log.entity.batch;

import java.io.Serializable;

public class BatchJobStatus implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String jobId;
	/**
	 * A 0 here may be the unset default or an explicit 0, so callers need the matching step count
	 * to judge progress.
	 */
	private int currentMainStep;
	private int mainJobStepCount;
	private int currentPreStep;
	private int preJobStepCount;
	private int currentPostStep;
	private int postJobStepCount;

	public int getCurrentMainStep() {
		return currentMainStep;
	}

	public int getCurrentPostStep() {
		return currentPostStep;
	}

	public int getCurrentPreStep() {
		return currentPreStep;
	}

	public String getJobId() {
		return jobId;
	}

	public int getMainJobStepCount() {
		return mainJobStepCount;
	}

	public int getPostJobStepCount() {
		return postJobStepCount;
	}

	public int getPreJobStepCount() {
		return preJobStepCount;
	}

	public void setCurrentMainStep(int currentMainStep) {
		this.currentMainStep = currentMainStep;
	}

	public void setCurrentPostStep(int currentPostStep) {
		this.currentPostStep = currentPostStep;
	}

	public void setCurrentPreStep(int currentPreStep) {
		this.currentPreStep = currentPreStep;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setMainJobStepCount(int mainJobStepCount) {
		this.mainJobStepCount = mainJobStepCount;
	}

	public void setPostJobStepCount(int postJobStepCount) {
		this.postJobStepCount = postJobStepCount;
	}

	public void setPreJobStepCount(int preJobStepCount) {
		this.preJobStepCount = preJobStepCount;
	}
}
