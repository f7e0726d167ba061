package com.galtetia.deferred.action;

import java.util.Hashtable;
import java.util.List;

/**
 * Keeps running row and job counters for one target run; counters only move through the increase
 * methods.
 */
public class TargetResult {
	private Hashtable _extraParams;
	private Exception[] exceptions = null;
	private int failCount = 0;
	private int jobFailCount = 0;
	private int jobSkipCount = 0;
	private int jobSuccessCount = 0;
	private boolean succeeded;
	private int successCount = 0;

	/**
	 * Repeats the zero initialisation already done by the field initialisers.
	 */
	public TargetResult() {
		successCount = 0;
		failCount = 0;
	}

	/**
	 * @return Returns the exceptions.
	 */
	public Exception[] getExceptions() {
		return this.exceptions;
	}

	/**
	 * @return Returns the _extraParams.
	 */
	public Hashtable getExtraParams() {
		return this._extraParams;
	}

	/**
	 * @return Returns the failCount.
	 */
	public int getFailCount() {
		return this.failCount;
	}

	/**
	 * @return Returns the jobFailCount.
	 */
	public int getJobFailCount() {
		return this.jobFailCount;
	}

	/**
	 * @return Returns the jobSkipCount.
	 */
	public int getJobSkipCount() {
		return this.jobSkipCount;
	}

	/**
	 * @return Returns the jobSuccessCount.
	 */
	public int getJobSuccessCount() {
		return this.jobSuccessCount;
	}

	/**
	 * @return Returns the successCount.
	 */
	public int getSuccessCount() {
		return this.successCount;
	}

	/**
	 * Total is derived each call as success plus fail; job counters are not part of it.
	 */
	public int getTotalCount() {
		return this.successCount + this.failCount;
	}

	/**
	 * Count is added as given, so a negative value lowers the counter and large sums can overflow
	 * int.
	 */
	public void increaseFail(int count) {
		failCount += count;
	}

	/**
	 * increase job fail count
	 *	
	 * @param count
	 */
	public void increaseJobFailCount(int count) {
		jobFailCount += count;
	}

	/**
	 * increase job skip count
	 *
	 * @param count
	 */
	public void increaseJobSkipCount(int count) {
		jobSkipCount += count;
	}

	/**
	 * increase job success count
	 *
	 * @param count
	 */
	public void increaseJobSuccessCount(int count) {
		jobSuccessCount += count;
	}

	public void increaseSuccess(int count) {
		successCount += count;
	}

	/**
	 * @return Returns the succeeded.
	 */
	public boolean isSucceeded() {
		return this.succeeded;
	}

	/**
	 * @param exceptionList
	 *            The exceptions to set.
	 */
	public void setExceptions(List exceptionList) {
		if (exceptionList == null) {
			this.exceptions = new Exception[0];
		} else {
			this.exceptions = (Exception[]) exceptionList.toArray(new Exception[0]);
		}
	}

	/**
	 * @param _extraParams
	 *            The _extraParams to set.
	 */
	public void setExtraParams(Hashtable _extraParams) {
		this._extraParams = _extraParams;
	}

	/**
	 * @param succeeded
	 *            The succeeded to set.
	 */
	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}
}
